/*
 * Checks the Karaoke Effect screen against the speaker object from SpeakerScreenTestBase. Each
 * test seeds speaker.karaoke with an eight-value state before open(), then acts through the screen
 * or the speaker and compares the whole array the speaker holds afterwards.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.TextView;
import com.zennolor.avc.diga.maxjuke.R;
import org.junit.Test;

/** Karaoke effects (models 44-50, 52, 58-68). */
public class KaraokeJobTest extends SpeakerScreenTestBase {

    @Test
    public void showsTheSpeakersKaraokeStateChangesEachEffectAndTurnsAllOff() throws Exception {
        speaker(44, 0);
        // Effects on, all supported: vocal cancel 2, echo 1, key 0, tempo 0, BGM 1, mic EQ singing.
        System.arraycopy(new int[] {1, 2, 1, 6, 2, 1, 0, 0x3F}, 0, speaker.karaoke, 0, 8);
        open(44, "Karaoke Effect");
        assertEquals("Vocal Cancel 2", ((TextView) activity.findViewById(R.id.vocal_cancel_data)).getText().toString());
        assertEquals("BGM 1", ((TextView) activity.findViewById(R.id.bgm_data)).getText().toString());

        tab(R.id.KaraokeEffectVocalCancelButton);
        tap("L+R");
        tab(R.id.KaraokeEffectEchoButton);
        slide((SeekBar) activity.findViewById(R.id.echo_seekbar), 1f);
        tab(R.id.KaraokeEffectKeyControlButton);
        slide((SeekBar) activity.findViewById(R.id.key_control_seekbar), 1f);
        tab(R.id.KaraokeEffectTempoButton);
        slide((SeekBar) activity.findViewById(R.id.tempo_seekbar), 0f);
        tab(R.id.KaraokeEffectBgmButton);
        tap("BGM 3");
        tab(R.id.KaraokeEffectMicEqButton);
        tap("Speech");
        // The whole state is compared once after all six edits, so an edit that also moved another
        // slot fails here.
        assertArrayEquals(new int[] {1, 6, 4, 12, 0, 3, 1, 0x3F}, speaker.karaoke);

        tab(R.id.KaraokeEffectCurrentSettingsButton);
        assertEquals("L+R", ((TextView) activity.findViewById(R.id.vocal_cancel_data)).getText().toString());
        // After All Effects Off, slots 0, 6 and 7 must keep the values the edits left, while slots
        // 1 to 5 take the expected values.
        tap("All Effects Off");
        assertArrayEquals(new int[] {1, 0, 0, 6, 2, 0, 1, 0x3F}, speaker.karaoke);
        assertTrue(shows("Off"));
    }

    @Test
    public void aKaraokeStateNobodyAskedForTurnsNothingOff() throws Exception {
        speaker(44, 0);
        int[] state = {1, 2, 1, 6, 2, 1, 0, 0x3F};
        System.arraycopy(state, 0, speaker.karaoke, 0, 8);
        open(44, "Karaoke Effect");
        // Counting keys before the push means any key the screen sends in reply to the speaker's
        // own state makes the count differ.
        int keys = speaker.keys.size();

        // The pushed payload equals the state already shown, so the screen must neither send keys
        // nor change speaker.karaoke.
        speaker.send(0xA4, new byte[] {1, 2, 1, 6, 2, 1, 0, 0x3F});
        settle(1500);
        assertEquals(keys, speaker.keys.size());
        assertArrayEquals(state, speaker.karaoke);
    }

    private void tab(int id) throws InterruptedException {
        // performClick returns true only when a click listener ran, so a tab with no handler fails
        // here before the wait.
        assertTrue(activity.findViewById(id).performClick());
        settle(1500);
    }
}
