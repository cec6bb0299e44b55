/*
 * Part of the speaker stand-in (test scope): a Robolectric shadow of the A2DP profile proxy that
 * lets the phone connect and drop Bluetooth audio to a stand-in speaker, as the speaker accepts a
 * bonded phone's audio link.
 */
package standin;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothA2dp;

@Implements(BluetoothA2dp.class)
public class ShadowSpeakerA2dp extends ShadowBluetoothA2dp {
    @Implementation
    protected boolean connect(BluetoothDevice device) {
        if (SpeakerStandIn.find(device.getAddress()) == null
                || device.getBondState() != BluetoothDevice.BOND_BONDED) {
            return false;
        }
        addDevice(device, BluetoothProfile.STATE_CONNECTED);
        return true;
    }

    @Implementation
    protected boolean disconnect(BluetoothDevice device) {
        removeDevice(device);
        return true;
    }
}
