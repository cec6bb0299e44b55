/*
 * Runs the app's SPP path end to end under Robolectric: grants Bluetooth permissions, bonds a
 * speaker at MAC, connects through MaxBluetoothManagerService, then reads what the app wrote and
 * writes a reply on the shadow RFCOMM socket. Service callbacks arrive asynchronously, so each
 * check goes through waitFor, which idles the main looper while it polls. The reply is fed in two
 * writes to prove the listener gets only whole frames. ListenerAdapter supplies empty callbacks,
 * so the test overrides only onFinishConnectSpp.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The SPP link as the app drives it: connectSpp on the service, a GetDeviceStatus request out, a
 * reply from the speaker in.
 */
@RunWith(RobolectricTestRunner.class)
public class SppConnectTest {

    private static final String MAC = "00:11:22:33:44:55";

    @Test
    public void connectSppReachesConnectedAndDeliversWholeFrame() throws Exception {
        // Grants both the older and the newer Bluetooth permissions, so the test does not depend
        // on which set the emulated SDK level checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice speaker = adapter.getRemoteDevice(MAC);
        shadowOf(adapter).setBondedDevices(Collections.singleton(speaker));

        ServiceController<MaxBluetoothManagerService> controller =
                Robolectric.buildService(MaxBluetoothManagerService.class).create();
        MaxBluetoothManagerService service = controller.get();
        // Collects every connect callback rather than only the last one, so the later assertion
        // against singletonList(true) also catches a second or failed report.
        final List<Boolean> connectResults = new ArrayList<>();
        service.setListener(new ListenerAdapter() {
            @Override
            public void onFinishConnectSpp(boolean isSuccess) {
                connectResults.add(isSuccess);
            }
        });
        final List<byte[]> replies = new ArrayList<>();
        service.setMaxSppProtocolDeviceStatusListener(replies::add);

        service.connectSpp(MAC);
        // The result is delivered asynchronously; waitFor idles the main looper on each pass, so a
        // callback posted there can run before the list is checked.
        waitFor(() -> !connectResults.isEmpty());
        assertEquals(Collections.singletonList(true), connectResults);
        assertTrue(service.isConnectedSpp());

        // Robolectric hands out one RFCOMM socket: the one the app connected.
        BluetoothSocket socket = speaker.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The sink yields what the app wrote to the socket, and the feeder supplies what the app
        // reads from it.
        InputStream fromApp = shadowOf(socket).getOutputStreamSink();
        OutputStream toApp = shadowOf(socket).getInputStreamFeeder();

        service.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_GetDeviceStatus, null);
        // Waits until the whole request can be read, so the single read below returns all 5 bytes
        // instead of a partial chunk.
        waitFor(() -> available(fromApp) >= 5);
        byte[] request = new byte[5];
        assertEquals(5, fromApp.read(request));
        // The exact frame the service writes for a GetDeviceStatus request with a null payload.
        assertArrayEquals(new byte[] {(byte) 0xAA, 0x01, 0x00, 0x00, 0x55}, request);

        // A reply split over two writes reaches the listener once, whole.
        byte[] reply = {(byte) 0xAA, (byte) 0x81, 0x00, 0x02, 0x01, 0x02, (byte) 0xD0};
        toApp.write(reply, 0, 3);
        toApp.flush();
        // The sleep gives the service's reading side time to take the first 3 bytes; the listener
        // must still be empty, which shows an incomplete frame is held back rather than delivered.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(replies.isEmpty());
        toApp.write(reply, 3, reply.length - 3);
        toApp.flush();
        // Once the last 4 bytes arrive, one delivery of all 7 bytes is expected, not two
        // fragments.
        waitFor(() -> !replies.isEmpty());
        assertEquals(1, replies.size());
        assertArrayEquals(reply, replies.get(0));

        // Disconnects before the feeder is closed and the service destroyed, so isConnectedSpp
        // reflects disconnectSpp itself.
        service.disconnectSpp();
        assertFalse(service.isConnectedSpp());
        toApp.close();
        controller.destroy();
    }

    /**
     * Wraps available() so a socket error fails the test as an AssertionError; BooleanSupplier
     * lambdas cannot throw checked exceptions.
     */
    private static int available(InputStream in) {
        try {
            return in.available();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Polls for up to 5 seconds, checking every 10 ms, and fails with "timed out" after that; a
     * condition that turns true after 30 ms passes within about four passes.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Empty implementations of every BluetoothManagerListener callback, so the anonymous listener
     * overrides only the one it records.
     */
    private static class ListenerAdapter
            implements BluetoothManagerService.BluetoothManagerListener {
        @Override
        public void onEnableStateChanged(boolean isEnabled) {
        }

        @Override
        public void onBondStateChanged(boolean isBonded, BluetoothDevice device) {
        }

        @Override
        public void onFinishConnect(boolean isSuccess) {
        }

        @Override
        public void onFinishConnectSpp(boolean isSuccess) {
        }

        @Override
        public void onGetStateA2dp(BluetoothInfoData[] data, String connectMAC,
                                   String disconnectMAC) {
        }

        @Override
        public void onGetStateSpp(int state) {
        }
    }
}
