package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.widget.SeekBar;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.IMusicService;
import org.junit.Test;
import standin.PhoneMedia;

/** Job: play the phone's music (Music Player, Select Song, Now Playing, MusicService). */
public class PhoneMusicJobTest extends MusicPlayerJobTestBase {

    /**
     * Songs A and B share artist Anna and album First, and Song C is alone on Second; their
     * contents are 3000 zero bytes each.
     */
    private void phoneHasThreeSongs() {
        PhoneMedia.install();
        PhoneMedia.add("Song A", "Anna", "First", "audio/mpeg", new byte[3000]);
        PhoneMedia.add("Song B", "Anna", "First", "audio/mpeg", new byte[3000]);
        PhoneMedia.add("Song C", "Ben", "Second", "audio/mpeg", new byte[3000]);
    }

    @Test
    public void aPhoneSongIsBrowsedPlayedAndControlledOnNowPlaying() throws Exception {
        phoneHasThreeSongs();
        openMusicPlayer(13);
        tap("Artists", 800);
        assertTrue(texts().toString(), shows("Anna") && shows("Ben"));
        tap("Anna", 800);
        tap("First", 800);
        assertTrue(texts().toString(), shows("Song A") && shows("Song B") && !shows("Song C"));
        // Three back presses undo the Artists, Anna and First steps before the Albums tab is
        // tapped.
        click(R.id.back_button, 500);
        click(R.id.back_button, 500);
        click(R.id.back_button, 500);
        tap("Albums", 800);
        assertTrue(texts().toString(), shows("First") && shows("Second"));
        click(R.id.back_button, 500);
        tap("Songs", 800);
        assertTrue(texts().toString(), shows("Song A") && shows("Song B") && shows("Song C"));

        tap("Song B", 800);
        IMusicService player = activity.getMusicService();
        assertTrue(texts().toString(), shows("Song B") && shows("First / Anna") && !shows("Song A"));
        assertTrue(player.isPlaying());
        // Song B, the second song added, is expected as media key "2"; Ff then moves to "3" and
        // Rew back to "2".
        assertEquals("2", player.getMediaKey());

        click(R.id.ImageButtonPlayControlPlay, 500);
        assertFalse(player.isPlaying());
        click(R.id.ImageButtonPlayControlPlay, 500);
        assertTrue(player.isPlaying());
        click(R.id.ImageButtonPlayControlFf, 500);
        assertEquals("3", player.getMediaKey());
        assertTrue(shows("Song C"));
        click(R.id.ImageButtonPlayControlRew, 500);
        assertEquals("2", player.getMediaKey());
        assertTrue(shows("Song B"));

        SeekBar seek = activity.findViewById(R.id.SeekBarPlayStatus);
        seek.setProgress(500);
        // setProgress alone does not call the touch callback, so onStopTrackingTouch is invoked by
        // hand to seek.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        settle(100);
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 90000);

        click(R.id.ButtonRepeat, 500);
        click(R.id.ButtonRandam, 500);
        // After one Repeat press and one Random press, the mode stored in "WSPrefer" must read 4;
        // -1 would mean nothing was saved.
        assertEquals(4, activity.getSharedPreferences("WSPrefer", Context.MODE_PRIVATE).getInt("PlayerMode", -1));
    }

    @Test
    public void withoutStoragePermissionTheListSaysSo() throws Exception {
        phoneHasThreeSongs();
        openMusicPlayer(13);
        // The permission is withdrawn after the player opens, so the check applies to loading the
        // song list.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap("Songs", 800);
        assertTrue(texts().toString(), shows("This function cannot be used without the permission."));
        assertFalse(shows("Song A"));
    }
}
