/*
 * Stand-in for the speaker, a device that can't be had here (test scope, on Robolectric's
 * Bluetooth shadows). It is a bonded Bluetooth device with a model number and region set by its
 * user. When the app opens the RFCOMM serial link to it, it reads each request frame
 * (0xAA, id, payload length hi/lo, payload, checksum so that all bytes sum to 0), checks it and
 * answers from its own state, in the byte layouts the app's Ret* classes parse; the app's commands
 * change that state. A request it doesn't know gets no answer. A file-transfer (OBEX) link is
 * handed to ObexServer. A2DP and headset connections are kept in the profile proxies it installs.
 */
package standin;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowBluetoothSocket;

public class SpeakerStandIn {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Map<String, SpeakerStandIn> SPEAKERS = new HashMap<>();

    /** A track of the speaker's library. */
    public static class Track {
        public final String title, artist, album, genre;
        public Track(String title, String artist, String album, String genre) {
            this.title = title; this.artist = artist; this.album = album; this.genre = genre;
        }
    }

    /** A folder of the speaker's library. */
    public static class Folder {
        public final String name;
        public final List<Track> tracks = new ArrayList<>();
        public Folder(String name, Track... tracks) {
            this.name = name;
            Collections.addAll(this.tracks, tracks);
        }
    }

    public final String name;
    public final String address;
    public final BluetoothDevice device;

    // What its user sets.
    public volatile int model;
    public volatile int region;
    /** 0x8D answer: 0 host, 1 guest, 2 not in jukebox mode. */
    public volatile int deviceType = 0;
    public volatile int protocolVersion = 1;
    public final List<Folder> folders = new ArrayList<>();
    /** 0x12 answer: 0 ok, else the refusal code. */
    public volatile int selectorResult = 0;
    public volatile int customCommandResult = 0;
    /** 0x88 answer: 0 takes the block, 2 refuses it (busy). */
    public volatile int samplerResult = 0;
    public volatile long memorySize = 64L * 1024 * 1024;
    public volatile int ftpStartResult = 0;
    public volatile int ftpErrorResult = 0;

    // Its state, which the app's commands change.
    public volatile boolean power = true;
    public volatile int selector = 2;
    public volatile int mediaId = 1;
    public volatile int jukebox = 1;
    public volatile int playMode, playStatus, repeat, usb = 1;
    public volatile int playingFolder = -1, playingId = -1;
    public final List<Integer> reservations = Collections.synchronizedList(new ArrayList<Integer>());
    public volatile int volume = 20, preset, bass = 4, mid = 4, treble = 4, surround, dbass, beat;
    public volatile boolean mute;
    public final int[] karaoke = new int[8];
    public final int[] djEffect = new int[8];
    public volatile byte[] illumParam;
    public final List<byte[]> keys = Collections.synchronizedList(new ArrayList<byte[]>());
    public final Map<Integer, ByteArrayOutputStream> sampler = new HashMap<>();
    public volatile int batteryPercent = 80, batteryMode, batteryCharge, batteryError;
    public volatile boolean illumOn = true, musicSync = true;
    public volatile int illumPattern = 1;
    /** The colour key (0x76..0x7D) last chosen on the speaker's lights. */
    public volatile int illumColor;
    public volatile boolean autoPowerDown, btStandby;
    public volatile int auxLevel = 1, versionMsb = 1, versionLsb = 2;
    /** Files stored by file transfer: folder name to file names and bodies. */
    public final Map<String, Map<String, byte[]>> files = new HashMap<>();

    private volatile boolean latestConditionPush;
    /** Whether the app has switched its battery or unit-setting pushes on (0x29, 0x2B). */
    public volatile boolean batteryPush, unitSettingPush, illumPush;
    private final Set<Integer> requests = Collections.synchronizedSet(new HashSet<Integer>());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile OutputStream toApp;
    private volatile BluetoothSocket sppSocket;

    /** A speaker named {@code name} (the app lists names with a known prefix) at {@code address}. */
    public SpeakerStandIn(String name, String address, int model, int region) {
        this.name = name;
        this.address = address;
        this.model = model;
        this.region = region;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        // The services its SDP record lists: A2DP sink and the serial port.
        shadowDevice.setUuids(new android.os.ParcelUuid[] {
                android.os.ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB"), new android.os.ParcelUuid(SPP_UUID)});
        synchronized (SPEAKERS) {
            SPEAKERS.put(address, this);
        }
        installProfileProxies(adapter);
    }

    static SpeakerStandIn find(String address) {
        synchronized (SPEAKERS) {
            return SPEAKERS.get(address);
        }
    }

    /** Forgets every stand-in speaker (between tests). */
    public static void reset() {
        synchronized (SPEAKERS) {
            for (SpeakerStandIn s : SPEAKERS.values()) {
                s.writer.shutdownNow();
            }
            SPEAKERS.clear();
        }
    }

    /** Bonds it with the phone, as pairing does, and tells the app. */
    public void bond() {
        // Bonding completes at once and only the final BOND_BONDED change is broadcast, whereas on
        // Android pairing runs asynchronously and a BOND_BONDING broadcast comes first.
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setBondedDevices(bonded);
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** Whether the app has sent a request with this command id. */
    public boolean received(int id) {
        return requests.contains(id);
    }

    public boolean isSppConnected() {
        return toApp != null;
    }

    /** All the tracks of its library, in folder order: a track's music id is its index here. */
    public List<Track> allTracks() {
        List<Track> all = new ArrayList<>();
        synchronized (folders) {
            for (Folder f : folders) {
                all.addAll(f.tracks);
            }
        }
        return all;
    }

    public boolean isA2dpConnected() {
        BluetoothA2dp a2dp = (BluetoothA2dp) profile(BluetoothProfile.A2DP);
        return a2dp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED;
    }

    /** Connects or drops A2DP and the headset profile, as the speaker's own buttons would. */
    public void setAudioConnected(boolean connected) {
        int state = connected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        ShadowBluetoothA2dp a2dp = Shadow.extract(profile(BluetoothProfile.A2DP));
        ShadowBluetoothHeadset headset = Shadow.extract(profile(BluetoothProfile.HEADSET));
        if (connected) {
            a2dp.addDevice(device, state);
            headset.addDevice(device, state);
        } else {
            a2dp.removeDevice(device);
            headset.removeDevice(device);
        }
    }

    private static final Map<Integer, BluetoothProfile> PROXIES = new HashMap<>();

    private static void installProfileProxies(BluetoothAdapter adapter) {
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        for (int p : new int[] {BluetoothProfile.A2DP, BluetoothProfile.HEADSET}) {
            if (!shadowAdapter.hasActiveProfileProxy(p)) {
                BluetoothProfile proxy = p == BluetoothProfile.A2DP
                        ? Shadow.newInstanceOf(BluetoothA2dp.class) : Shadow.newInstanceOf(BluetoothHeadset.class);
                shadowAdapter.setProfileProxy(p, proxy);
                PROXIES.put(p, proxy);
            }
        }
    }

    private static BluetoothProfile profile(int p) {
        return PROXIES.get(p);
    }

    // ---- the links ----

    /** Takes the socket the app opened to it; serves it once the app has connected. */
    void accept(BluetoothSocket socket, UUID uuid) {
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        InputStream fromApp = shadow.getOutputStreamSink();
        OutputStream out = shadow.getInputStreamFeeder();
        if (SPP_UUID.equals(uuid)) {
            sppSocket = socket;
            Thread t = new Thread(() -> serveSpp(socket, fromApp, out), "speaker-spp");
            t.setDaemon(true);
            t.start();
        } else {
            Thread t = new Thread(() -> new ObexServer(this).serve(fromApp, out), "speaker-obex");
            t.setDaemon(true);
            t.start();
        }
    }

    /** Drops the serial link from the speaker's side. */
    public void dropSpp() throws IOException {
        OutputStream out = toApp;
        toApp = null;
        if (out != null) {
            out.close();
        }
    }

    private void serveSpp(BluetoothSocket socket, InputStream in, OutputStream out) {
        toApp = out;
        try {
            while (true) {
                int b = PipeReader.read(in, socket);
                if (b < 0) {
                    break;
                }
                if (b != 0xAA) {
                    continue;
                }
                int id = PipeReader.read(in, socket);
                int len = (PipeReader.read(in, socket) << 8) | PipeReader.read(in, socket);
                byte[] frame = new byte[len + 5];
                frame[0] = (byte) 0xAA;
                frame[1] = (byte) id;
                frame[2] = (byte) (len >> 8);
                frame[3] = (byte) len;
                for (int i = 4; i < frame.length; i++) {
                    int v = PipeReader.read(in, socket);
                    if (v < 0) {
                        return;
                    }
                    frame[i] = (byte) v;
                }
                int sum = 0;
                for (byte v : frame) {
                    sum += v;
                }
                if ((sum & 0xFF) != 0) {
                    continue;
                }
                byte[] payload = new byte[len];
                System.arraycopy(frame, 4, payload, 0, len);
                requests.add(id);
                handle(id, payload);
            }
        } catch (IOException e) {
            // the app closed the link
        } finally {
            if (toApp == out) {
                toApp = null;
            }
        }
    }

    /** Sends one frame to the app, from its single writer thread. */
    public void send(int id, byte[] payload) {
        OutputStream out = toApp;
        if (out == null) {
            return;
        }
        byte[] frame = new byte[payload.length + 5];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) id;
        frame[2] = (byte) (payload.length >> 8);
        frame[3] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) -sum;
        writer.execute(() -> {
            try {
                out.write(frame);
                out.flush();
                Thread.sleep(20);
            } catch (IOException | InterruptedException e) {
                // link gone
            }
        });
    }

    // ---- the commands ----

    private void handle(int id, byte[] p) {
        switch (id) {
            case 0x01:
                send(0x81, bytes(protocolVersion, model, region, selector, mediaId, jukebox,
                        hi(allTracks().size()), lo(allTracks().size()), hi(reservations.size()), lo(reservations.size()),
                        hi(playingId), lo(playingId)));
                break;
            case 0x0D:
                send(0x8D, bytes(deviceType));
                break;
            case 0x17:
                send(0x97, condition(39));
                break;
            case 0x20:
                latestConditionPush = true;
                send(0x9F, condition(40));
                break;
            case 0x21:
                latestConditionPush = false;
                send(0xA1, bytes(0));
                break;
            case 0x04:
                jukebox = p[1];
                send(0x84, bytes(0));
                changed();
                break;
            case 0x12:
                if (selectorResult == 0) {
                    selector = p[0] & 0xFF;
                }
                send(0x92, bytes(selectorResult));
                changed();
                break;
            case 0x02:
                send(0x82, titles(0, u16(p, 1), p[3] & 0xFF, reservedTitles()));
                break;
            case 0x03:
                send(0x83, titles(0, u16(p, 1), p[3] & 0xFF, trackTitles(allTracks())));
                break;
            case 0x05: {
                int musicId = u16(p, 2);
                List<Track> list = allTracks();
                if ((p[1] & 0xFF) == 0 && musicId < reservations.size()) {
                    musicId = reservations.get(musicId);
                }
                Track t = musicId < list.size() ? list.get(musicId) : new Track("", "", "", "");
                send(0x85, concat(bytes(0, p[1], p[2], p[3]), str(t.title + ".mp3"), str(t.title), str(t.artist),
                        str(t.album), str(t.genre)));
                break;
            }
            case 0x06:
                send(0x86, bytes(reserve(u16(p, 2))));
                break;
            case 0x0A:
                send(0x8A, indexInfo());
                break;
            case 0x0F:
                send(0x8F, titles(0, u16(p, 3), p[5] & 0xFF, folderNames()));
                break;
            case 0x10:
                send(0x90, titles(0, u16(p, 5), p[7] & 0xFF, trackTitles(folder(u16(p, 3)).tracks)));
                break;
            case 0x11:
                playingFolder = -1;
                playingId = u16(p, 2);
                playStatus = 0;
                send(0x91, bytes(0));
                changed();
                break;
            case 0x1C: {
                List<Track> tracks = folder(u16(p, 2)).tracks;
                int i = u16(p, 4);
                Track t = i < tracks.size() ? tracks.get(i) : null;
                send(0x9C, t == null ? bytes(2)
                        : concat(bytes(0), str(t.title), str(t.artist), str(t.album), str(t.genre)));
                break;
            }
            case 0x1D:
                send(0x9D, bytes(reserve(globalId(u16(p, 2), u16(p, 4)))));
                break;
            case 0x1E:
                playingFolder = u16(p, 2);
                playingId = globalId(playingFolder, u16(p, 4));
                playStatus = 0;
                send(0x9E, bytes(0));
                changed();
                break;
            case 0x22:
                send(0xA2, bytes(0, hi(folders.size()), lo(folders.size())));
                break;
            case 0x23: {
                int n = folder(u16(p, 1)).tracks.size();
                send(0xA3, bytes(0, hi(n), lo(n)));
                break;
            }
            case 0x14:
                send(0x94, soundSet());
                break;
            case 0x07:
                keys.add(p.clone());
                key(p);
                changed();
                break;
            case 0x28:
                if (customCommandResult == 0) {
                    volume = p[1] & 0xFF;
                }
                send(0xA8, bytes(customCommandResult));
                changed();
                break;
            case 0x24:
                send(0xA4, ints(karaoke));
                break;
            case 0x27:
                send(0xA7, ints(djEffect));
                break;
            case 0x09:
                illumParam = p.clone();
                illumination(p);
                send(0x89, bytes(0));
                changed();
                break;
            case 0x08: {
                int slot = p[0] & 0xFF;
                int total = u16(p, 1);
                int current = u16(p, 3);
                if (samplerResult != 0) {
                    send(0x88, bytes(samplerResult, hi(total), lo(total), hi(current), lo(current)));
                    break;
                }
                synchronized (sampler) {
                    if (current <= 1 || !sampler.containsKey(slot)) {
                        sampler.put(slot, new ByteArrayOutputStream());
                    }
                    sampler.get(slot).write(p, 5, p.length - 5);
                }
                send(0x88, bytes(slot >= 1 && slot <= 6 ? 0 : 1, hi(total), lo(total), hi(current), lo(current)));
                break;
            }
            case 0x15: {
                byte[] r = new byte[9];
                for (int i = 0; i < 8; i++) {
                    r[1 + i] = (byte) (memorySize >> (8 * (7 - i)));
                }
                send(0x95, r);
                break;
            }
            case 0x1B: {
                int n = storedFileCount();
                send(0x9B, bytes(hi(n), lo(n)));
                break;
            }
            case 0x16:
                send(0x96, bytes(ftpStartResult));
                break;
            case 0x13:
                send(0x93, bytes(ftpErrorResult));
                break;
            case 0x26:
                send(0xA6, battery());
                break;
            case 0x29:
                batteryPush = p[0] == 1;
                send(0xA9, bytes(0));
                break;
            case 0x2B:
                if ((p[0] & 0xFF) == 3) {
                    unitSettingPush = p[1] == 1;
                } else if ((p[0] & 0xFF) == 2) {
                    illumPush = p[1] == 1;
                }
                send(0xAB, bytes(0));
                break;
            case 0x2C:
                switch (p[0]) {
                    case 1: autoPowerDown = p[1] != 0; break;
                    case 2: btStandby = p[1] != 0; break;
                    case 3: auxLevel = p[1] & 0xFF; break;
                    case 4: playMode = p[1] & 0xFF; repeat = p[2] & 0xFF; break;
                    default: break;
                }
                send(0xAC, bytes(0));
                changed();
                break;
            case 0x2D:
                send(0xAD, unitSetting(p[0] & 0xFF));
                break;
            case 0x19: {
                // Pushes follow only a real change of state.
                boolean same = playMode == (p[0] & 0xFF) && volume == (p[1] & 0xFF) && selector == (p[2] & 0xFF)
                        && playStatus == (p[3] & 0xFF) && repeat == (p[4] & 0xFF);
                playMode = p[0] & 0xFF;
                volume = p[1] & 0xFF;
                selector = p[2] & 0xFF;
                playStatus = p[3] & 0xFF;
                repeat = p[4] & 0xFF;
                send(0x99, bytes(0));
                if (!same) {
                    changed();
                }
                break;
            }
            default:
                break;
        }
    }

    /** What a remote key does to it. */
    private void key(byte[] p) {
        int code = p.length > 1 ? p[1] & 0xFF : -1;
        if (p.length > 1 && p[0] == 28 && code == 61) {
            power = !power;
        } else if (p.length > 1 && p[0] == 0 && code == 32) {
            volume = Math.min(50, volume + 1);
        } else if (p.length > 1 && p[0] == 0 && code == 33) {
            volume = Math.max(0, volume - 1);
        } else if (p.length > 1 && p[0] == 0 && code == 50) {
            mute = !mute;
        } else if (p.length > 1 && p[0] == 28 && code == 6) {
            playStatus = playStatus == 0 ? 1 : 0;
        } else if (p.length > 1 && p[0] == 28 && (code == 73 || code == 74)) {
            playingId = Math.max(0, Math.min(allTracks().size() - 1, playingId + (code == 74 ? 1 : -1)));
        } else if (p.length > 1 && p[0] == 1) {
            soundKey(code);
        }
    }

    /** What a lighting parameter (0x09) sets besides the colour it holds in illumParam. */
    private void illumination(byte[] p) {
        int type = p[0];
        if (type == 2 || type == 3 || type == 4 || type == 5) {
            musicSync = p[p.length - 1] == 1;
            illumOn = true;
        }
        if (type == 3) {
            illumPattern = p[1];
        } else if (type == 6 && p.length == 2) {
            illumPattern = p[1];
        } else if (type == 6) {
            illumOn = p[1] != 0;
            musicSync = p[2] == 1;
        } else if (type == 7) {
            illumOn = p[1] == 1;
        }
    }

    /** Preset EQ numbers (as 0x94 reports them), each at the index of its key code here. */
    private static final int[] PRESET_KEYS = {0x30, 0x31, 0x32, 0x33, 0x34, 0x1D, 0x1E, 0x2A, 0x2B, 0x2C, 0x2D,
            0x2E, 0x2F, 0x1F, 0x20, 0x22, 0x25, 0x21, 0x23, 0x24, 0x26, 0x27, 0x28, 0x29, 0x35, 0x48, 0x4A, 0x4B,
            0x4C, 0x4D, 0x4E, 0x4F, 0x50};

    /** The sound keys (group 1): EQ, D.Bass, karaoke, DJ effect and illumination colours. */
    private void soundKey(int code) {
        boolean karaokeOn = karaoke[0] == 1;
        if (code <= 0x08) {
            bass = 8 - code;
        } else if (code <= 0x11) {
            mid = 0x11 - code;
        } else if (code <= 0x1A) {
            treble = 0x1A - code;
        } else if (code == 0x1B || code == 0x1C) {
            surround = code == 0x1B ? 1 : 0;
        } else if (code >= 0x36 && code <= 0x3C) {
            dbass = code - 0x36;
            beat = dbass == 0 ? 0 : beat;
        } else if (code == 0x42 || code == 0x43) {
            beat = code == 0x42 && dbass > 0 ? 1 : 0;
        } else if (code == 0x52 && karaokeOn) {
            karaoke[1] = 0;
            karaoke[2] = 0;
            karaoke[3] = 6;
            karaoke[4] = 2;
            karaoke[5] = 0;
        } else if (code >= 0x53 && code <= 0x58 && karaokeOn) {
            karaoke[1] = code - 0x53;
        } else if (code == 0x7F && karaokeOn) {
            karaoke[1] = 6;
        } else if (code >= 0x59 && code <= 0x5D && karaokeOn) {
            karaoke[2] = code - 0x59;
        } else if (code >= 0x5E && code <= 0x6A && karaokeOn) {
            karaoke[3] = code - 0x5E;
        } else if (code >= 0x6B && code <= 0x6F && karaokeOn) {
            karaoke[4] = code - 0x6B;
        } else if (code >= 0x70 && code <= 0x73 && karaokeOn) {
            karaoke[5] = code - 0x70;
        } else if ((code == 0x74 || code == 0x75) && karaokeOn) {
            karaoke[6] = code - 0x74;
        } else if (code >= 0x76 && code <= 0x7D) {
            illumOn = true;
            illumColor = code;
        } else if (code == 0x7E) {
            illumOn = false;
        } else if (code == 0x80 || code == 0x81) {
            musicSync = code == 0x81;
        } else if (code == 0x82 && djEffect[0] != 2) {
            djEffect[0] = 0;
            djEffect[7] = 0;
        } else if (code >= 0x85 && code <= 0x8A && djEffect[0] != 2) {
            // Choosing the active effect again turns it off.
            int bit = 1 << (code - 0x85);
            djEffect[7] = djEffect[7] == bit ? 0 : bit;
            djEffect[0] = djEffect[7] == 0 ? 0 : 1;
        } else if ((code == 0x83 || code == 0x84) && djEffect[0] == 1) {
            for (int i = 0; i < 6; i++) {
                if ((djEffect[7] & (1 << i)) != 0) {
                    int level = djEffect[1 + i] + (code == 0x83 ? 1 : -1);
                    djEffect[1 + i] = Math.max(0, Math.min(i < 4 ? 9 : 24, level));
                }
            }
        } else {
            for (int i = 0; i < PRESET_KEYS.length; i++) {
                if (PRESET_KEYS[i] == code) {
                    preset = i;
                }
            }
        }
    }

    /** After a change of state: the pushes that are switched on. */
    public void changed() {
        if (latestConditionPush) {
            send(0x9F, condition(40));
        }
        if (batteryPush) {
            send(0xAA, battery());
        }
        if (unitSettingPush) {
            send(0xAE, unitSetting(2));
        }
        if (illumPush) {
            send(0xAE, unitSetting(1));
        }
    }

    private int reserve(int musicId) {
        if (reservations.size() >= 24) {
            return 3;
        }
        if (musicId < 0 || musicId >= allTracks().size()) {
            return 2;
        }
        reservations.add(musicId);
        return 0;
    }

    private int globalId(int folderIndex, int track) {
        int id = 0;
        synchronized (folders) {
            for (int i = 0; i < folderIndex && i < folders.size(); i++) {
                id += folders.get(i).tracks.size();
            }
        }
        return id + track;
    }

    private Folder folder(int i) {
        synchronized (folders) {
            return i < folders.size() ? folders.get(i) : new Folder("");
        }
    }

    /** Its library's tracks, the files it was sent among them (ObexServer adds each). */
    private int storedFileCount() {
        return allTracks().size();
    }

    private byte[] condition(int length) {
        String playing = playingId >= 0 && playingId < allTracks().size() ? allTracks().get(playingId).title : "";
        byte[] r = new byte[length];
        byte[] head = bytes(playMode, volume, selector, playStatus, repeat, 0, jukebox, usb);
        System.arraycopy(head, 0, r, 0, head.length);
        byte[] n = str(playing);
        System.arraycopy(n, 0, r, 8, length - 8);
        return r;
    }

    private byte[] soundSet() {
        return bytes(preset, bass, mid, treble, surround, dbass, beat, volume);
    }

    private byte[] battery() {
        return bytes(batteryPercent, batteryMode, batteryCharge, batteryError);
    }

    private byte[] unitSetting(int type) {
        if (type == 1) {
            return bytes(1, illumOn ? 1 : 0, musicSync ? 1 : 0, illumPattern);
        }
        return bytes(2, selector, volume, mute ? 1 : 0, autoPowerDown ? 1 : 0, btStandby ? 1 : 0, auxLevel,
                versionMsb, versionLsb);
    }

    private byte[] indexInfo() {
        List<Track> all = allTracks();
        byte[] r = new byte[61];
        int mask = 0;
        for (int slot = 27; slot >= 0; slot--) {
            for (int id = 0; id < all.size(); id++) {
                String t = all.get(id).title.toUpperCase();
                char c = t.isEmpty() ? '#' : t.charAt(0);
                int s = Character.isDigit(c) ? 1 : (c >= 'A' && c <= 'Z') ? c - 'A' + 2 : 0;
                if (s == slot) {
                    mask |= 1 << slot;
                    r[5 + slot * 2] = (byte) hi(id);
                    r[6 + slot * 2] = (byte) lo(id);
                    break;
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            r[1 + i] = (byte) (mask >> (8 * (3 - i)));
        }
        return r;
    }

    private List<String> trackTitles(List<Track> tracks) {
        List<String> r = new ArrayList<>();
        for (Track t : tracks) {
            r.add(t.title);
        }
        return r;
    }

    private List<String> reservedTitles() {
        List<Track> all = allTracks();
        List<String> r = new ArrayList<>();
        synchronized (reservations) {
            for (int id : reservations) {
                r.add(all.get(id).title);
            }
        }
        return r;
    }

    private List<String> folderNames() {
        List<String> r = new ArrayList<>();
        synchronized (folders) {
            for (Folder f : folders) {
                r.add(f.name);
            }
        }
        return r;
    }

    /** [result, offset hi/lo, n, n 32-byte names] for the page at offset. */
    private static byte[] titles(int result, int offset, int count, List<String> names) {
        int n = Math.max(0, Math.min(count, Math.min(15, names.size() - offset)));
        byte[][] parts = new byte[n + 1][];
        parts[0] = bytes(result, hi(offset), lo(offset), n);
        for (int i = 0; i < n; i++) {
            parts[i + 1] = str(names.get(offset + i));
        }
        return concat(parts);
    }

    // ---- bytes ----

    static byte[] bytes(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            r[i] = (byte) v[i];
        }
        return r;
    }

    private static byte[] ints(int[] v) {
        return bytes(v);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /** A fixed 32-byte UTF-8 field, zero padded. */
    static byte[] str(String s) {
        byte[] r = new byte[32];
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, r, 0, Math.min(32, b.length));
        return r;
    }

    static int hi(int v) {
        return (v >> 8) & 0xFF;
    }

    static int lo(int v) {
        return v & 0xFF;
    }

    static int u16(byte[] p, int at) {
        return ((p[at] & 0xFF) << 8) | (p[at + 1] & 0xFF);
    }
}
