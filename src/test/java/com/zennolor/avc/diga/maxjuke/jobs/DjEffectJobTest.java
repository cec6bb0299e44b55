/*
 * Opens DJ Effect on model 60 with Filter active at level 3, then checks that choosing an effect,
 * turning the rotary and pressing Off each change the speaker's djEffect values. dialAngle reads
 * the knob's angle from the rotation animation the control set on it.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import com.zennolor.avc.diga.maxjuke.R;
import org.junit.Test;

/** DJ Effect (models 57, 58, 60-63, 65-68). */
public class DjEffectJobTest extends SpeakerScreenTestBase {

    @Test
    public void showsTheSpeakersEffectAndChoosingOrTurningChangesIt() throws Exception {
        speaker(60, 0);
        // Filter on at level 3; pitch shifter and harmonizer at their middle.
        System.arraycopy(new int[] {1, 0, 3, 0, 0, 12, 12, 0x02}, 0, speaker.djEffect, 0, 8);
        open(60, "DJ Effect");
        assertTrue(find("Filter").isSelected());
        // The rotary stands at the effect's level, 45 degrees a step.
        assertEquals(135f, dialAngle(), 1f);

        tap("Phaser");
        // Choosing Phaser changes djEffect[7] from the starting 0x02 to 0x01 and moves the
        // selection from Filter.
        assertEquals(0x01, speaker.djEffect[7]);
        assertTrue(find("Phaser").isSelected());
        assertFalse(find("Filter").isSelected());

        View dial = activity.findViewById(R.id.djeffectimage);
        // A 50-unit turn on the dial's mask sets djEffect[1] to 1; the settle lets the change
        // reach the speaker.
        turn(dial, R.id.djeffect_indicator_mask, 50);
        settle(1000);
        assertEquals(1, speaker.djEffect[1]);

        // Off clears both the on value in djEffect[0] and the effect choice in djEffect[7].
        tap("Off");
        assertEquals(0, speaker.djEffect[0]);
        assertEquals(0, speaker.djEffect[7]);
    }

    /** The angle the rotary's knob is drawn at, from the rotation the control gave it. */
    private float dialAngle() {
        View knob = activity.findViewById(R.id.djeffect_dial);
        Animation rotation = knob.getAnimation();
        // The animation must be initialized with the view's size before it can report a
        // transformation.
        rotation.initialize(knob.getWidth(), knob.getHeight(), knob.getWidth(), knob.getHeight());
        Transformation t = new Transformation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // Taking a second transformation one second later gives the rotation's later state rather
        // than its start.
        rotation.getTransformation(now, t);
        rotation.getTransformation(now + 1000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // In a rotation matrix the skew Y entry is sin θ and scale X is cos θ, so atan2 returns θ:
        // for 135 degrees, sin 0.707 and cos −0.707 give 135.
        return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }
}
