/*
 * Checks the title bar's controls. The left button steps back from a menu item to the menu and
 * then to the device list, and the right button on the device list starts a Bluetooth scan. The
 * speaker toggle connects A2DP when the speaker's selector was preset to 5, and shows the failure
 * dialog when it was not. click presses a view by its id and waits two seconds of app time.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.widget.ToggleButton;
import com.zennolor.avc.diga.maxjuke.R;
import org.junit.Test;
import standin.AppRunner;
import standin.AppTestBase;

public class TitleBarJobTest extends AppTestBase {
    private void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle(2000);
    }

    @Test
    public void leftGoesBackToMenuThenDeviceListAndRightRescans() throws Exception {
        connect(13);
        settle(3000);
        tap(activity.getString(R.string.ms_1_10_information));
        click(R.id.buttonLeft);
        assertTrue(texts().toString(), shows(activity.getString(R.string.ms_1_3_menu)));
        click(R.id.buttonLeft);
        assertTrue(texts().toString(), shows(activity.getString(R.string.ms_1_1_device_list)));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Discovery is cancelled first, so isDiscovering can only be true afterwards if the right
        // button started a new scan.
        adapter.cancelDiscovery();
        click(R.id.buttonRight);
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void speakerToggleAsksStatusAndConnectsA2dpOnTheBluetoothSelector() throws Exception {
        // The selector is set before the app starts. The failure test below leaves it unset and
        // expects the opposite result.
        speaker(13, 0).selector = 5;
        startApp();
        tap(AppRunner.SPEAKER_NAME);
        settle(3000);
        tap(activity.getString(R.string.ms_1_9_youtube));
        click(R.id.toggleButtonSpeaker);
        // click already waits two seconds; three more give the A2DP connection time before the
        // toggle and the link are read.
        settle(3000);
        assertTrue(speaker.isA2dpConnected());
        assertTrue(((ToggleButton) activity.findViewById(R.id.toggleButtonSpeaker)).isChecked());
    }

    @Test
    public void speakerToggleShowsTheFailureDialogOffTheBluetoothSelector() throws Exception {
        connect(13);
        settle(3000);
        tap(activity.getString(R.string.ms_1_9_youtube));
        click(R.id.toggleButtonSpeaker);
        assertTrue(texts().toString(), shows(activity.getString(R.string.ms_6_1_connect_a2dp_fail)));
        assertFalse(speaker.isA2dpConnected());
    }
}
