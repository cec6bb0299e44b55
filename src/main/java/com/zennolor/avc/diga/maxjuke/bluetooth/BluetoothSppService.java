/*
 * Runs a Bluetooth serial-port (RFCOMM) link on two worker threads and reports to a Handler.
 * connect cancels any previous threads and starts a ConnectThread; when its blocking connect
 * succeeds it hands the socket to connected, which starts a ConnectedThread that reads bytes,
 * reassembles them into framed packets and posts each one. State and thread fields are guarded by
 * this object's monitor, and every callback from a worker first checks that it is still the
 * current thread, so results from a cancelled attempt are dropped. write sends only while
 * connected.
 */
package com.zennolor.avc.diga.maxjuke.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * BluetoothのSerialPort(RFCOMM)を使った通信を扱います<br>
 * <br>
 * Handlerへの通知<br>
 * what=1 状態変化 arg1: 0 -> 未接続, 1 -> 接続中, 2 -> 接続済み<br>
 * what=2 受信 obj: 1パケット分のbyte[](先頭が0xAA), arg1: byte数<br>
 * <br>
 * パケット: 0xAA, コマンドID, データ長(2byte, ビッグエンディアン), データ, チェックサム<br>
 */
public class BluetoothSppService {

    private static final boolean DEBUG = false;

    private static final String TAG = BluetoothSppService.class.getSimpleName();

    /**
     * Serial Port ProfileのUUID
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * These values go out unchanged as arg1 of the state messages.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_READ = 2;

    /**
     * Compared against each byte masked with 0xFF, since Java bytes are signed and 0xAA would
     * otherwise read as -86.
     */
    private static final int START_OF_PACKET = 0xAA;
    /**
     * 0xAA, コマンドID, データ長(2byte)
     */
    private static final int HEADER_SIZE = 4;

    private final Handler mHandler;

    /**
     * Changed only through setState under the monitor, so every change is also posted to the
     * Handler.
     */
    private int mState = STATE_NONE;

    private ConnectThread mConnectThread;

    private ConnectedThread mConnectedThread;

    public BluetoothSppService(Context context, Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        // Posted while the monitor is held, so messages reach the Handler in the order the state
        // changed; arg2 is unused.
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * 接続を開始します(接続中・接続済みの通信は閉じます)
     */
    public synchronized void connect(BluetoothDevice device) {
        // Closing the old sockets makes any blocked connect or read in the old threads fail; their
        // later callbacks find they are no longer current and do nothing.
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // connect holds the monitor, so even if the new thread finishes at once, its synchronized
        // connected or connectionFailed call waits, and CONNECTING is always posted before
        // CONNECTED or NONE.
        setState(STATE_CONNECTING);
    }

    /**
     * 通信を停止します
     */
    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * 接続済みの場合に送信します<br>
     * 複数のスレッドから呼び出せます<br>
     */
    public void write(byte[] out) {
        ConnectedThread connectedThread;
        // Only the state check and the reference copy are locked; the blocking write runs outside
        // so sends do not hold up connect or stop. If stop runs in between, the write hits a
        // closed socket and is only logged.
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            connectedThread = mConnectedThread;
        }
        connectedThread.write(out);
    }

    /**
     * Called only from the synchronized connect and stop, so the fields are read and cleared under
     * the monitor.
     */
    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private synchronized void connected(ConnectThread thread, BluetoothSocket socket,
                                        InputStream inStream, OutputStream outStream) {
        // 接続中にconnect()・stop()された場合は破棄
        if (mConnectThread != thread) {
            closeSocket(socket);
            return;
        }
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket, inStream, outStream);
        mConnectedThread.start();
        setState(STATE_CONNECTED);
    }

    private synchronized void connectionFailed(ConnectThread thread) {
        // A superseded attempt reports nothing, so a stale failure cannot overwrite the state of a
        // newer connection.
        if (mConnectThread != thread) {
            return;
        }
        mConnectThread = null;
        setState(STATE_NONE);
    }

    private synchronized void connectionLost(ConnectedThread thread) {
        if (mConnectedThread != thread) {
            return;
        }
        mConnectedThread = null;
        setState(STATE_NONE);
    }

    private static void closeSocket(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            MyLog.w(DEBUG, TAG, "close", e);
        }
    }

    /**
     * ソケットを作って接続します
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        /**
         * Published as soon as it is created, so cancel on another thread can close it and break a
         * blocking connect().
         */
        private volatile BluetoothSocket mmSocket;
        private volatile boolean mmCanceled;

        ConnectThread(BluetoothDevice device) {
            mmDevice = device;
        }

        @Override
        public void run() {
            BluetoothSocket socket = null;
            InputStream inStream;
            OutputStream outStream;
            try {
                socket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mmSocket = socket;
                // Covers a cancel that ran before mmSocket was set: cancel found no socket to
                // close, so the flag is the only signal.
                if (mmCanceled) {
                    throw new IOException("canceled");
                }
                // Blocks until connected, or until cancel closes the socket and makes it throw.
                socket.connect();
                inStream = socket.getInputStream();
                outStream = socket.getOutputStream();
            } catch (IOException e) {
                MyLog.d(DEBUG, TAG, "connect failed: " + e);
                if (socket != null) {
                    closeSocket(socket);
                }
                connectionFailed(this);
                return;
            }
            // Runs on this worker thread; connected re-checks under the monitor that this attempt
            // is still current.
            connected(this, socket, inStream, outStream);
        }

        void cancel() {
            mmCanceled = true;
            BluetoothSocket socket = mmSocket;
            if (socket != null) {
                closeSocket(socket);
            }
        }
    }

    /**
     * 接続済みのソケットで受信し、1パケットずつHandlerに渡します
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        /**
         * 受信済みでHandlerに渡していないデータ
         */
        private byte[] mmPacket = new byte[1024];
        /**
         * Count of valid bytes at the start of mmPacket; the rest of the array is spare capacity.
         */
        private int mmPacketSize = 0;

        ConnectedThread(BluetoothSocket socket, InputStream inStream, OutputStream outStream) {
            mmSocket = socket;
            mmInStream = inStream;
            mmOutStream = outStream;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    // Blocks until data arrives; cancel closes the socket, which makes this throw
                    // and ends the loop.
                    int bytes = mmInStream.read(buffer);
                    // -1 means the stream ended; both that and an IOException end in
                    // connectionLost.
                    if (bytes < 0) {
                        break;
                    }
                    append(buffer, bytes);
                    sendPackets();
                }
            } catch (IOException e) {
                MyLog.d(DEBUG, TAG, "disconnected: " + e);
            }
            connectionLost(this);
        }

        private void append(byte[] buffer, int bytes) {
            if (mmPacketSize + bytes > mmPacket.length) {
                // Grows to at least double, or exactly what is needed when that is more; for
                // example 1000 buffered plus 1024 read needs 2024, so 1024 grows to 2048.
                mmPacket = Arrays.copyOf(mmPacket, Math.max(mmPacket.length * 2, mmPacketSize + bytes));
            }
            System.arraycopy(buffer, 0, mmPacket, mmPacketSize, bytes);
            mmPacketSize += bytes;
        }

        /**
         * そろったパケットをHandlerに渡します<br>
         * パケットの先頭(0xAA)でないデータは読み捨てます<br>
         */
        private void sendPackets() {
            // Loops so that several packets arriving in one read are all posted.
            while (mmPacketSize > 0) {
                int start = 0;
                // When no 0xAA is present, start reaches mmPacketSize and remove drops everything
                // buffered.
                while (start < mmPacketSize && (mmPacket[start] & 0xFF) != START_OF_PACKET) {
                    start++;
                }
                remove(start);
                // A partial header stays buffered until more bytes arrive.
                if (mmPacketSize < HEADER_SIZE) {
                    return;
                }
                // Example: after a leading 01 is dropped, AA 10 00 02 11 22 CC gives length 2 and
                // packetSize 4 + 2 + 1 = 7, the 1 being the checksum byte; the largest length
                // 0xFFFF needs 65540 bytes.
                int length = ((mmPacket[2] & 0xFF) << 8) | (mmPacket[3] & 0xFF);
                int packetSize = HEADER_SIZE + length + 1;
                // An incomplete packet stays buffered; the checksum is not verified here but left
                // to whoever handles the message.
                if (mmPacketSize < packetSize) {
                    return;
                }
                // A separate copy, since mmPacket is shifted and reused right after.
                byte[] packet = Arrays.copyOf(mmPacket, packetSize);
                remove(packetSize);
                mHandler.obtainMessage(MESSAGE_READ, packetSize, -1, packet).sendToTarget();
            }
        }

        private void remove(int bytes) {
            // Requires bytes <= mmPacketSize; shifting the rest to index 0 keeps the next packet
            // starting at 0.
            System.arraycopy(mmPacket, bytes, mmPacket, 0, mmPacketSize - bytes);
            mmPacketSize -= bytes;
        }

        /**
         * Synchronized so writes from several threads do not interleave their bytes; a failure is
         * only logged, and the read loop is what ends the link.
         */
        synchronized void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
            } catch (IOException e) {
                MyLog.w(DEBUG, TAG, "write", e);
            }
        }

        void cancel() {
            // Closing the socket unblocks the read in run, which then calls connectionLost; since
            // the thread is no longer current by then, that call does nothing.
            closeSocket(mmSocket);
        }
    }
}
