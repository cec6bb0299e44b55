/*
 * Part of the speaker stand-in (test scope): reads the app's bytes from a Robolectric socket pipe.
 * A pipe counts its writer thread as gone when that thread ends; the app writes from short-lived
 * threads, so a "broken" pipe is read again until the app closes its end.
 */
package standin;

import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.io.InputStream;

final class PipeReader {
    private PipeReader() {
    }

    static int read(InputStream in, BluetoothSocket socket) throws IOException {
        while (true) {
            try {
                // A pipe wakes its reader only on flush or after a second; the app doesn't flush,
                // so look for bytes every millisecond first, as a radio link delivers them.
                for (int waited = 0; in.available() == 0 && waited < 1000; waited++) {
                    // and wake a writer that waits for room, as the pipe's own read would
                    synchronized (in) {
                        in.notifyAll();
                    }
                    Thread.sleep(1);
                }
                return in.read();
            } catch (InterruptedException e) {
                throw new IOException("interrupted", e);
            } catch (IOException e) {
                String m = String.valueOf(e.getMessage());
                if (!(m.contains("Write end dead") || m.contains("Pipe broken"))) {
                    throw e;
                }
            }
        }
    }

    static void readFully(InputStream in, BluetoothSocket socket, byte[] b, int off, int len) throws IOException {
        for (int i = 0; i < len; i++) {
            int v = read(in, socket);
            if (v < 0) {
                throw new IOException("closed");
            }
            b[off + i] = (byte) v;
        }
    }
}
