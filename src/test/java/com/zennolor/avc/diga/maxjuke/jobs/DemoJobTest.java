/*
 * Confirming the "Demo2 (TMAX20)" row puts the app in demonstration mode as model 61 and opens
 * that model's full menu without any speaker.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.R;
import java.util.List;
import org.junit.Test;
import standin.AppTestBase;

public class DemoJobTest extends AppTestBase {
    @Test
    public void aConfirmedDemoRowOpensTheDemoModelsMenuWithoutASpeaker() throws Exception {
        startApp();
        tap("Demo2 (TMAX20)");
        assertTrue(texts().toString(), shows(activity.getString(R.string.ms_6_1_demo_introdution)));
        // Demonstration mode begins only once the introduction is confirmed with OK.
        tap(activity.getString(R.string.ms_3_5_ok));
        MaxApplication app = (MaxApplication) activity.getApplication();
        assertTrue(app.isDemonstration());
        assertEquals(61, app.getModelName());
        assertTrue(texts().toString(), shows(activity.getString(R.string.ms_1_3_menu)));
        // The menu must list exactly these titles, in this order, as MenuJobTest.titles reads
        // them.
        assertEquals(List.of("Music Player", "Jukebox", "Karaoke Effect", "DJ Effect", "Remote Control",
                "DJ Illumination", "YouTube", "Battery Status", "Information"), MenuJobTest.titles(activity));
    }
}
