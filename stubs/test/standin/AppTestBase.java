/*
 * Part of the speaker stand-in (test scope): what every job test shares. It runs the app on its
 * host as AppRunner does, with the stand-in speaker's shadows, and forgets the speaker afterwards.
 */
package standin;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import java.util.List;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSpeakerDevice.class, ShadowSpeakerA2dp.class, ShadowPhoneTabHost.class,
        ShadowPhoneTabHost.ShadowPhoneTabSpec.class})
public abstract class AppTestBase {
    protected SpeakerStandIn speaker;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @After
    public void forgetSpeaker() {
        if (controller != null && !activity.isDestroyed()) {
            controller.destroy();
        }
        AppRunner.stopServices();
        SpeakerStandIn.reset();
    }

    /** A bonded stand-in speaker of that model and region, with one folder of two tracks. */
    protected SpeakerStandIn speaker(int model, int region) {
        speaker = new SpeakerStandIn(AppRunner.SPEAKER_NAME, AppRunner.SPEAKER_ADDRESS, model, region);
        speaker.folders.add(new SpeakerStandIn.Folder("Folder 1",
                new SpeakerStandIn.Track("Alpha", "Artist A", "Album A", "Pop"),
                new SpeakerStandIn.Track("Bravo", "Artist B", "Album B", "Rock")));
        speaker.bond();
        return speaker;
    }

    /** Starts MainActivity and lets the splash end. */
    protected MainActivity startApp() throws InterruptedException {
        controller = AppRunner.start();
        activity = controller.get();
        return activity;
    }

    /** Starts the app and connects the stand-in speaker from the device list: its menu shows. */
    protected MainActivity connect(int model) throws InterruptedException {
        speaker(model, 0);
        startApp();
        tap(AppRunner.SPEAKER_NAME);
        return activity;
    }

    /** Taps the view showing {@code text} and lets the app work for 3 s. */
    protected void tap(String text) throws InterruptedException {
        if (!AppRunner.tap(activity, text)) {
            throw new AssertionError("not on screen: " + text + " in " + texts());
        }
        settle(3000);
    }

    /** A finger down and up at the centre of {@code v} where it shows, through the activity. */
    protected void press(View v) throws InterruptedException {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(300);
    }

    /** Presses the tab of the tab bar that holds {@code v}, at the tab's centre. */
    protected void pressTab(View v) throws InterruptedException {
        while (!(v.getParent() instanceof TabWidget)) {
            if (!(v.getParent() instanceof View)) {
                throw new AssertionError("not in a tab bar");
            }
            v = (View) v.getParent();
        }
        press(v);
        settle(1500);
    }

    protected void settle(long millis) throws InterruptedException {
        AppRunner.settle(millis);
    }

    protected List<String> texts() {
        return AppRunner.textsShown(activity);
    }

    protected boolean shows(String text) {
        return texts().contains(text);
    }
}
