package com.zennolor.avc.diga.maxjuke.jobs;

import static com.zennolor.avc.diga.maxjuke.jobs.JukeboxRequestJobTest.title;
import static com.zennolor.avc.diga.maxjuke.jobs.RecordToSpeakerJobTest.song;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.zennolor.avc.diga.maxjuke.R;
import java.util.Collections;
import org.junit.Test;
import standin.AppRunner;
import standin.AppTestBase;
import standin.PhoneMedia;

/** Jukebox: send a phone song to the speaker and request it. */
public class SendAndRequestJobTest extends AppTestBase {

    @Test
    public void aPhoneSongIsSentIntoTheSpeakerAndRequested() throws Exception {
        speaker(21, 0);
        byte[] songB = song(30000, 2);
        PhoneMedia.install();
        PhoneMedia.add("Song A", "Anna", "First", "audio/mpeg", song(20000, 1));
        PhoneMedia.add("Song B", "Anna", "First", "audio/mpeg", songB);
        startApp();
        tap(AppRunner.SPEAKER_NAME);
        for (int i = 0; i < 20 && !shows("Jukebox"); i++) {
            settle(250);
        }
        tap("Jukebox");
        // the phone's Songs row, under the phone's header
        ListView sources = list();
        // The phone's Songs row is taken to be the list's last entry, so its position is the count
        // minus one. getChildAt indexes visible children, which matches that position only while
        // the list is not scrolled.
        int phoneSongs = sources.getCount() - 1;
        sources.performItemClick(sources.getChildAt(phoneSongs), phoneSongs, sources.getItemIdAtPosition(phoneSongs));
        settle(3000);

        row("Song B").findViewById(R.id.song_ftpselect).performClick();
        settle(1000);
        assertTrue(texts().toString(), shows("Send a request for this song?"));
        AppRunner.tap(activity, "OK");
        // Sending and requesting take longer, so this polls up to 40 times, 250 ms apart, which is
        // ten seconds of app time.
        for (int i = 0; i < 40 && !shows("The song was added to the request list."); i++) {
            settle(250);
        }

        assertTrue(texts().toString(), shows("The song was added to the request list."));
        // The bytes stored on the speaker as Song B.mp3 in folder BT_DT001 must equal the phone
        // song's bytes exactly.
        assertArrayEquals(songB, speaker.files.get("BT_DT001").get("Song B.mp3"));
        // the speaker requested it: its two library songs come first
        assertEquals(Collections.singletonList(2), speaker.reservations);
        tap("OK");
        activity.findViewById(R.id.buttonRight).performClick();
        settle(2000);
        assertTrue(texts().toString(), shows(title("Song B")));
    }

    private ListView list() {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * Searches depth first from the given view and returns the first ListView that is shown. A
     * hidden ListView is still searched through as a ViewGroup. Returns null when no shown list
     * exists.
     */
    private static ListView find(View v) {
        if (v instanceof ListView && v.isShown()) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks only at the list's current child views, so a row scrolled out of view is not found and
     * the test fails with an AssertionError. contentEquals compares the text's characters whatever
     * CharSequence type the TextView holds.
     */
    private View row(String title) {
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            TextView t = r.findViewById(R.id.title_text);
            if (t != null && title.contentEquals(t.getText())) {
                return r;
            }
        }
        throw new AssertionError(title + " not in the list");
    }
}
