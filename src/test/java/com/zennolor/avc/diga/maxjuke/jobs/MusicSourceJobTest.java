package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import org.junit.Test;

/** Job: choose the music source (Music Player, Music Source tab). */
public class MusicSourceJobTest extends MusicPlayerJobTestBase {

    @Test
    public void choosingUsbSwitchesTheSpeakerAndShowsItsTabs() throws Exception {
        openMusicPlayer(13);
        tab("Music Source");
        // The phone's own model name appears as one of the sources, next to the speaker's.
        assertTrue(texts().toString(), shows(Build.MODEL) && shows("USB-A") && shows("USB-B")
                && shows("Internal Memory"));

        tap("USB-B");
        assertTrue(speaker.received(0x17));
        assertTrue(speaker.received(0x12));
        assertEquals(4, speaker.selector);
        assertTrue(texts().toString(), shows("Folders") && shows("Songs"));
        assertFalse(shows("Artists"));
    }

    @Test
    public void theSpeakersRefusalsShowTheirMessages() throws Exception {
        openMusicPlayer(69);
        tab("Music Source");
        assertFalse(shows("USB-A"));
        String[] messages = {"No USB device is connected.", "Cannot change the source while the speaker is recording.",
            "Cannot change the source."};
        // Codes 1 to 3 pick messages[code - 1]; code 2, for example, gives the recording message.
        for (int code = 1; code <= 3; code++) {
            speaker.selectorResult = code;
            tap("USB");
            assertTrue(texts().toString(), shows(messages[code - 1]));
            tap("OK", 500);
        }
        // No refusal may lead to the source's browse tabs.
        assertFalse(shows("Folders"));
    }
}
