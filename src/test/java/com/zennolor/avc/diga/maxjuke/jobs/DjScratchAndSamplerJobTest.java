/*
 * Drives the DJ Scratch and DJ Sampler screens with touch events against a connected speaker, with
 * Robolectric's media player and microphone fed from test code. The @Before method makes each
 * opened sound identifiable by a hash of its first 4096 bytes. It also collects every created
 * player so assertPlaying can look for one started on a given source, and makes the microphone
 * return a known byte pattern counted in micBytes. Each test connects a speaker model and opens a
 * menu item, then presses, clicks or drags pads. It polls with settle until saved files or dialog
 * texts appear, then asserts on them.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zennolor.avc.diga.maxjuke.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import standin.AppRunner;
import standin.AppTestBase;

public class DjScratchAndSamplerJobTest extends AppTestBase {
    /**
     * Filled by the create listener in every test; it is never cleared, so assertPlaying checks
     * all players made so far.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Counts every byte the microphone has handed out. It is volatile because the recording reads
     * it on its own thread while the test reads it afterwards.
     */
    private volatile int micBytes;

    @Before
    public void phoneAudio() {
        // The phone's player: a sound opened from a file descriptor is known by its first bytes.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                FileInputStream in = new FileInputStream(fd);
                in.getChannel().position(offset);
                // The key is the same string the tests build from an asset's first 4096 bytes, so
                // a played asset can be matched without knowing its file descriptor.
                return "bytes " + Arrays.hashCode(in.readNBytes(4096));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source reports a 10000 ms duration and no preparation delay, so players start at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The microphone hears a steady tone.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i < offset + size; i++) {
                    // Byte n is n mod 40, for example bytes 0, 1, … 39, 0, 1. The first test can
                    // therefore rebuild everything the microphone produced from micBytes alone.
                    data[i] = (byte) (micBytes++ % 40);
                }
                return size;
            }
        });
    }

    @Test
    public void presetPadPlaysRecordedPadIsSavedAndDraggedPadIsSentToTheSpeakersSlot() throws Exception {
        openDjScratch();

        click(R.id.dj_tab_preset_button);
        press("Scratch");
        assertPlaying("bytes " + Arrays.hashCode(Arrays.copyOf(asset("S01_Scratch_32kHz.wav"), 4096)));

        click(R.id.dj_tab_usersound_button);
        click(R.id.dj_recmode_button);
        press("A");
        TextView count = activity.findViewById(R.id.count_text);
        // The countdown before recording shows a single digit from 1 to 3.
        assertTrue(count.isShown() && count.getText().toString().matches("[123]"));
        // Waits up to 50 × 100 ms for the recording file to appear, then 300 ms more so its
        // writing can finish.
        for (int i = 0; i < 50 && savedFiles("User1_wav").length == 0; i++) {
            settle(100);
        }
        settle(300);
        File wav = savedFile("User1_wav");
        byte[] saved = Files.readAllBytes(wav.toPath());
        byte[] heard = new byte[micBytes];
        for (int i = 0; i < heard.length; i++) {
            heard[i] = (byte) (i % 40);
        }
        // The file must end with exactly every byte the microphone gave, in order; anything before
        // that, such as a header, is not checked.
        assertArrayEquals(heard, Arrays.copyOfRange(saved, saved.length - heard.length, saved.length));
        press("A");
        // Once saved, the user pad plays the recorded file by its path instead of an asset.
        assertPlaying(DataSource.toDataSource(wav.getPath()));

        click(R.id.dj_tab_preset_button);
        // Dropping the preset pad on the second send button must ask for confirmation before
        // anything is sent.
        drag("Scratch", activity.findViewById(R.id.dj_send_button2));
        assertTrue(texts().toString(), shows("Send Scratch to pad 2 of the main unit?"));
        tap("OK");
        // Sending can take up to 100 × 100 ms before the success text shows.
        for (int i = 0; i < 100 && !shows("The sound has been sent."); i++) {
            settle(100);
        }
        assertTrue(texts().toString(), shows("The sound has been sent."));
        // The bytes stored in speaker slot 2 must equal the packaged SMPLFILE.D00 asset.
        assertArrayEquals(asset("SMPLFILE.D00"), speaker.sampler.get(2).toByteArray());
    }

    @Test
    public void aRecordingLouderThanSevenTenthsIsSavedAtSevenTenthsOfFullScale() throws Exception {
        // The microphone hears a steady level of 24000, a little above seven tenths of 32767.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i < offset + size; i++) {
                    // Even bytes get (byte) 24000 = 0xC0 and odd bytes get 24000 >> 8 = 0x5D, so
                    // each little-endian 16-bit sample is 0x5DC0 = 24000.
                    data[i] = (byte) (micBytes++ % 2 == 0 ? 24000 : 24000 >> 8);
                }
                return size;
            }
        });
        openDjScratch();
        click(R.id.dj_tab_usersound_button);
        click(R.id.dj_recmode_button);
        press("A");
        for (int i = 0; i < 50 && savedFiles("User1_wav").length == 0; i++) {
            settle(100);
        }
        settle(300);
        byte[] saved = Files.readAllBytes(savedFile("User1_wav").toPath());
        // Rebuilds the last sample as a signed little-endian short. 32767 × 7 / 10 = 22936.9, so a
        // result of 22936 or 22937 passes.
        int last = (short) ((saved[saved.length - 1] << 8) | (saved[saved.length - 2] & 0xFF));
        assertTrue(String.valueOf(last), Math.abs(last - 22936) <= 1);
    }

    @Test
    public void samplerPadsPlayTheirPresetSoundsWithTheirProgressBars() throws Exception {
        openMenuItem(66, "DJ Sampler");
        press("Blast");
        assertPlaying("bytes " + Arrays.hashCode(Arrays.copyOf(asset("S03_Blast_32kHz.wav"), 4096)));
        SeekBar progress = ((View) label("Blast").getParent()).findViewById(R.id.sampling_button_seekbar_play);
        // With the 10000 ms duration, after 1200 ms the bar must have moved but not reached its
        // end.
        settle(1200);
        assertTrue(String.valueOf(progress.getProgress()), progress.getProgress() > 0 && progress.getProgress() < 1000);
        press("Orchestra Hit");
        assertPlaying("bytes " + Arrays.hashCode(Arrays.copyOf(asset("A02_OcheHit_32kHz.wav"), 4096)));
    }

    @Test
    public void aSpeakerThatRefusesTheBlocksEndsTheSendingWithAnError() throws Exception {
        openDjScratch();
        // The speaker answers sampler blocks with 2, which the app must treat as a failure.
        speaker.samplerResult = 2;
        click(R.id.dj_tab_preset_button);
        drag("Blast", activity.findViewById(R.id.dj_send_button1));
        tap("OK");
        assertTrue(texts().toString(), shows("The sound could not be sent."));
    }

    @Test
    public void anEmptyUserPadHasNothingToSend() throws Exception {
        openDjScratch();
        drag("B", activity.findViewById(R.id.dj_send_button3));
        tap("OK");
        assertTrue(texts().toString(), shows("There is no sound to send."));
        // received(0x08) stays false, since the empty pad gave the app nothing to send.
        assertFalse(speaker.received(0x08));
    }

    private void openDjScratch() throws InterruptedException {
        openMenuItem(13, "DJ Scratch");
    }

    /** Connects a speaker of that model and opens the item of its menu. */
    private void openMenuItem(int model, String item) throws InterruptedException {
        connect(model);
        // Polls up to 5 seconds for the menu item to show after connecting.
        for (int i = 0; i < 50 && !shows(item); i++) {
            settle(100);
        }
        tap(item);
    }

    private void assertPlaying(String sourceKey) {
        assertPlaying(DataSource.toDataSource(sourceKey));
    }

    private void assertPlaying(DataSource source) {
        for (ShadowMediaPlayer p : players) {
            // Both the state and the data source must match, so a player that was created but not
            // started does not count.
            if (p.getState() == ShadowMediaPlayer.State.STARTED && source.equals(p.getDataSource())) {
                return;
            }
        }
        throw new AssertionError("not playing");
    }

    private byte[] asset(String name) throws IOException {
        try (InputStream in = activity.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    /** The file of the app's data whose name ends with {@code name}. */
    private File savedFile(String name) {
        File[] found = savedFiles(name);
        // Exactly one match is required; the message lists every file found.
        assertEquals(Arrays.toString(found), 1, found.length);
        return found[0];
    }

    private File[] savedFiles(String name) {
        // Searches the parent of getFilesDir, the app's data directory, by name suffix.
        return activity.getFilesDir().getParentFile().listFiles((dir, n) -> n.endsWith(name));
    }

    private void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // The 300 ms settle lets the click's effects run before the next step.
        settle(300);
    }

    /** A finger on the pad labelled {@code text}, lifted at once. */
    private void press(String text) throws InterruptedException {
        press(label(text));
    }

    /** Holds the pad labelled {@code text} until it lifts, moves it onto {@code to} and lets go. */
    private void drag(String text, View to) throws InterruptedException {
        int[] a = center(label(text));
        int[] b = center(to);
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        // Holding for 1000 ms before moving is what makes the pad start dragging; a shorter hold
        // would be a plain press.
        settle(1000);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, b[0], b[1], 0));
        settle(500);
    }

    private View label(String text) {
        View v = AppRunner.find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + texts(), v);
        return v;
    }

    private static int[] center(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Screen coordinates of the view's middle, for example a view at (100, 200) sized 80 × 40
        // gives (140, 220).
        return new int[] {at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }
}
