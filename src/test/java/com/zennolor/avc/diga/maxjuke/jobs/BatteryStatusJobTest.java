/*
 * Opens the Battery Status screen for model 61 and checks that it shows the speaker's level and
 * charge state and follows a pushed change. It also checks that the speaker's battery pushes are
 * on while the screen is open and off after the title bar's left button leaves it.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennolor.avc.diga.maxjuke.R;
import org.junit.Test;

/** Battery status (model 61). */
public class BatteryStatusJobTest extends SpeakerScreenTestBase {

    @Test
    public void showsTheSpeakersBatteryFollowsItsPushesAndStopsThemOnLeaving() throws Exception {
        speaker(61, 0);
        speaker.batteryPercent = 80;
        speaker.batteryMode = 1;
        speaker.batteryCharge = 1;
        open(61, "Battery Status");
        assertTrue(texts().toString(), shows("80%"));
        assertTrue(shows("Charging"));
        // Opening the screen must have switched on the speaker's battery pushes.
        assertTrue(speaker.batteryPush);

        speaker.batteryPercent = 40;
        speaker.batteryMode = 0;
        // Announces the new values; the settle lets the screen receive and draw them before "40%"
        // is checked.
        speaker.changed();
        settle(1000);
        assertTrue(texts().toString(), shows("40%"));
        assertFalse(shows("Charging"));

        // The title bar's left button leaves the screen; the settle gives the app time to turn the
        // pushes off.
        assertTrue(activity.findViewById(R.id.fragmentTitleBar).findViewById(R.id.buttonLeft).performClick());
        settle(1500);
        assertFalse(speaker.batteryPush);
    }
}
