package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.widget.VolumeControl;
import org.junit.Test;

/** Remote Control: the button remote (models 0-68) and the type-2 remote (69). */
public class RemoteControlJobTest extends SpeakerScreenTestBase {

    @Test
    public void remoteKeysReachTheSpeakerRepeatWhileHeldAndTheBigRemoteSwitches() throws Exception {
        open(44, "Remote Control");
        View contents = activity.findViewById(R.id.fragmentContents);
        click(contents.findViewById(R.id.buttonPower));
        assertFalse(speaker.power);
        click(contents.findViewById(R.id.buttonPower));
        assertTrue(speaker.power);
        click(contents.findViewById(R.id.buttonVolumeUp));
        click(contents.findViewById(R.id.buttonMute));
        assertEquals(21, speaker.volume);
        assertTrue(speaker.mute);
        // A key this remote has no code for sends nothing, and the remote carries on.
        int sent = speaker.keys.size();
        contents.findViewById(R.id.buttonPlayPause).performClick();
        settle(300);
        assertEquals(sent, speaker.keys.size());

        View down = contents.findViewById(R.id.buttonVolumeDown);
        touch(down, MotionEvent.ACTION_DOWN, 10, 10);
        settle(1200);
        touch(down, MotionEvent.ACTION_UP, 10, 10);
        settle(300);
        int held = speaker.volume;
        // Holding the key for 1.2 s must have stepped at least three times, from 21 down to 18 or
        // lower.
        assertTrue("volume after holding down: " + held, held <= 21 - 3);
        settle(500);
        // The level stays put once the key is released, so the repeat has stopped.
        assertEquals(held, speaker.volume);

        // The small remote shows first; the title bar's size button swaps in the big one.
        View small = contents.findViewById(R.id.buttonPower);
        assertTrue(small.isShown());
        // performClick returns true only when a click listener ran.
        assertTrue(activity.findViewById(R.id.fragmentTitleBar).findViewById(R.id.buttonRight).performClick());
        settle(300);
        assertFalse(small.isShown());
    }

    @Test
    public void theType2RemoteActsOnTheSpeakerAndFollowsItsSettingsPushes() throws Exception {
        speaker(69, 0);
        // Selector 4 is the value the Music Source test gets for USB-B, so the remote should open
        // with USB selected.
        speaker.selector = 4;
        speaker.playingId = 0;
        open(69, "Remote Control");
        View contents = activity.findViewById(R.id.fragmentContents);
        VolumeControl dial = contents.findViewById(R.id.image);
        assertEquals(20, dial.getVolume());
        assertTrue(contents.findViewById(R.id.btn_usb).isSelected());
        assertTrue(speaker.received(0x2B));

        click(contents.findViewById(R.id.btn_power));
        click(contents.findViewById(R.id.buttonPlayPause));
        click(contents.findViewById(R.id.buttonSkipFwd));
        click(contents.findViewById(R.id.btn_mute));
        assertFalse(speaker.power);
        assertEquals(1, speaker.playStatus);
        // Skip forward moves the playing id from 0 to 1, and play/pause sets the play status to 1.
        assertEquals(1, speaker.playingId);
        assertTrue(speaker.mute);
        assertTrue(contents.findViewById(R.id.btn_mute).isSelected());
        contents.findViewById(R.id.btn_bluetooth).performClick();
        settle(1000);
        assertEquals(5, speaker.selector);
        assertTrue(contents.findViewById(R.id.btn_bluetooth).isSelected());

        turn(dial, 65);
        for (int i = 0; i < 40 && speaker.volume != 22; i++) {
            settle(100);
        }
        assertEquals(22, speaker.volume);
        speaker.volume = 30;
        speaker.changed();
        settle(1000);
        assertEquals(30, dial.getVolume());
    }

    private void turn(VolumeControl dial, int degrees) throws InterruptedException {
        // The turn is applied through the indicator_mask view of the dial.
        turn(dial, R.id.indicator_mask, degrees);
    }
}
