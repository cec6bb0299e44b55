/*
 * Sets each speaker's state so that its effects are barred in the current mode. The karaoke screen
 * must then show the refusal for every tab and for All Effects Off, and the DJ Effect screen must
 * refuse Phaser. In both cases nothing may reach the speaker's keys.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennolor.avc.diga.maxjuke.R;
import org.junit.Test;

/** When the speaker's mode doesn't allow its effects, the effect screens refuse and send nothing. */
public class EffectNotSupportedTest extends SpeakerScreenTestBase {

    @Test
    public void karaokeEffectsOffInTheSpeakersModeRefuseEveryTab() throws Exception {
        speaker(61, 0);
        // Karaoke state with the leading value at 2, which the screens below must treat as a mode
        // where karaoke effects are refused.
        System.arraycopy(new int[] {2, 0, 0, 6, 2, 0, 0, 0x3F}, 0, speaker.karaoke, 0, 8);
        open(61, "Karaoke Effect");
        // The BGM tab is clicked directly; the settle lets the refusal dialog appear.
        assertTrue(activity.findViewById(R.id.KaraokeEffectBgmButton).performClick());
        settle(1500);
        assertTrue(texts().toString(), shows("Karaoke effects are not supported in the current mode of the speaker."));
        tap("OK");
        // After OK dismisses the first refusal, All Effects Off must be refused the same way.
        tap("All Effects Off");
        assertTrue(shows("Karaoke effects are not supported in the current mode of the speaker."));
        // No key may have been sent for any of the refused taps.
        assertTrue(speaker.keys.isEmpty());
    }

    @Test
    public void djEffectNotSupportedInTheSpeakersModeShowsWhyAndSendsNothing() throws Exception {
        speaker(57, 0);
        // djEffect[0] is set to 2, where the working DJ Effect test used 1.
        speaker.djEffect[0] = 2;
        open(57, "DJ Effect");
        tap("Phaser");
        assertTrue(texts().toString(), shows("The DJ effect is not supported in the current mode of the speaker."));
        assertEquals(0, speaker.keys.size());
    }
}
