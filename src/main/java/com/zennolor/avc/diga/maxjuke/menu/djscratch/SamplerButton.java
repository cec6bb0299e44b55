/*
 * Builds a sampler pad: a FrameLayout that inflates a label, three insert views used for padding,
 * an image button and a progress bar that only code moves. Click, touch and long-click listeners
 * set on the pad go to the inner image button. The three change...Mode methods swap the bar's
 * thumb and progress drawables, pass the new thumb to the shared change listener and reset
 * progress. That listener shows the thumb only while progress lies strictly between 0 and the
 * maximum.
 */
package com.zennolor.avc.diga.maxjuke.menu.djscratch;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.R;

public class SamplerButton extends FrameLayout {
    private TextView mTextView;
    private TextView mInsertView1;
    private TextView mInsertView2;
    private TextView mInsertView3;
    private ImageButton mImageButton;
    private SamplerButtonSeekBar mSeekBar;
    private Drawable mThumb;
    private final int SEEKBAR_VALUE_MAX = 1000;
    private Rect mSeekBarBounds;
    private SamplerButtonOnSeekBarChangeListener mSamplerButtonOnSeekBarChangeListener;
    private boolean mIsEmpty = false;

    public SamplerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.djscratch_sound_button, this);
        mTextView = (TextView) view.findViewById(R.id.sampling_button_text);
        mInsertView1 = (TextView) view.findViewById(R.id.insert_view1);
        mInsertView2 = (TextView) view.findViewById(R.id.insert_view2);
        mInsertView3 = (TextView) view.findViewById(R.id.insert_view3);
        mImageButton = (ImageButton) view.findViewById(R.id.sampling_button_Image_button);
        // Inflating with this view as root returns this view, so the inner button takes the pad's
        // id and id-based click handlers see the pad's id.
        mImageButton.setId(view.getId());
        mThumb = getResources().getDrawable(R.drawable.bar_user_sound_play_r);
        mThumb.setAlpha(0);
        mSeekBar = (SamplerButtonSeekBar) view.findViewById(R.id.sampling_button_seekbar_play);
        mSeekBar.setMax(SEEKBAR_VALUE_MAX);
        mSeekBar.setThumb(mThumb);
        // The listener holds its own bar and thumb references, so each mode change must hand it
        // the new thumb through changeSeekbar.
        mSamplerButtonOnSeekBarChangeListener = new SamplerButtonOnSeekBarChangeListener(mSeekBar, mThumb);
        mSeekBar.setOnSeekBarChangeListener(mSamplerButtonOnSeekBarChangeListener);
    }

    public void changeUnpushableImageButton() {
        mImageButton.setEnabled(false);
    }

    public void changePushableImageButton() {
        mImageButton.setEnabled(true);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setTextSize(float size) {
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Width is ignored and the tests overlap: 2500 passes the last two and ends at 30, 1800 gets
     * 10, 1200 gets 30, and 1500 or heights up to 1000 leave padding unchanged.
     */
    public void paddingView(int width, int height) {
        if(height > 1000 && 1500 > height){
            mInsertView1.setPadding(0, 30, 0, 30);
            mInsertView2.setPadding(0, 30, 0, 30);
            mInsertView3.setPadding(0, 30, 0, 30);
        }
        if(height > 1500){
            mInsertView1.setPadding(0, 10, 0, 10);
            mInsertView2.setPadding(0, 10, 0, 10);
            mInsertView3.setPadding(0, 10, 0, 10);
        }
        if(height > 2000){
            mInsertView1.setPadding(0, 30, 0, 30);
            mInsertView2.setPadding(0, 30, 0, 30);
            mInsertView3.setPadding(0, 30, 0, 30);
        }
    }

    /**
     * Wider than 1.42 uses a 24th of the height, otherwise a hundredth: 1920 by 1080 gives a ratio
     * near 1.78 and padding 45, while 1080 by 1920 gives 0.56 and 19. A height of 0 yields an
     * infinite or NaN ratio but still padding 0.
     */
    public void paddingSamplerButton(int width, int height) {
        double ratio = (double) width / (double) height;
        int paddingHeight = 0;
        if (ratio > 1.42) {
            paddingHeight = height / 24;
        } else {
            paddingHeight = height / 100;
        }
        // The first view stands for all three because they are always set together; skipping equal
        // values avoids a layout request.
        if (mInsertView1.getPaddingTop() != paddingHeight) {
            mInsertView1.setPadding(0, paddingHeight, 0, paddingHeight);
            mInsertView2.setPadding(0, paddingHeight, 0, paddingHeight);
            mInsertView3.setPadding(0, paddingHeight, 0, paddingHeight);
        }

    }

    public boolean isEmptyMode() {
        return mIsEmpty;
    }

    /**
     * Keeps the current thumb and only sets progress to 0, so no change event fires if progress is
     * already 0.
     */
    public void changeEmptyMode() {
        mIsEmpty = true;
        mThumb.setAlpha(0);
        mSeekBar.setThumb(mThumb);
        // Bounds are copied onto the new progress drawable so it draws at the bar's size at once,
        // not with empty bounds until the next layout.
        mSeekBarBounds = mSeekBar.getProgressDrawable().getBounds();
        mSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.slider_progress_djscratch_empty));
        mSeekBar.getProgressDrawable().setBounds(mSeekBarBounds);
        mSamplerButtonOnSeekBarChangeListener.changeSeekbar(mSeekBar, mThumb);
        setProgressValue(0);
    }

    public void changeRecordingMode() {
        mIsEmpty = false;
        mThumb = getResources().getDrawable(R.drawable.bar_user_sound_rec_r);
        mThumb.setAlpha(0);
        mSeekBar.setThumb(mThumb);
        mSeekBarBounds = mSeekBar.getProgressDrawable().getBounds();
        mSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.slider_progress_djscratch_recording));
        mSeekBar.getProgressDrawable().setBounds(mSeekBarBounds);
        mSamplerButtonOnSeekBarChangeListener.changeSeekbar(mSeekBar, mThumb);
        // Stepping to 1 then 0 forces a change event even when progress is already 0, so the
        // listener stores 0 and leaves the new thumb hidden.
        setProgressValue(1);
        setProgressValue(0);
    }

    public void changePlayingMode() {
        mIsEmpty = false;
        mThumb = getResources().getDrawable(R.drawable.bar_user_sound_play_r);
        mThumb.setAlpha(0);
        mSeekBar.setThumb(mThumb);
        mSeekBarBounds = mSeekBar.getProgressDrawable().getBounds();
        mSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.slider_progress_djscratch_playing));
        mSeekBar.getProgressDrawable().setBounds(mSeekBarBounds);
        mSamplerButtonOnSeekBarChangeListener.changeSeekbar(mSeekBar, mThumb);
        setProgressValue(1);
        setProgressValue(0);
    }

    synchronized public void setProgressValue(int progress) {
        mSeekBar.setProgress(progress);
    }

    public ImageButton getImageButton() {
        return mImageButton;
    }

    /**
     * These overrides send listeners to the inner image button, so callbacks receive that button
     * rather than the pad.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mImageButton.setOnClickListener(listener);
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        mImageButton.setOnTouchListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mImageButton.setOnLongClickListener(listener);
    }


    /**
     * Rolls back touch-driven progress to the last value set from code. For code-driven changes it
     * shows the thumb at full alpha only between the ends: with max 1000, 500 shows it and 0 or
     * 1000 hide it.
     */
    private static class SamplerButtonOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        private SeekBar mmSeekbar;
        private Drawable mmThumb;
        private int prevValue;

        public SamplerButtonOnSeekBarChangeListener(SeekBar seekBar, Drawable thumb) {
            mmSeekbar = seekBar;
            mmThumb = thumb;
            prevValue = 0;
        }

        synchronized public void changeSeekbar(SeekBar seekBar, Drawable thumb) {
            mmSeekbar = seekBar;
            mmThumb = thumb;
        }

        @Override
        synchronized public void onProgressChanged(SeekBar seekBar, int progress, boolean changedByTouch) {
            if (mmSeekbar != seekBar) {
                return;
            }
            if (changedByTouch) {
                // This setProgress comes from code, so if the value differs it re-enters with
                // changedByTouch false and refreshes the thumb.
                mmSeekbar.setProgress(prevValue);
            } else {
                if (progress > 0 && progress < mmSeekbar.getMax()) {
                    mmThumb.setAlpha(255);
                } else {
                    mmThumb.setAlpha(0);
                }
                mmSeekbar.setThumb(mmThumb);
                this.prevValue = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

}
