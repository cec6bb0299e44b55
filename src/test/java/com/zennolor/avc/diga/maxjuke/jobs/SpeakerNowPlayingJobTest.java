package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.zennolor.avc.diga.maxjuke.R;
import org.junit.Test;

/** Job: Now Playing on the speaker (SelectorPlayingFragment, SelectorPlayingFragmentNew). */
public class SpeakerNowPlayingJobTest extends MusicPlayerJobTestBase {

    /** The speaker plays its first track from USB-B (USB on single-USB models). */
    private void openSpeakerNowPlaying(int model, String usb) throws Exception {
        speaker(model, 0);
        // The selector and the playing track are set before the app starts, so Now Playing opens
        // already on track 0.
        speaker.selector = 4;
        speaker.playingId = 0;
        openMusicPlayer();
        tab("Music Source");
        tap(usb);
        tab("Now Playing");
    }

    @Test
    public void nowPlayingShowsTheSpeakersTrackAndFollowsItsKeys() throws Exception {
        openSpeakerNowPlaying(13, "USB-B");
        assertTrue(texts().toString(), showsName("Alpha"));

        press(activity.findViewById(R.id.ImageButtonPlayControlFf));
        settle(2000);
        // Only the last recorded key is checked, so keys sent earlier while the screen was opening
        // do not matter.
        assertArrayEquals(new byte[] {28, 74}, speaker.keys.get(speaker.keys.size() - 1));
        assertEquals(1, speaker.playingId);
        assertTrue(texts().toString(), showsName("Bravo"));
        press(activity.findViewById(R.id.ImageButtonPlayControlRew));
        settle(2000);
        assertTrue(texts().toString(), showsName("Alpha"));
        click(R.id.ImageButtonVolumeUp, 1000);
        assertEquals(21, speaker.volume);

        // This is a change on the speaker's side: no tap is made, and the screen must follow the
        // new track within a second of changed().
        speaker.playingId = 1;
        speaker.changed();
        settle(1000);
        assertTrue(texts().toString(), showsName("Bravo"));
    }

    @Test
    public void theNewNowPlayingShowsTheVolumeAndSetsThePlayMode() throws Exception {
        openSpeakerNowPlaying(69, "USB");
        TextView volume = activity.findViewById(R.id.txt_volume_value);
        assertEquals("20", volume.getText().toString());
        assertTrue(texts().toString(), showsName("Alpha"));

        click(R.id.ImageButtonVolumeUp, 1000);
        assertEquals(21, speaker.volume);
        assertEquals("21", volume.getText().toString());

        click(R.id.btn_playmode, 500);
        tap("1 Album Repeat", 2000);
        assertTrue(speaker.received(0x2C));
        assertEquals(2, speaker.playMode);
        assertEquals(1, speaker.repeat);
    }
}
