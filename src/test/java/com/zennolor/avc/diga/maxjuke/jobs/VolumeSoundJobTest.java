/*
 * Checks the Remote Control screen's Volume and Sound tabs through SpeakerScreenTestBase. open
 * connects and taps the menu item, turn drags round the dial's indicator mask in 5 degree steps,
 * and slide touches a seek bar. click taps a view and waits for the speaker to record a key. The
 * older model is expected to change volume by key codes, and the newer one by setting the level
 * directly, where a refused command puts the dial back.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.widget.VolumeControl;
import org.junit.Test;

/** Remote Control's Volume (models 13-68) and Sound (13-69) tabs. */
public class VolumeSoundJobTest extends SpeakerScreenTestBase {

    @Test
    public void theVolumeDialShowsTheSpeakersLevelAndTurnsItByKeyCodes() throws Exception {
        open(13, "Remote Control");
        VolumeControl dial = volumeTab();
        assertEquals(20, dial.getVolume());
        // A 65 degree clockwise drag must take the level from 20 to 22 on both the speaker and the
        // dial, without the speaker receiving 0x28.
        turn(dial, 65);
        settle(1500);
        assertEquals(22, speaker.volume);
        assertEquals(22, dial.getVolume());
        assertFalse(speaker.received(0x28));
    }

    @Test
    public void onNewModuleModelsTheDialSetsTheLevelAndARefusalPutsItBack() throws Exception {
        open(57, "Remote Control");
        VolumeControl dial = volumeTab();
        turn(dial, 65);
        settle(1000);
        assertEquals(22, speaker.volume);
        // On model 57 the same drag reaches 22 with no key codes recorded at all.
        assertTrue(speaker.keys.isEmpty());

        speaker.customCommandResult = 1;
        turn(dial, 65);
        settle(1000);
        assertEquals(22, dial.getVolume());
    }

    @Test
    public void soundControlShowsAndChangesTheSpeakersEqPresetAndDBass() throws Exception {
        speaker(13, 0);
        speaker.bass = 6;
        speaker.preset = 6;
        speaker.dbass = 2;
        open(13, "Remote Control");
        pressTab(tagged("tabSoundcontrol"));
        SeekBar bass = activity.findViewById(R.id.SeekBar01);
        // Bass level 6 reads as progress 60, and a touch at a tenth of the track must end as level
        // 1 on the speaker.
        assertEquals(60, bass.getProgress());
        slide(bass, 0.1f);
        assertEquals(1, speaker.bass);
        click(activity.findViewById(R.id.surround_switch));
        assertEquals(1, speaker.surround);

        tap("Preset EQ");
        // Preset 6, set before opening, must show Pop as selected, and tapping Flat must set
        // preset 4 and move the selection.
        assertTrue(find("Pop").isSelected());
        tap("Flat");
        assertEquals(4, speaker.preset);
        assertTrue(find("Flat").isSelected());

        tap("D.Bass");
        // D.Bass 2, set before opening, selects the 2 button. The 5 and Beat On buttons must then
        // leave D.Bass at 5 and beat at 1.
        assertTrue(activity.findViewById(R.id.dbass2Button).isSelected());
        click(activity.findViewById(R.id.dbass5Button));
        click(activity.findViewById(R.id.BeatOnButton));
        assertEquals(5, speaker.dbass);
        assertEquals(1, speaker.beat);
        assertTrue(activity.findViewById(R.id.dbass5Button).isSelected());
    }

    /**
     * Presses the tab tagged tabVolume and returns the dial, the view with the id image.
     */
    private VolumeControl volumeTab() throws InterruptedException {
        pressTab(tagged("tabVolume"));
        return activity.findViewById(R.id.image);
    }

    /**
     * Turns the dial by dragging on its indicator_mask child, the view the drag touches.
     */
    private void turn(VolumeControl dial, int degrees) throws InterruptedException {
        turn(dial, R.id.indicator_mask, degrees);
    }
}
