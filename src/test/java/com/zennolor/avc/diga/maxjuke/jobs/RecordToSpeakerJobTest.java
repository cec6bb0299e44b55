package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.zennolor.avc.diga.maxjuke.R;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import standin.AppRunner;
import standin.AppTestBase;
import standin.PhoneMedia;

/** Music Player: record phone songs into the speaker's memory (file transfer). */
public class RecordToSpeakerJobTest extends AppTestBase {
    /**
     * Different seeds give different bytes, so each stored file can be matched to its own song.
     */
    private final byte[] songA = song(40000, 1);
    private final byte[] songB = song(60000, 2);

    @Test
    public void recordsTwoSelectedSongsIntoTheSpeakersMemory() throws Exception {
        selectTwoSongs();
        activity.findViewById(R.id.ftp_song_rec_button).performClick();
        settle(2000);
        assertTrue(texts().toString(), shows("Record the selected songs to the speaker?"));
        AppRunner.tap(activity, "OK");
        // The progress text is waited for first, so a run that jumps straight to the end fails
        // here.
        for (int i = 0; i < 40 && !shows("Recording to memory…"); i++) {
            settle(100);
        }
        assertTrue(texts().toString(), shows("Recording to memory…"));
        for (int i = 0; i < 60 && !shows("The songs were recorded."); i++) {
            settle(250);
        }

        assertTrue(texts().toString(), shows("The songs were recorded."));
        // Each message id must have arrived at least once; the order is not checked.
        for (int id : new int[] {0x17, 0x16, 0x15, 0x1B}) {
            assertTrue(Integer.toHexString(id), speaker.received(id));
        }
        // Files are keyed first by folder name and then by file name.
        Map<String, byte[]> stored = speaker.files.get("BT_DT001");
        assertEquals(2, stored.size());
        assertArrayEquals(songA, stored.get("Song A.mp3"));
        assertArrayEquals(songB, stored.get("Song B.mp3"));
    }

    @Test
    public void aFullFirstFolderSendsTheSongsIntoTheNext() throws Exception {
        Map<String, byte[]> full = new LinkedHashMap<>();
        // 999 files make BT_DT001 full, so both songs must land in BT_DT002 and the first folder
        // stays at 999.
        for (int i = 0; i < 999; i++) {
            full.put("old" + i + ".mp3", new byte[1]);
        }
        speaker(21, 0).files.put("BT_DT001", full);
        selectTwoSongs();
        activity.findViewById(R.id.ftp_song_rec_button).performClick();
        settle(2000);
        AppRunner.tap(activity, "OK");
        for (int i = 0; i < 100 && !shows("The songs were recorded."); i++) {
            settle(250);
        }

        assertTrue(texts().toString(), shows("The songs were recorded."));
        assertEquals(999, speaker.files.get("BT_DT001").size());
        Map<String, byte[]> next = speaker.files.get("BT_DT002");
        assertArrayEquals(songA, next.get("Song A.mp3"));
        assertArrayEquals(songB, next.get("Song B.mp3"));
    }

    @Test
    public void tooLittleFreeMemoryIsRefusedBeforeSending() throws Exception {
        // The two songs need 40000 + 60000 = 100000 bytes, more than the 50000 given.
        speaker(21, 0).memorySize = 50000;
        selectTwoSongs();
        tap("OK");
        activity.findViewById(R.id.ftp_song_rec_button).performClick();
        settle(3000);

        assertTrue(texts().toString(), shows("Cannot transfer files: not enough free space in the memory."));
        // Nothing may reach the speaker once the space check fails.
        assertTrue(speaker.files.isEmpty());
    }

    /** Music Player -> Songs, the file-transfer button, then two MP3 songs switched on. */
    private void selectTwoSongs() throws Exception {
        if (speaker == null) {
            speaker(21, 0);
        }
        speaker.jukebox = 0;
        PhoneMedia.install();
        PhoneMedia.add("Song A", "Anna", "First", "audio/mpeg", songA);
        PhoneMedia.add("Song B", "Anna", "First", "audio/mpeg", songB);
        PhoneMedia.add("Song C", "Ben", "Second", "audio/mp4", song(3000, 3));
        startApp();
        tap(AppRunner.SPEAKER_NAME);
        // Waits at most 20 × 250 ms for the menu without failing; the tap after it fails if Music
        // Player never appears.
        for (int i = 0; i < 20 && !shows("Music Player"); i++) {
            settle(250);
        }
        tap("Music Player");
        tap("Songs");
        activity.findViewById(R.id.ftp_file_transfer_button).performClick();
        settle(2000);
        select("Song A");
        select("Song B");
    }

    private void select(String title) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.browse_list);
        // Only rows laid out on screen are searched, and the first match has its select control
        // clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (has(row, title)) {
                row.findViewById(R.id.song_ftpselect).performClick();
                settle(500);
                return;
            }
        }
        throw new AssertionError(title + " not in the list");
    }

    private static boolean has(View v, String text) {
        // Depth-first search for a TextView whose text equals the given string exactly.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static byte[] song(int size, int seed) {
        byte[] r = new byte[size];
        for (int i = 0; i < size; i++) {
            // The cast keeps the low 8 bits: seed 2 gives 2, 4, 6 and so on, wrapping after 127 to
            // -128.
            r[i] = (byte) (i * seed + seed);
        }
        return r;
    }
}
