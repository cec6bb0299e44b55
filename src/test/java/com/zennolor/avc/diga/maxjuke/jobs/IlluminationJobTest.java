/*
 * Touches the colour wheel of three DJ Illumination variants and checks the colour data the
 * speaker receives. It also checks Sync with music on each, and on model 69 the pattern choice and
 * pattern pushes.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import com.zennolor.avc.diga.maxjuke.R;
import java.util.Arrays;
import org.junit.Test;

/** DJ Illumination with a colour wheel: IlluminationFragment (0), TMax (61) and Type6 (69). */
public class IlluminationJobTest extends SpeakerScreenTestBase {

    @Test
    public void colourWheelSendsTheTouchedColoursSequenceAndMusicSyncResendsIt() throws Exception {
        open(0, "DJ Illumination");
        View wheel = activity.findViewById(R.id.image);
        // A touch at the right edge sends a 191-byte colour sequence that begins with 1.
        touchAt(wheel, 0.9f, 0.5f);
        byte[] red = speaker.illumParam;
        assertEquals(191, red.length);
        assertEquals(1, red[0]);
        touchAt(wheel, 0.1f, 0.5f);
        byte[] cyan = speaker.illumParam;
        // A touch on the opposite side must send a different sequence.
        assertFalse(Arrays.equals(red, cyan));

        tap("Sync with music");
        assertFalse(((CheckBox) activity.findViewById(R.id.musicSyncCheckBox)).isChecked());
        // Turning music sync off resends the colour data, and the bytes differ from the last
        // touch.
        assertFalse(Arrays.equals(cyan, speaker.illumParam));
    }

    @Test
    public void tmaxWheelSendsTheColourPatternsAndMusicSync() throws Exception {
        open(61, "DJ Illumination");
        // On TMax the touch sends a parameter block whose first byte is 2 and whose second is 255;
        // the & 0xFF is needed because Java bytes are signed and 255 is stored as −1.
        touchAt(activity.findViewById(R.id.illum_color_bg), 0.85f, 0.5f);
        assertEquals(2, speaker.illumParam[0]);
        assertEquals(255, speaker.illumParam[1] & 0xFF);
        // Choosing pattern2 is sent as illumPattern 2 after the settle.
        assertTrue(activity.findViewById(R.id.pattern2).performClick());
        settle(500);
        assertEquals(2, speaker.illumPattern);
        tap("Sync with music");
        assertFalse(speaker.musicSync);
    }

    @Test
    public void type6ShowsTheSpeakersPatternSendsChoicesAndFollowsItsPushes() throws Exception {
        speaker(69, 0);
        speaker.illumPattern = 3;
        open(69, "DJ Illumination");
        // The screen opens on the speaker's stored pattern 3 and turns on pattern pushes.
        assertTrue(find("3").isSelected());
        assertTrue(speaker.illumPush);
        tap("5");
        assertEquals(5, speaker.illumPattern);
        assertTrue(find("5").isSelected());
        touchAt(activity.findViewById(R.id.illum_color_bg), 0.85f, 0.5f);
        assertEquals(2, speaker.illumParam[0]);
        assertEquals(255, speaker.illumParam[1] & 0xFF);
        tap("Sync with music");
        assertFalse(speaker.musicSync);

        speaker.illumPattern = 8;
        // A pattern pushed from the speaker, 8 here, must move the selection without any tap.
        speaker.changed();
        settle(1000);
        assertTrue(find("8").isSelected());
    }
}
