package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.zennolor.avc.diga.maxjuke.R;
import org.junit.Test;
import standin.SpeakerStandIn;

/** Job: browse and play the speaker's media (Folders, a folder's tracks, Songs, track info). */
public class SpeakerMediaJobTest extends MusicPlayerJobTestBase {

    @Test
    public void aFolderTrackShowsItsInfoAndPlaysOnTheSpeaker() throws Exception {
        openMusicPlayer(13);
        tab("Music Source");
        tap("USB-B");
        tap("Folders");
        assertTrue(speaker.received(0x22) && speaker.received(0x0F));
        tapName("Folder 1");
        assertTrue(speaker.received(0x23) && speaker.received(0x10));
        assertTrue(texts().toString(), showsName("Alpha") && showsName("Bravo"));

        // Index 1 picks the second shown info button, the one on Bravo's row.
        click(shownViews(R.id.ImageButtonTrackInfo).get(1), 2000);
        assertTrue(speaker.received(0x1C));
        // NUL characters are stripped from the collected texts so the dialog fields can be matched
        // with contains.
        String info = texts().toString().replace("\0", "");
        assertTrue(info, info.contains("Title:  Bravo") && info.contains("Artist:  Artist B")
                && info.contains("Album:  Album B") && info.contains("Genre:  Rock"));
        tap("OK", 500);

        tapName("Bravo");
        assertTrue(speaker.received(0x1E));
        assertEquals(1, speaker.playingId);
        assertTrue(texts().toString(), shownViews(R.id.ImageButtonVolumeUp).size() == 1 && showsName("Bravo"));
    }

    @Test
    public void songsListsAllTracksInPagesAndPlaysOne() throws Exception {
        // Track names start at 3 to follow the folder's two existing tracks. With those two, the
        // 18 added tracks give the 20 rows the Songs list is expected to count.
        speaker(69, 0);
        for (int i = 0; i < 18; i++) {
            speaker.folders.get(0).tracks.add(new SpeakerStandIn.Track("Track " + (i + 3), "Artist", "Album", "Jazz"));
        }
        openMusicPlayer();
        tab("Music Source");
        tap("USB");
        tap("Songs");
        assertTrue(speaker.received(0x03));
        ListView list = (ListView) shownViews(R.id.browse_list).get(0);
        assertEquals(20, list.getCount());
        assertTrue(texts().toString(), showsName("Alpha") && showsName("Track 3"));

        click(shownViews(R.id.ImageButtonTrackInfo).get(0), 2000);
        assertTrue(speaker.received(0x05));
        String info = texts().toString().replace("\0", "");
        assertTrue(info, info.contains("Title:  Alpha") && info.contains("Genre:  Pop"));
        tap("OK", 500);

        tapName("Track 3");
        assertTrue(speaker.received(0x11));
        // Track 3 is the third track overall, so counting from 0 the speaker's playing id becomes
        // 2.
        assertEquals(2, speaker.playingId);
        assertTrue(texts().toString(), activity.findViewById(R.id.btn_playmode).isShown() && showsName("Track 3"));
    }
}
