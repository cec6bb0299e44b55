package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import org.junit.Test;
import standin.AppRunner;
import standin.AppTestBase;

public class ConnectJobTest extends AppTestBase {
    @Test
    public void tappingTheSpeakerAsksItsStatusAndOpensItsModelsMenu() throws Exception {
        connect(13);
        settle(3000);
        assertTrue(speaker.received(0x01));
        assertTrue(speaker.received(0x0D));
        assertTrue(texts().toString(), shows("DJ Illumination"));
        assertEquals(AppRunner.SPEAKER_ADDRESS, PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("last_device_address", null));
    }
}
