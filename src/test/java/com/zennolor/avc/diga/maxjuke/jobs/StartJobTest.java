/*
 * Checks where the app lands after the splash. With no saved speaker, it shows the device list
 * with the bonded speaker between the paired and demo headings and its address on screen. With a
 * saved last speaker, it reconnects and opens the main menu instead.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennolor.avc.diga.maxjuke.R;
import java.util.List;
import org.junit.Test;
import standin.AppRunner;
import standin.AppTestBase;

public class StartJobTest extends AppTestBase {
    @Test
    public void theSplashEndsInTheDeviceListWithTheBondedSpeakerUnderPairedDevices() throws Exception {
        speaker(13, 0);
        startApp();
        List<String> texts = texts();
        assertTrue(texts.toString(), shows(activity.getString(R.string.ms_1_1_device_list)));
        int paired = texts.indexOf(activity.getString(R.string.ms_1_1_paired_device_list));
        int row = texts.indexOf(AppRunner.SPEAKER_NAME);
        int demo = texts.indexOf(activity.getString(R.string.ms_1_1_demo_device_list));
        // indexOf returns -1 for a missing text, so paired >= 0 together with the ordering proves
        // that all three texts are present. The speaker row must sit under the paired heading and
        // before the demo heading.
        assertTrue(texts.toString(), paired >= 0 && paired < row && row < demo);
        assertTrue(shows(AppRunner.SPEAKER_ADDRESS));
    }

    @Test
    public void theSplashReconnectsTheLastSpeakerAndOpensItsMenu() throws Exception {
        speaker(13, 0);
        // The speaker is saved before startApp so the preferences are in place when the splash
        // runs.
        AppRunner.saveLastSpeaker(speaker);
        startApp();
        assertTrue(speaker.received(0x01));
        assertTrue(texts().toString(), shows(activity.getString(R.string.ms_1_3_menu)));
        assertFalse(shows(activity.getString(R.string.ms_1_1_paired_device_list)));
    }
}
