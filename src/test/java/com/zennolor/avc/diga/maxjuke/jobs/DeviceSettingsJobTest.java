package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import com.zennolor.avc.diga.maxjuke.R;
import org.junit.Test;

/** Device settings (model 69). */
public class DeviceSettingsJobTest extends SpeakerScreenTestBase {

    /**
     * Opens Device Settings for model 69 and checks that it shows the speaker's settings, keeps
     * the unit-setting pushes on, and sends each change back to the speaker.
     */
    @Test
    public void showsTheSpeakersSettingsAndSendsEachChange() throws Exception {
        speaker(69, 0);
        speaker.btStandby = true;
        speaker.auxLevel = 1;
        speaker.versionMsb = 1;
        speaker.versionLsb = 2;
        open(69, "Device Settings");
        // The auto power down box starts unchecked and the standby box checked, matching the
        // values set on the speaker.
        CheckBox apd = activity.findViewById(R.id.apdCheckBox);
        CheckBox standby = activity.findViewById(R.id.btstandbyCheckBox);
        assertFalse(apd.isChecked());
        assertTrue(standby.isChecked());
        assertTrue(texts().toString(), shows("High"));
        // The version is shown as MSB "." two-digit LSB: 1 and 2 give "1.02".
        assertTrue(shows("1.02"));
        assertTrue(speaker.unitSettingPush);

        // Tapping the label alone toggles auto power down and updates the box.
        tap("Auto power down");
        assertTrue(speaker.autoPowerDown);
        assertTrue(apd.isChecked());
        // The standby box is clicked directly and needs a settle before the speaker's value
        // changes.
        standby.performClick();
        settle(1000);
        assertFalse(speaker.btStandby);
        // Tapping the shown level "High" opens the choice, and "Low" sets auxLevel 0.
        tap("High");
        tap("Low");
        assertEquals(0, speaker.auxLevel);
        assertTrue(shows("Low"));
    }
}
