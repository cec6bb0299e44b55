/*
 * Checks the connect flow from the device list. A bonded speaker gets the status requests and
 * opens its model's menu. An unbonded one found by discovery is bonded first. A refused region
 * drops the link and saves no address. A guest answer gives a reduced menu with a notice.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import android.preference.PreferenceManager;
import android.widget.ListView;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.MenuItemList;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import standin.AppRunner;
import standin.AppTestBase;
import standin.SpeakerStandIn;

public class ConnectJobTest extends AppTestBase {
    @Test
    public void tappingTheSpeakerAsksItsStatusAndOpensItsModelsMenu() throws Exception {
        // connect(13) brings up a model-13 speaker; the settle covers the request and reply
        // exchange before the checks.
        connect(13);
        settle(3000);
        // Both command codes must have reached the speaker before its menu appears.
        assertTrue(speaker.received(0x01));
        assertTrue(speaker.received(0x0D));
        assertTrue(texts().toString(), shows("DJ Illumination"));
        // A successful connect stores the speaker's address under "last_device_address".
        assertEquals(AppRunner.SPEAKER_ADDRESS, PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("last_device_address", null));
    }

    @Test
    public void anUnbondedSpeakerFoundByDiscoveryIsBondedThenConnected() throws Exception {
        // Built directly rather than through speaker(), so the app learns of it only from the
        // discovery broadcast below.
        SpeakerStandIn unbonded = new SpeakerStandIn(AppRunner.SPEAKER_NAME, AppRunner.SPEAKER_ADDRESS, 13, 0);
        startApp();
        // A faked ACTION_FOUND broadcast makes the speaker appear under the available-device list.
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, unbonded.device);
        activity.sendBroadcast(found);
        settle(500);
        assertTrue(texts().toString(), shows(activity.getString(R.string.ms_1_1_available_device_list)));
        tap(AppRunner.SPEAKER_NAME);
        settle(3000);
        // Tapping an unbonded speaker must bond it before it receives the 0x0D request.
        assertEquals(BluetoothDevice.BOND_BONDED, unbonded.device.getBondState());
        assertTrue(unbonded.received(0x0D));
        assertTrue(texts().toString(), shows("DJ Illumination"));
    }

    @Test
    public void aSpeakerOfARefusedRegionShowsNotSupportedAndDropsTheLink() throws Exception {
        // The second argument, 16, gives the refused-region answer this test expects.
        speaker(13, 16);
        startApp();
        tap(AppRunner.SPEAKER_NAME);
        settle(3000);
        assertTrue(speaker.received(0x0D));
        assertTrue(texts().toString(), shows(activity.getString(R.string.ms_6_1_not_supported_region)));
        // After the refusal the SPP link is closed and no address is saved, so nothing is offered
        // for reconnecting.
        assertFalse(activity.getBluetoothManagerService().isConnectedSpp());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("last_device_address", null));
    }

    @Test
    public void aGuestAnswerGivesTheGuestMenuWithItsNotice() throws Exception {
        // deviceType 1 makes the speaker answer as a guest.
        speaker(13, 0).deviceType = 1;
        startApp();
        tap(AppRunner.SPEAKER_NAME);
        settle(3000);
        assertTrue(texts().toString(), shows(activity.getString(R.string.ms_6_1_guest_mode)));
        ListView list = activity.findViewById(R.id.listViewMenuList);
        List<Object> enabled = new ArrayList<>();
        // Keeps only the enabled rows, so greyed-out entries do not count toward the expected
        // menu.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().isEnabled(i)) {
                enabled.add(list.getAdapter().getItem(i));
            }
        }
        assertEquals(List.of(MenuItemList.MenuItem.JUKEBOX, MenuItemList.MenuItem.INFORMATION), enabled);
        // After the notice is dismissed, a disabled item still answers with the cannot-connect
        // message.
        tap(activity.getString(R.string.ms_3_5_ok));
        tap(activity.getString(R.string.ms_1_7_remote_control));
        assertTrue(texts().toString(), shows(activity.getString(R.string.ms_6_1_bluetooth_cannot_connect)));
    }
}
