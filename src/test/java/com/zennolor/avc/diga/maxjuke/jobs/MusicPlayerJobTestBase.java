/*
 * What the music-player job tests share: opening Music Player on a connected stand-in speaker,
 * and finding rows and buttons on screen.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;
import standin.AppRunner;
import standin.AppTestBase;

abstract class MusicPlayerJobTestBase extends AppTestBase {

    /** Connects a stand-in of that model, not in jukebox mode, and opens Music Player. */
    protected void openMusicPlayer(int model) throws Exception {
        speaker(model, 0);
        openMusicPlayer();
    }

    /** Connects the stand-in set up by the test, not in jukebox mode, and opens Music Player. */
    protected void openMusicPlayer() throws Exception {
        // This is set before startApp so the state is already in place when the app connects.
        speaker.jukebox = 0;
        startApp();
        tap(AppRunner.SPEAKER_NAME);
        // waitFor never fails by itself. If Music Player never shows, the tap below fails and
        // lists the texts on screen.
        waitFor("Music Player");
        tap("Music Player");
    }

    /** Taps the view showing {@code text} and lets the app work for {@code millis}. */
    protected void tap(String text, long millis) throws Exception {
        if (!AppRunner.tap(activity, text)) {
            throw new AssertionError("not on screen: " + text + " in " + texts());
        }
        settle(millis);
    }

    /** Touches the tab showing {@code label} where it shows. */
    protected void tab(String label) throws Exception {
        pressTab(AppRunner.find(activity.getWindow().getDecorView(), label));
        settle(1200);
    }

    /**
     * Polls at most 40 × 250 ms = 10 s, then returns quietly. Callers must check the result
     * themselves.
     */
    protected void waitFor(String text) throws Exception {
        for (int i = 0; i < 40 && !shows(text); i++) {
            settle(250);
        }
    }

    /** Whether a text is shown once the speaker's zero padding is left off. */
    protected boolean showsName(String name) {
        return shownAs(name) != null;
    }

    /** Taps the text shown for a name the speaker sent in a zero-padded field. */
    protected void tapName(String name) throws Exception {
        String shown = shownAs(name);
        if (shown == null) {
            throw new AssertionError("not on screen: " + name + " in " + texts());
        }
        tap(shown);
    }

    /**
     * Returns the text exactly as shown, padding included, so that tap can match the view. Returns
     * null when nothing matches.
     */
    private String shownAs(String name) {
        for (String t : texts()) {
            if (t.replace("\0", "").equals(name)) {
                return t;
            }
        }
        return null;
    }

    /** Clicks a view and lets the app work for {@code millis}. */
    protected void click(View v, long millis) throws Exception {
        v.performClick();
        settle(millis);
    }

    protected void click(int id, long millis) throws Exception {
        click(activity.findViewById(id), millis);
    }

    /** The shown views with this id, in screen order. */
    protected List<View> shownViews(int id) {
        List<View> found = new ArrayList<>();
        for (View root : AppRunner.roots(activity)) {
            collect(root, id, found);
        }
        return found;
    }

    /**
     * Depth-first, parent before children, which gives screen order. A view that is not VISIBLE
     * hides its whole subtree, including children that are visible themselves.
     */
    private static void collect(View v, int id, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }
}
