/*
 * Stand-in for an NFC touch tag (test scope), a device that can't be had here: a FeliCa tag
 * (NFC Forum Type 3) with a memory of 16-byte blocks. It answers the FeliCa commands that the app
 * sends through android.nfc's NfcF.transceive (ShadowFelicaTag hands them over): Read Without
 * Encryption (0x06) from its memory and Write Without Encryption (0x08) into it, for its own IDm.
 * speakerTag() lays out a speaker's touch tag: the attribute block, an NDEF message of the
 * Bluetooth pairing (out-of-band) record with the speaker's address and name and the maker's URI
 * record, and after it the block with the speaker category. touch() does the phone's part of a
 * touch: the NFC service hands the tag to the foreground dispatch's PendingIntent.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

public class FelicaTagStandIn {
    private static final Map<String, FelicaTagStandIn> TAGS = new HashMap<>();
    private static final String OOB_TYPE = "application/vnd.bluetooth.ep.oob";

    public final byte[] idm;
    /** Number of blocks; others are out of range. */
    public final int size;
    private final Map<Integer, byte[]> blocks = new HashMap<>();
    private final String mimeType;

    public FelicaTagStandIn(byte[] idm, int size, String mimeType) {
        this.idm = idm.clone();
        this.size = size;
        this.mimeType = mimeType;
        synchronized (TAGS) {
            TAGS.put(Arrays.toString(idm), this);
        }
    }

    /** A speaker's touch tag for the speaker at {@code address} named {@code name}. */
    public static FelicaTagStandIn speakerTag(String address, String name, String makerUri) {
        FelicaTagStandIn tag = new FelicaTagStandIn(SpeakerStandIn.bytes(1, 2, 3, 4, 5, 6, 7, 8), 0x500, OOB_TYPE);
        ByteArrayOutputStream oob = new ByteArrayOutputStream();
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        int oobLength = 2 + 6 + 2 + nameBytes.length;
        oob.write(oobLength & 0xFF);
        oob.write(oobLength >> 8);
        String[] parts = address.split(":");
        for (int i = parts.length - 1; i >= 0; i--) {
            oob.write(Integer.parseInt(parts[i], 16));
        }
        oob.write(nameBytes.length + 1);
        oob.write(0x09);
        oob.write(nameBytes, 0, nameBytes.length);
        byte[] uri = makerUri.getBytes(StandardCharsets.UTF_8);
        byte[] uriPayload = new byte[uri.length + 1];
        uriPayload[0] = 0x01;
        System.arraycopy(uri, 0, uriPayload, 1, uri.length);
        byte[] message = SpeakerStandIn.concat(
                record(0x92, OOB_TYPE.getBytes(StandardCharsets.US_ASCII), oob.toByteArray()),
                record(0x51, new byte[] {'U'}, uriPayload));
        int ndefBlocks = (message.length + 15) / 16;
        byte[] attribute = SpeakerStandIn.bytes(0x10, 4, 1, ndefBlocks >> 8, ndefBlocks, 0, 0, 0, 0, 0, 1,
                0, message.length >> 8, message.length);
        // Bytes 14 and 15 stay zero, while NFC Forum Type 3 puts the sum of bytes 0 to 13 there,
        // so a reader that checks it refuses this attribute block.
        tag.write(0, Arrays.copyOf(attribute, 16));
        tag.write(16, message);
        byte[] category = new byte[64];
        byte[] id = "SC-0001".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(id, 0, category, 16, id.length);
        category[48] = 0x0C;
        tag.write((ndefBlocks + 1) * 16, category);
        return tag;
    }

    /** A short NDEF record: header, type length, payload length, type, payload. */
    private static byte[] record(int header, byte[] type, byte[] payload) {
        return SpeakerStandIn.concat(SpeakerStandIn.bytes(header, type.length, payload.length), type, payload);
    }

    /** The bytes at byte address {@code address}, as read from its blocks. */
    public byte[] read(int address, int length) {
        byte[] r = new byte[length];
        for (int i = 0; i < length; i++) {
            r[i] = block((address + i) / 16)[(address + i) % 16];
        }
        return r;
    }

    private void write(int address, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            block((address + i) / 16)[(address + i) % 16] = data[i];
        }
    }

    private synchronized byte[] block(int n) {
        return blocks.computeIfAbsent(n, k -> new byte[16]);
    }

    static FelicaTagStandIn find(byte[] idm) {
        synchronized (TAGS) {
            return TAGS.get(Arrays.toString(idm));
        }
    }

    /** Forgets every stand-in tag (between tests). */
    public static void reset() {
        synchronized (TAGS) {
            TAGS.clear();
        }
    }

    /** The tag as android.nfc shows it: its IDm, the NfcF technology and the FeliCa system code. */
    public Tag tag() {
        Bundle nfcF = new Bundle();
        nfcF.putByteArray(NfcF.EXTRA_SC, SpeakerStandIn.bytes(0x12, 0xFC));
        nfcF.putByteArray(NfcF.EXTRA_PMM, new byte[8]);
        int tech = ReflectionHelpers.getStaticField(TagTechnology.class, "NFC_F");
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ReflectionHelpers.ClassParameter.from(byte[].class, idm),
                ReflectionHelpers.ClassParameter.from(int[].class, new int[] {tech}),
                ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[] {nfcF}),
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
    }

    /** Answers one FeliCa command frame (length, code, IDm, ...). */
    byte[] transceive(byte[] cmd) throws IOException {
        if (cmd.length < 10 || (cmd[0] & 0xFF) != cmd.length
                || !Arrays.equals(idm, Arrays.copyOfRange(cmd, 2, 10))) {
            throw new IOException("Tag was lost.");
        }
        int code = cmd[1] & 0xFF;
        if (code != 0x06 && code != 0x08) {
            throw new IOException("Tag was lost.");
        }
        // The service codes are skipped: every service reaches the same memory, and the Nbr and
        // Nbw limits of the attribute block are not enforced on the block count.
        int services = cmd[10] & 0xFF;
        int at = 11 + services * 2;
        int count = cmd[at++] & 0xFF;
        int[] list = new int[count];
        for (int i = 0; i < count; i++) {
            if ((cmd[at] & 0x80) != 0) {
                list[i] = cmd[at + 1] & 0xFF;
                at += 2;
            } else {
                list[i] = (cmd[at + 1] & 0xFF) | ((cmd[at + 2] & 0xFF) << 8);
                at += 3;
            }
        }
        for (int b : list) {
            if (b >= size) {
                return answer(code + 1, 0x01, 0xA8, new byte[0]);
            }
        }
        if (code == 0x06) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(count);
            for (int b : list) {
                data.write(block(b), 0, 16);
            }
            return answer(0x07, 0, 0, data.toByteArray());
        }
        for (int b : list) {
            System.arraycopy(cmd, at, block(b), 0, 16);
            at += 16;
        }
        return answer(0x09, 0, 0, new byte[0]);
    }

    private byte[] answer(int code, int status1, int status2, byte[] data) {
        byte[] r = SpeakerStandIn.concat(SpeakerStandIn.bytes(0, code), idm,
                SpeakerStandIn.bytes(status1, status2), data);
        r[0] = (byte) r.length;
        return r;
    }

    /** The phone with its NFC switched on (before the app starts). */
    public static void switchOnNfc() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()));
        adapter.setEnabled(true);
    }

    /**
     * Holds the tag to the phone while {@code foreground} is shown: the NFC service sends the tag
     * to the PendingIntent of the foreground dispatch, as NDEF_DISCOVERED with the first record's
     * type, or as TECH_DISCOVERED if it has no pairing record. Returns the activity intent it
     * started.
     */
    public Intent touch(Activity foreground) throws PendingIntent.CanceledException {
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(foreground));
        if (adapter.getEnabledActivity() != foreground) {
            return null;
        }
        Intent fillIn = new Intent(mimeType != null ? NfcAdapter.ACTION_NDEF_DISCOVERED
                : NfcAdapter.ACTION_TECH_DISCOVERED);
        if (mimeType != null) {
            fillIn.setType(mimeType);
        }
        fillIn.putExtra(NfcAdapter.EXTRA_TAG, tag());
        fillIn.putExtra(NfcAdapter.EXTRA_ID, idm);
        // The tag is sent whatever filters and tech lists foreground dispatch was enabled with,
        // and without EXTRA_NDEF_MESSAGES, which Android adds to NDEF_DISCOVERED.
        adapter.getIntent().send(foreground, 0, fillIn);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
