package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zennolor.avc.diga.maxjuke.R;
import java.util.ArrayList;
import java.util.List;
import standin.AppRunner;
import standin.AppTestBase;

/** What the speaker-screen job tests share: reaching a screen and touching its controls. */
abstract class SpeakerScreenTestBase extends AppTestBase {

    /** Connects the stand-in (set up before, or a new one of {@code model}) and opens a menu item. */
    protected void open(int model, String item) throws Exception {
        // A test may set the speaker up before calling this. The model is then ignored.
        if (speaker == null) {
            speaker(model, 0);
        }
        startApp();
        assertTrue(AppRunner.tap(activity, AppRunner.SPEAKER_NAME));
        // Waits at most 100 × 100 ms = 10 s for the menu.
        for (int i = 0; i < 100 && !shows("Music Player"); i++) {
            settle(100);
        }
        if (!shows(item)) {
            // Further down the menu: scroll the list to its end first, as a user would.
            ListView menu = listIn(activity.findViewById(R.id.fragmentContents));
            // Only rows that are shown have views to tap, so later items need the list scrolled
            // first.
            menu.setSelection(menu.getCount() - 1);
            settle(300);
        }
        assertTrue(texts().toString(), AppRunner.tap(activity, item));
        settle(3000);
    }

    /**
     * Takes the first ListView depth-first, shown or not.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = listIn(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a control without text and waits until a key code or request reaches the speaker. */
    protected void click(View v) throws InterruptedException {
        // Only the key list is watched. A control that sends no key waits the full 40 × 50 ms = 2
        // s, then 300 ms more.
        int sent = speaker.keys.size();
        assertTrue(v.performClick());
        for (int i = 0; i < 40 && speaker.keys.size() == sent; i++) {
            settle(50);
        }
        settle(300);
    }

    protected static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to v. The event comes from a pool, so it is recycled once
        // dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Gives null if no view carries the tag.
     */
    protected View tagged(String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Drags a finger clockwise round a rotary control's touch mask by {@code degrees}. */
    protected void turn(View dial, int maskId, int degrees) throws InterruptedException {
        View mask = dial.findViewById(maskId);
        // Points are sized from the dial but sent to the mask, so the mask must cover the dial
        // from the same origin.
        float cx = dial.getWidth() / 2f;
        float cy = dial.getHeight() / 2f;
        // The control asks the speaker for its state on touching; let that answer come first.
        touch(mask, MotionEvent.ACTION_DOWN, cx, cy * 0.2f);
        settle(1500);
        // Moves in 5° steps, clockwise because screen y grows downward. For 65° that is 13 moves,
        // then the lift at 65°.
        for (int a = 5; a <= degrees; a += 5) {
            double r = Math.toRadians(a);
            touch(mask, MotionEvent.ACTION_MOVE, (float) (cx + cx * 0.8 * Math.sin(r)), (float) (cy - cy * 0.8 * Math.cos(r)));
            settle(100);
        }
        double r = Math.toRadians(degrees);
        touch(mask, MotionEvent.ACTION_UP, (float) (cx + cx * 0.8 * Math.sin(r)), (float) (cy - cy * 0.8 * Math.cos(r)));
    }

    /** Touches a seek bar at {@code fraction} of its track and lets go. */
    protected void slide(SeekBar bar, float fraction) throws InterruptedException {
        // For example, a 500 px bar with 20 px padding on each side and fraction 0.1 gives x = 20
        // + 0.1 × 460 = 66.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        int sent = speaker.keys.size();
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        for (int i = 0; i < 40 && speaker.keys.size() == sent; i++) {
            settle(50);
        }
        settle(300);
    }

    /** The view showing exactly {@code text}, the topmost window's first. */
    protected View find(String text) {
        List<View> roots = AppRunner.roots(activity);
        // Dialogs come last in roots, so walking backwards checks the topmost window first.
        for (int i = roots.size() - 1; i >= 0; i--) {
            ArrayList<View> found = new ArrayList<>();
            // This lookup matches on contained text, ignoring case, so the exact comparison below
            // filters its results.
            roots.get(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                if (v.isShown() && text.contentEquals(((TextView) v).getText())) {
                    return v;
                }
            }
        }
        throw new AssertionError("not on screen: " + text + " in " + texts());
    }

    /** A finger down and up at a point of the view given as fractions of its size. */
    protected void touchAt(View v, float fx, float fy) throws InterruptedException {
        byte[] before = speaker.illumParam;
        int keys = speaker.keys.size();
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() * fx, v.getHeight() * fy);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() * fx, v.getHeight() * fy);
        // The array is compared by reference, so the speaker must replace illumParam rather than
        // write into it for the wait to end early.
        for (int i = 0; i < 40 && speaker.illumParam == before && speaker.keys.size() == keys; i++) {
            settle(50);
        }
        settle(300);
    }
}
