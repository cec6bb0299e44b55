/*
 * Part of the speaker stand-in (test scope): a Robolectric shadow of the phone's Bluetooth adapter
 * whose profile services stay up when an app closes its proxy, as the system's do. Robolectric's
 * own adapter forgets the profile on closeProfileProxy, so a proxy asked for again (as the app
 * does when Bluetooth comes on) would never arrive.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowPhoneBluetoothAdapter extends ShadowBluetoothAdapter {
    @Implementation
    @Override
    protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
        // The app's client is released; the profile service and its other clients stay.
    }
}
