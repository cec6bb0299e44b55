/*
 * Part of the speaker stand-in (test scope): a Robolectric shadow of BluetoothDevice that hands
 * every RFCOMM socket the app opens to the stand-in speaker with that address, and bonds on
 * createBond as a real pairing would.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowSpeakerDevice extends ShadowBluetoothDevice {
    @RealObject private BluetoothDevice realDevice;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // A socket of its own for each link (the plain shadow hands out one for all).
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        SpeakerStandIn speaker = SpeakerStandIn.find(realDevice.getAddress());
        if (speaker != null) {
            speaker.accept(socket, uuid);
        }
        return socket;
    }

    @Implementation
    @Override
    protected boolean createBond() {
        SpeakerStandIn speaker = SpeakerStandIn.find(realDevice.getAddress());
        if (speaker == null) {
            return false;
        }
        // The bond is finished before this returns, unlike Android, where createBond returns at
        // once and pairing ends later.
        speaker.bond();
        return true;
    }
}
