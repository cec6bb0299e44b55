package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import com.zennolor.avc.diga.maxjuke.nfc.SmartGemini;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import standin.AppRunner;
import standin.AppTestBase;
import standin.FelicaTagStandIn;
import standin.ShadowFelicaTag;
import standin.ShadowPhoneBluetoothAdapter;
import standin.SpeakerStandIn;

@Config(shadows = {ShadowFelicaTag.class, ShadowPhoneBluetoothAdapter.class})
public class NfcTouchJobTest extends AppTestBase {
    /** What the app writes into block 1024 of the tag on each touch. */
    private static final byte[] TUNNEL_MODE = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
            0x09, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16};

    @After
    public void forgetTags() {
        // Tag and NFC state is static in FelicaTagStandIn, so it is cleared after every test.
        FelicaTagStandIn.reset();
    }

    @Test
    public void touchingTheSpeakersTagPairsAndConnectsItAndTouchingAgainDisconnects() throws Exception {
        FelicaTagStandIn tag = start(true);

        finish(touch(tag));
        assertEquals(BluetoothDevice.BOND_BONDED, speaker.device.getBondState());
        assertTrue(speaker.isA2dpConnected());
        assertEquals("Connected.", ShadowToast.getTextOfLatestToast());
        // The same write happens on each touch; only the first is checked.
        assertArrayEquals(TUNNEL_MODE, tag.read(0x4000, 16));

        finish(touch(tag));
        assertFalse(speaker.isA2dpConnected());
        assertEquals("Disconnected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withBluetoothOffTheTouchAsksToSwitchItOnThenConnects() throws Exception {
        FelicaTagStandIn tag = start(false);

        ActivityController<SmartGemini> touch = touch(tag);
        Intent ask = null;
        // Polls up to 50 × 100 ms, draining every started activity on each pass and keeping the
        // Bluetooth enable request.
        for (int i = 0; i < 50 && ask == null; i++) {
            settle(100);
            for (Intent r = shadowOf(activity.getApplication()).getNextStartedActivity(); r != null;
                    r = shadowOf(activity.getApplication()).getNextStartedActivity()) {
                if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(r.getAction())) {
                    ask = r;
                }
            }
        }
        assertNotNull(ask);
        // The user allows it in the system's dialog: Bluetooth comes on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(touch.get()).receiveResult(ask, Activity.RESULT_OK, null);
        finish(touch);
        assertTrue(speaker.isA2dpConnected());
        assertEquals("Connected.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTagWithoutThePairingRecordsIsRefused() throws Exception {
        start(true);
        // A tag with an ID of its own and no pairing data; the touch must leave the speaker
        // unbonded and unconnected.
        FelicaTagStandIn blank = new FelicaTagStandIn(new byte[] {9, 9, 9, 9, 9, 9, 9, 9}, 0x500, null);

        finish(touch(blank));
        assertEquals("This NFC tag is not a supported speaker.", ShadowToast.getTextOfLatestToast());
        assertEquals(BluetoothDevice.BOND_NONE, speaker.device.getBondState());
        assertFalse(speaker.isA2dpConnected());
    }

    /** A phone with NFC on, an unpaired speaker and its touch tag; the app is started. */
    private FelicaTagStandIn start(boolean bluetoothOn) throws InterruptedException {
        FelicaTagStandIn.switchOnNfc();
        speaker = new SpeakerStandIn(AppRunner.SPEAKER_NAME, AppRunner.SPEAKER_ADDRESS, 13, 0);
        startApp();
        // The adapter state is set after startApp, so the touch meets Bluetooth in the state the
        // test asked for.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        // The tag carries the speaker's address and name, plus a static field of SmartGemini read
        // by reflection, so it holds the value the app compares with.
        return FelicaTagStandIn.speakerTag(speaker.address, speaker.name,
                ReflectionHelpers.getStaticField(SmartGemini.class, "SCHEME_PANA_POSTER_1"));
    }

    /** Holds the tag to the phone while the app is shown: the touch screen opens over it. */
    private ActivityController<SmartGemini> touch(FelicaTagStandIn tag) throws Exception {
        // A null intent means the app had not registered to receive the tag while in front.
        Intent started = tag.touch(activity);
        assertNotNull("no foreground dispatch", started);
        // The main activity is paused because the touch activity now opens over it.
        controller.pause();
        return Robolectric.buildActivity(SmartGemini.class, started).setup();
    }

    /** Lets the touch screen work until it finishes, then the app is shown again. */
    private void finish(ActivityController<SmartGemini> touch) throws InterruptedException {
        // Waits up to 150 × 100 ms, that is 15 s, for the touch activity to finish on its own.
        for (int i = 0; i < 150 && !touch.get().isFinishing(); i++) {
            settle(100);
        }
        assertTrue(touch.get().isFinishing());
        // The touch activity is torn down before the app resumes, so only one activity is active
        // afterwards.
        touch.pause().stop().destroy();
        controller.resume();
        settle(100);
    }
}
