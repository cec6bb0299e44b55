package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothDevice;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothFtpApi;
import com.zennolor.avc.diga.maxjuke.bluetooth.ftp.BluetoothShare;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import standin.AppRunner;
import standin.AppTestBase;
import standin.PhoneMedia;

/** The app's file transfer (MaxBluetoothFtpApi over BluetoothFtpService) into the speaker's memory. */
public class FtpTransferTest extends AppTestBase {
    private final List<Long> progress = Collections.synchronizedList(new ArrayList<Long>());
    private volatile String finished;

    @Test
    public void pushesTwoPhoneSongsIntoTheNextFolderWithProgress() throws Exception {
        speaker(13, 0);
        AppRunner.bindServices();
        PhoneMedia.install();
        byte[] a = song(40000, 1);
        byte[] b = song(60000, 2);
        long idA = PhoneMedia.add("Song A", "Artist A", "Album A", "audio/mpeg", a);
        long idB = PhoneMedia.add("Song B", "Artist B", "Album B", "audio/mpeg", b);
        Map<String, byte[]> first = new LinkedHashMap<>();
        first.put("old.mp3", new byte[10]);
        speaker.files.put("BT_DT001", first);

        Context context = RuntimeEnvironment.getApplication();
        MaxBluetoothFtpApi api = new MaxBluetoothFtpApi(context);
        api.initialize(new MaxBluetoothDevice(0, speaker.name, speaker.address), observer);
        api.pushContents(new ArrayList<>(Arrays.asList(idA, idB)));
        for (int i = 0; i < 100 && finished == null; i++) {
            settle(100);
        }

        assertEquals("0 [" + idA + ", " + idB + "]", finished);
        // one folder exists, so the songs go into it
        assertArrayEquals(a, speaker.files.get("BT_DT001").get("Song A.mp3"));
        assertArrayEquals(b, speaker.files.get("BT_DT001").get("Song B.mp3"));
        // progress counted the first song's bytes, then all the bytes sent; each finished row was hidden
        assertTrue(progress.toString(), progress.contains(40000L));
        assertEquals(Long.valueOf(100000), progress.get(progress.size() - 1));
        try (Cursor c = context.getContentResolver().query(BluetoothShare.CONTENT_URI, null, null, null, "_id")) {
            assertEquals(2, c.getCount());
            while (c.moveToNext()) {
                assertEquals(BluetoothShare.VISIBILITY_HIDDEN, c.getInt(c.getColumnIndex(BluetoothShare.VISIBILITY)));
                assertEquals(c.getLong(c.getColumnIndex(BluetoothShare.TOTAL_BYTES)),
                        c.getLong(c.getColumnIndex(BluetoothShare.CURRENT_BYTES)));
            }
        }
        api.endProcess();
        settle(200);
    }

    private final MaxBluetoothFtpApi.MaxBluetoothFtpApiObserver observer =
            new MaxBluetoothFtpApi.MaxBluetoothFtpApiObserver() {
        @Override
        public void initializeFinished(int result) {
        }

        @Override
        public void endProcessFinished(int result) {
        }

        @Override
        public void pushContentsFinished(int result, ArrayList<Long> sent) {
            finished = result + " " + sent;
        }

        @Override
        public void cancelFinished(int result) {
        }

        @Override
        public void onProgressUpdate(long sentBytes) {
            progress.add(sentBytes);
        }
    };

    private static byte[] song(int size, int seed) {
        byte[] r = new byte[size];
        for (int i = 0; i < size; i++) {
            r[i] = (byte) (i * seed + seed);
        }
        return r;
    }
}
