package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.jukebox.JukeboxMusicInfo;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import standin.AppRunner;
import standin.AppTestBase;
import standin.SpeakerStandIn;

/** Jukebox: request songs from the speaker's library. */
public class JukeboxRequestJobTest extends AppTestBase {

    @Test
    public void listIndexInfoAndRequestOnTheJukeboxListScreen() throws Exception {
        openJukebox(0);
        assertTrue(texts().toString(), shows(title("Alpha")));
        assertTrue(speaker.received(0x03));

        // the info button shows the track's details
        rowView(title("Bravo")).findViewById(R.id.ImageButtonTrackInfo).performClick();
        settle(2000);
        // Opening the info dialog must make the app send message 0x05, and the dialog text is
        // compared with its NUL padding stripped.
        assertTrue(speaker.received(0x05));
        assertTrue(text(), text().contains("Artist B") && text().contains("Album B") && text().contains("Rock"));
        tap("OK");

        // the A-Z index jumps to the first "V" song, loading its page
        touchIndex("V");
        ListView list = activity.findViewById(R.id.jukebox_list);
        // The row is read from the adapter at the first visible position. The check passes only if
        // the index both loaded the page holding song 25 and scrolled to it.
        assertEquals(title("V-song 25"), ((JukeboxMusicInfo) list.getItemAtPosition(list.getFirstVisiblePosition())).getTitle());

        tap(title("W-song 27"));
        assertTrue(shows("Send a request for this song?"));
        tap("OK");
        // Songs are numbered from 0 across folders: folder 1's two songs come first, so W-song 27
        // in folder 2 is 2 + 27 = 29.
        assertEquals(Collections.singletonList(29), speaker.reservations);
        assertTrue(texts().toString(), shows("The song was added to the request list."));
        tap("OK");

        // a full request list (24) shows its message
        for (int i = 1; i < 24; i++) {
            // Song 29 is already queued, so 23 more entries make 24, and the next request meets a
            // full list.
            speaker.reservations.add(0);
        }
        tap(title("W-song 27"));
        tap("OK");
        assertTrue(texts().toString(), shows("The request list is full."));
    }

    @Test
    public void requestsThroughFoldersAndSongsOnANewerModel() throws Exception {
        openJukebox(13);
        tap("Folders");
        tap(title("Folder 2"));
        tap(title("C-song 1"));
        tap("OK");
        assertTrue(speaker.received(0x1D));
        assertTrue(texts().toString(), shows("The song was added to the request list."));
        tap("OK");
        // Two back presses leave the Folder 2 song list and then the folder list, so the Songs tab
        // can be tapped.
        activity.findViewById(R.id.back_button).performClick();
        settle(1000);
        activity.findViewById(R.id.back_button).performClick();
        settle(2000);

        tap("Songs");
        tap(title("Bravo"));
        tap("OK");
        // folder 2's second song follows folder 1's two songs
        assertEquals(Arrays.asList(3, 1), speaker.reservations);
    }

    @Test
    public void model69OffersToSwitchTheJukeboxOn() throws Exception {
        // The jukebox flag is cleared before the app connects, so model 69 has to switch it on
        // itself with message 0x04.
        speaker(69, 0).jukebox = 0;
        openJukebox();
        assertTrue(shows("Switch the speaker to jukebox mode?"));
        tap("OK");
        assertTrue(speaker.received(0x04));
        assertEquals(1, speaker.jukebox);
        tap("Folders");
        assertTrue(texts().toString(), shows(title("Folder 2")));
    }

    @Test
    public void otherModelsAskTheUserToSwitchItOnAtTheSpeaker() throws Exception {
        speaker(0, 0).jukebox = 0;
        openJukebox();
        assertTrue(shows("Turn on the jukebox on the speaker to send requests. Turn it on?"));
        assertFalse(shows(title("Alpha")));
        // The flag is set by hand, as a user would do at the speaker; model 0 must not send 0x04,
        // and OK then loads the list.
        speaker.jukebox = 1;
        tap("OK");
        assertFalse(speaker.received(0x04));
        assertTrue(texts().toString(), shows(title("Alpha")));
    }

    @Override
    protected void tap(String text) throws InterruptedException {
        // AppRunner.tap returns false when no view shows the text, and that is turned into a
        // failure that lists what is on screen.
        if (!AppRunner.tap(activity, text)) {
            throw new AssertionError("not on screen: " + text + " in " + texts());
        }
        settle(1500);
    }

    private void openJukebox(int model) throws Exception {
        speaker(model, 0);
        openJukebox();
    }

    /** A library of 2 + 30 songs (so more than one page), then Jukebox from the speaker's menu. */
    private void openJukebox() throws Exception {
        SpeakerStandIn.Folder folder = new SpeakerStandIn.Folder("Folder 2");
        for (int i = 0; i < 30; i++) {
            // The first letter is (char)('C' + i * 23 / 30) with integer division. For example, i
            // = 0 gives C, i = 24 gives U, i = 25 gives 575 / 30 = 19, so V, i = 27 gives 20, so
            // W, and i = 29 gives Y. Letters therefore rise with i, and V-song 25 is the first V.
            folder.tracks.add(new SpeakerStandIn.Track((char) ('C' + i * 23 / 30) + "-song " + i, "Artist", "Album", "Pop"));
        }
        speaker.folders.add(folder);
        startApp();
        tap(AppRunner.SPEAKER_NAME);
        // Waits at most 20 × 250 ms for Jukebox without failing; the following tap fails if it
        // still has not appeared.
        for (int i = 0; i < 20 && !shows("Jukebox"); i++) {
            settle(250);
        }
        tap("Jukebox");
    }

    /** A title as the speaker sends it: a 32-byte field. */
    static String title(String s) {
        // "Alpha" gains 27 NULs. A string already 32 characters or longer comes back unchanged.
        StringBuilder b = new StringBuilder(s);
        while (b.length() < 32) {
            b.append('\0');
        }
        return b.toString();
    }

    private String text() {
        // Strips the NULs so that contains() can find names inside the joined texts.
        return texts().toString().replace("\0", "");
    }

    private View rowView(String title) {
        ListView list = activity.findViewById(R.id.jukebox_list);
        // Only the rows currently laid out are searched, so the title has to be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.TextViewTrackName)).getText())) {
                return row;
            }
        }
        throw new AssertionError(title + " not in the list");
    }

    /** Touches the key's row of the A-Z index popup. */
    private void touchIndex(String key) throws Exception {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // The index popup has its own window root, separate from the activity's decor view, so
        // every window root is searched.
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            TextView label = root instanceof ViewGroup ? find((ViewGroup) root, key) : null;
            // Requiring the popup's root class keeps a label with the same text in another window
            // from being touched.
            if (label != null && root.getClass().getName().contains("PopupDecorView")) {
                int[] at = new int[2];
                int[] rootAt = new int[2];
                label.getLocationInWindow(at);
                root.getLocationInWindow(rootAt);
                // The touch lands at the label's vertical centre, measured from the popup root,
                // with x fixed at 5 px.
                float y = at[1] - rootAt[1] + label.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
                root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
                settle(3000);
                return;
            }
        }
        throw new AssertionError("no index popup");
    }

    private static TextView find(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            // Searches depth first and returns the first match in child order, or null when
            // nothing matches.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return (TextView) v;
            }
            if (v instanceof ViewGroup) {
                TextView found = find((ViewGroup) v, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
