/*
 * Rotary volume knob built from four stacked images, where drags on the mask image turn an
 * accumulated dial angle and every 30 degrees is one volume step. The inner touch listener
 * measures the angle swept around the control's center between touch points, clamps the running
 * angle to the span and derives mVolume from it; setVolume and setVolumeSpan set that angle
 * directly. Each change rotates the dial to the angle modulo 360 and the level indicator across
 * 270 degrees of the span, then reports to OnVolumeChangeListener.
 */
package com.zennolor.avc.diga.maxjuke.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennolor.avc.diga.maxjuke.R;

public class VolumeControl extends RelativeLayout {

    private static final int VOLUME_MIN = 0;
    private static final int VOLUME_MAX = 50;
    private static final double VOLUME_PROGRESS_SPAN_DEGREE = 30.0;

    private ImageView mLevelIndicator = null;
    private ImageView mVolumeImage = null;
    private ImageView mMask = null;
    private ImageView mDial = null;

    private Bitmap mImage = null;
    private Bitmap mImg_VolumeType2 = null;
    private int mVolumeSpanMin = VOLUME_MIN;
    private int mVolumeSpanMax = VOLUME_MAX;
    /**
     * Span width, the divisor mapping a volume onto the indicator's 270 degree arc.
     */
    private int mRange = VOLUME_MAX;
    private double mMaxValue = VOLUME_MAX * VOLUME_PROGRESS_SPAN_DEGREE;

    private OnVolumeChangeListener mListener = null;
    private View.OnTouchListener mTouchListner = null;

    private int mVolume = 0;
    private int mOldVolume = 0;
	/**
	 * Running dial angle in degrees; truncated division by 30 gives the volume.
	 */
	private double mCurrentValue = 0.0;
	/**
	 * While true, drags stop changing the volume, though ACTION_UP still applies checkVolume
	 * unless isNewBTModel is set.
	 */
	private boolean bVolHold = false;

    /**
     * When true the bEnd=true report fires at touch-down; when false it fires at touch-up after
     * the last checkVolume.
     */
    private boolean isNewBTModel = false;

	private int iRemoconType = 0;

    public interface OnVolumeChangeListener {
        void onVolumeChanged(boolean bEnd, int volume);
    }

    public void setOnVolumeChangeListener(final OnVolumeChangeListener listener) {
        mListener = listener;
    }

    /**
     * The listener is not attached to this view; the mask's internal listener calls it after
     * handling each event and returns its result.
     */
    @Override
    public void setOnTouchListener(final View.OnTouchListener listener) {
        mTouchListner = listener;
    }

    public int getVolume() {
        return mVolume;
    }

    /**
     * Out-of-span values are ignored. Example: pVol 14 with the default span sets mCurrentValue to
     * 420, so the dial turns to 60 degrees and the indicator to 14 * 270 / 50 = 75.
     */
    public void setVolume(final int pVol) {
        if (pVol >= mVolumeSpanMin && pVol <= mVolumeSpanMax) {
            mOldVolume = mVolume;
            mVolume = pVol;
            animateVolume(mDial, (float) (mCurrentValue % 360.0), (float) ((mCurrentValue = (mVolume * VOLUME_PROGRESS_SPAN_DEGREE)) % 360.0));
            animateVolume(mLevelIndicator, mOldVolume * 270 / mRange, mVolume * 270 / mRange);
            mOldVolume = mVolume;
        }
    }

    public int getVolumeSpanMin() {
        return mVolumeSpanMin;
    }

    public int getVolumeSpanMax() {
        return mVolumeSpanMax;
    }

    /**
     * Rejects min not below max; otherwise clamps the volume into the new span and re-rotates both
     * images. Example: volume 40 with span 0..30 clamps to 30 and moves the indicator from 30 *
     * 270 / 50 = 162 to 270 degrees.
     */
    public boolean setVolumeSpan(final int min, final int max) {
        if (min >= max) {
            return false;
        }

        mVolumeSpanMin = min;
        mVolumeSpanMax = max;
        final int oldRange = mRange;
        mRange = mVolumeSpanMax - mVolumeSpanMin;
        mMaxValue = mVolumeSpanMax * VOLUME_PROGRESS_SPAN_DEGREE;

        if (mVolume < mVolumeSpanMin) {
            mVolume = mVolumeSpanMin;
        }
        if (mVolume > mVolumeSpanMax) {
            mVolume = mVolumeSpanMax;
        }

        animateVolume(mDial, (float) (mCurrentValue % 360.0), (float) ((mCurrentValue = (mVolume * VOLUME_PROGRESS_SPAN_DEGREE)) % 360.0));
        animateVolume(mLevelIndicator, mVolume * 270 / oldRange, mVolume * 270 / mRange);

        return true;
    }

    private class OnTouchListener implements View.OnTouchListener {

        private float startX = 0.0f;
        private float startY = 0.0f;

        public boolean onTouch(final View v, final MotionEvent event) {
            final int action = event.getAction();
            boolean ret = true;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    startY = event.getY();
                    if (isNewBTModel && mListener != null) {
						mListener.onVolumeChanged( true, mVolume );
					}
                    break;
                case MotionEvent.ACTION_UP:
                    float ex = event.getX();
                    float ey = event.getY();
                    if (!isNewBTModel) {
                        checkVolume(startX, startY, ex, ey);
                        if (mListener != null) {
                            mListener.onVolumeChanged( true, mVolume );
                        }
                    }
                    startX = 0.0f;
                    startY = 0.0f;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float nx = event.getX();
                    float ny = event.getY();
					if (!bVolHold) {
                        if (checkVolume(startX, startY, nx, ny)) {
							// Reports only when the move crossed a volume step.
							if( ( mListener != null ) && 
								( mVolume != mOldVolume ) ) {
								mListener.onVolumeChanged( false, mVolume );
							}
						}
					}
                    // The start point advances even after a rejected move, so that jump is
                    // discarded.
                    startX = nx;
                    startY = ny;
                    break;
            }

            if (mTouchListner != null) {
                ret = mTouchListner.onTouch(v, event);
            }

            return ret;
        }

        private boolean checkVolume(final double oldX, final double oldY, final double newX, final double newY) {
            final int centerX = (VolumeControl.this.getWidth() / 2);
            final int centerY = (VolumeControl.this.getHeight() / 2);

            // convert scales offsets by the center coordinates, and atan2 takes x first. Example:
            // dragging from straight above the center to straight right gives start pi and end
            // pi/2, so progressed is -pi/2 and mCurrentValue rises by 90 degrees: this clockwise
            // drag raises the volume.
            double start = Math.atan2(convert(oldX, centerX), convert(oldY, centerY));
            double end = Math.atan2(convert(newX, centerX), convert(newY, centerY));
            double progressed = end - start;

            // Half the diagonal; the center dead zone is 10 percent of it.
            double centerDistance = Math.sqrt((centerX * centerX) + (centerY * centerY));
            double touchDistance = Math.sqrt(((oldX - centerX) * (oldX - centerX)) + ((oldY - centerY) * (oldY - centerY)));

            // 中央に近いところを触っているのなら無視
            if (touchDistance < (centerDistance * 0.1)) {
                return false;
            }

            // 極端に大きい角度はバグだとみなす
            if (Math.abs(progressed) > (Math.PI / 4 * 3 * 1.2)) {
                return false;
            }

            if (progressed > Math.PI) {
                progressed = progressed - Math.PI * 2;
            } else if (progressed < -Math.PI) {
                progressed = progressed + Math.PI * 2;
            }

            double old = mCurrentValue;

            mCurrentValue = mCurrentValue - progressed * 180.0 / Math.PI;

            // Clamps the dial angle to the span minimum angle..mMaxValue. With the default span this is 50 * 30 = 1500
            // degrees, about four turns.
            if (mCurrentValue < mVolumeSpanMin * VOLUME_PROGRESS_SPAN_DEGREE) {
                mCurrentValue = mVolumeSpanMin * VOLUME_PROGRESS_SPAN_DEGREE;
            } else if (mCurrentValue > mMaxValue) {
                mCurrentValue = mMaxValue;
            }

			// Example: 435 degrees gives 14.5, volume 14.
			double tmpVal = mCurrentValue / VOLUME_PROGRESS_SPAN_DEGREE;
            animateVolume(mDial, (float) (old % 360.0), (float) (mCurrentValue % 360.0));
            animateVolume(mLevelIndicator, mOldVolume * 270 / mRange, (int) tmpVal * 270 / mRange);
            // Shifting the previous volume into mOldVolume lets ACTION_MOVE tell whether this step
            // crossed a 30 degree band.
            mOldVolume = mVolume;
			mVolume = (int) tmpVal;
            
            return true;
        }

        private double convert(final double loc, final double pos) {
            return (loc - pos) / pos;
        }
    }

    public VolumeControl(final Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public VolumeControl(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    public VolumeControl(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    /**
     * mImage ends up holding only the dial bitmap; the label bitmap is kept aside for
     * SetVolumeMask.
     */
    private void initialize(final Context context, final AttributeSet attrs, final int defStyle) {
        cleanAllBitmap();

        final Resources res = context.getResources();

        final VolumeControl root = (VolumeControl) LayoutInflater.from(context).inflate(R.layout.volume, this);
        mLevelIndicator = (ImageView) root.findViewById(R.id.level_indicator);
        mVolumeImage = (ImageView) root.findViewById(R.id.volume);
        mMask = (ImageView) root.findViewById(R.id.indicator_mask);
        mDial = (ImageView) root.findViewById(R.id.dial);

        mImage = BitmapFactory.decodeResource(res, R.drawable.volume_lighting);
        mLevelIndicator.setImageBitmap(mImage);

        mImage = BitmapFactory.decodeResource(res, R.drawable.volume);
        mVolumeImage.setImageBitmap(mImage);

        mImage = BitmapFactory.decodeResource(res, R.drawable.volume_hall);
        mImg_VolumeType2 = BitmapFactory.decodeResource(res, R.drawable.volume_hall_label);
        mMask.setImageBitmap(mImage);

        mImage = BitmapFactory.decodeResource(res, R.drawable.volume_rotationparts);
        mDial.setImageBitmap(mImage);
        mMask.setOnTouchListener(new OnTouchListener());
    }

    /**
     * Recycles only the bitmap mImage holds and blanks all four views. The null check also keeps
     * the call from initialize, made before the views are found, from touching them.
     */
    public void cleanAllBitmap() {
        if (mImage != null) {
            mImage.recycle();
            mImage = null;
			mImg_VolumeType2 = null;
            mLevelIndicator.setImageDrawable(null);
            mVolumeImage.setImageDrawable(null);
            mMask.setImageDrawable(null);
            mDial.setImageDrawable(null);
        }
    }

    /**
     * A one-millisecond animation with fill-after leaves the image drawn at the end angle about
     * its own center.
     */
    private void animateVolume(final ImageView iv, final float start, final float end) {
        final float centerX = iv.getWidth() / 2.0f;
        final float centerY = iv.getHeight() / 2.0f;
        final RotateAnimation animation = new RotateAnimation(start, end, centerX, centerY);
        animation.setDuration(1);
        animation.setFillAfter(true);
        iv.startAnimation(animation);
    }

	public void SetVolumeHold(boolean bHold) {
		bVolHold = bHold;
	}

    public void SetisNewBTModel(boolean isBTModel) {
        isNewBTModel = isBTModel;
    }
	
	/**
	 * Type 2 shows the labelled hall mask; any other value restores the plain one.
	 */
	public void SetVolumeMask(int iMediaType)
	{
		if( iMediaType == 2 ) {
			mMask.setImageBitmap(mImg_VolumeType2);
		}
		else {
			mMask.setImageResource(R.drawable.volume_hall);
		}
	}
}
