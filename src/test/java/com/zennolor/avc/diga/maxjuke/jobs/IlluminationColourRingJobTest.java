/*
 * Touches the colour ring of three DJ Illumination variants at set points and checks what the
 * speaker receives. The Akx models receive colour keys and Akx4Colors receives colour parameters.
 * Illumination Off, and Sync with music where present, switch those features off.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennolor.avc.diga.maxjuke.R;
import org.junit.Test;

/** DJ Illumination with a ring of colours: Akx (47), AkxType2 (66) and Akx4Colors (58). */
public class IlluminationColourRingJobTest extends SpeakerScreenTestBase {

    @Test
    public void akxColourRingSendsColourKeysAndOffSwitchesTheLightsOff() throws Exception {
        open(47, "DJ Illumination");
        // Touching 80% across and halfway down the ring sends colour key 118; 20% across sends
        // 122.
        touchAt(activity.findViewById(R.id.image), 0.8f, 0.5f);
        assertEquals(118, speaker.illumColor);
        touchAt(activity.findViewById(R.id.image), 0.2f, 0.5f);
        assertEquals(122, speaker.illumColor);
        tap("Illumination Off");
        assertFalse(speaker.illumOn);
    }

    @Test
    public void akxType2ColourRingSendsColourKeysAndOff() throws Exception {
        open(66, "DJ Illumination");
        touchAt(activity.findViewById(R.id.image), 0.8f, 0.5f);
        assertEquals(118, speaker.illumColor);
        // On model 66 a colour touch also switches the lights on.
        assertTrue(speaker.illumOn);
        tap("Illumination Off");
        assertFalse(speaker.illumOn);
    }

    @Test
    public void akx4ColoursSendsColourParametersOffAndMusicSync() throws Exception {
        open(58, "DJ Illumination");
        touchAt(activity.findViewById(R.id.image), 0.8f, 0.5f);
        // On model 58 the same touch sends the parameter bytes 6, 2, 1 instead of a key.
        assertArrayEquals(new byte[] {6, 2, 1}, speaker.illumParam);
        // Sync with music starts on, so one tap turns it off.
        tap("Sync with music");
        assertFalse(speaker.musicSync);
        tap("Illumination Off");
        assertFalse(speaker.illumOn);
    }
}
