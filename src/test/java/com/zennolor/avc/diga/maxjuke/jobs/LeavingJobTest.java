/*
 * Presses Back on the menu, confirms the exit prompt with OK, and checks three things: the
 * activity finishes, the music service is the next service stopped, and the SPP link taken from
 * the activity's Bluetooth service is no longer connected.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.MusicService;
import org.junit.Test;
import standin.AppTestBase;

public class LeavingJobTest extends AppTestBase {
    @Test
    public void backOnTheMenuAsksToExitAndOkFinishesStopsMusicAndDropsTheLink() throws Exception {
        connect(13);
        settle(3000);
        MaxBluetoothManagerService link = activity.getBluetoothManagerService();
        assertTrue(link.isConnectedSpp());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(500);
        assertTrue(texts().toString(), shows(activity.getString(R.string.ms_6_1_exit_application)));
        tap(activity.getString(R.string.ms_3_5_ok));
        assertTrue(activity.isFinishing());
        // The lifecycle is driven to destroy by hand, and the stopped-service and link checks that
        // follow depend on those callbacks having run.
        controller.pause().stop().destroy();
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(MusicService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(link.isConnectedSpp());
    }
}
