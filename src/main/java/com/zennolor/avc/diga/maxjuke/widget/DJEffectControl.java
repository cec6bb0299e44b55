/*
 * A rotary dial widget. The user drags around a mask image, and the change in angle around the
 * centre adds to a running degree total; each 45 degrees of that total is one step of an integer
 * effect value. The touch listener keeps the previous point, and checkValue updates the total,
 * direction and value and rotates the dial image. The listener hears of each touch start and each
 * value change. setEffect sets the range and jumps the dial to a given value without notifying the
 * listener.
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

public class DJEffectControl extends RelativeLayout {

    // 定数定義
    private static final double EFFECT_PROGRESS_SPAN_DEGREE = 45.0;	//目盛り間の角度（度）
    /**
     * The default step range is 0 to 20, which is 0 to 900 degrees of dial travel until setEffect
     * is called.
     */
    private static final int EFFECT_MIN = 0;
    private static final int EFFECT_MAX = 20;
    // ------------------------------------------
    private static final int DIRECTION_DOWN = -1;
    /**
     * Direction codes passed to the listener. -1 means a counter-clockwise move or a wrap to the
     * maximum. 1 means a clockwise move or a wrap to the minimum. 0 means no change or a new
     * touch.
     */
    private static final int DIRECTION_NORMAL = 0;
    private static final int DIRECTION_UP = 1;


    // 変数定義
    private ImageView mLevelIndicator = null;
    private ImageView mEffectImage = null;
    private ImageView mMask = null;
    private ImageView mDial = null;

    private Bitmap mImage = null;
    private Bitmap mBackImage = null;

    private int mEffectSpanMin = EFFECT_MIN;
    private int mEffectSpanMax = EFFECT_MAX;
    private int mRange = EFFECT_MAX;
    /**
     * The range ends in degrees, equal to the step count times 45; checkValue wraps mCurrentValue
     * between them.
     */
    private double mMaxValue = EFFECT_MAX * EFFECT_PROGRESS_SPAN_DEGREE;
    private double mMinValue = EFFECT_MIN * EFFECT_PROGRESS_SPAN_DEGREE;

    private OnDJEffectChangeListener mListener = null;
    private View.OnTouchListener mTouchListner = null;

    private boolean misDJEnable = true;
    private int mValue = 0;
    /**
     * The value before the latest change. It is compared with mValue so that move events notify
     * only when the step has changed.
     */
    private int mOldVolume = 0;
    /**
     * The running dial angle in degrees; mValue is this angle divided by 45 and truncated.
     */
    private double mCurrentValue = 0.0f;
    private int mDirection = 0;

    public DJEffectControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    public DJEffectControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public DJEffectControl(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    /**
     * Sets the range and the value in one call. mCurrentValue becomes value × 45 with no clamping
     * to the range; for example, value 3 gives 135 degrees. The dial then turns from the old angle
     * mod 360 to the new one.
     */
    public void setEffect(int value, int minCount, int maxCount, boolean isDJEnable) {

        mEffectSpanMin = minCount;
        mEffectSpanMax = maxCount;

        mRange = mEffectSpanMax - mEffectSpanMin;

        mMaxValue = mEffectSpanMax * EFFECT_PROGRESS_SPAN_DEGREE;
        mMinValue = mEffectSpanMin * EFFECT_PROGRESS_SPAN_DEGREE;

        misDJEnable = isDJEnable;

        double before;
        double current;

        mOldVolume = mValue;
        mValue = value;

        before = mCurrentValue;
        mCurrentValue = mValue * EFFECT_PROGRESS_SPAN_DEGREE;
        current = mCurrentValue;

        animateeffect(mDial, (float)(before % 360.0f), (float)(current % 360.0f));
        mOldVolume = mValue;
    }

    public void setOnDJEffectChangeListener(OnDJEffectChangeListener listener) {
        mListener = listener;
    }

    public interface OnDJEffectChangeListener {
        void onDJEffectChanged(boolean isFirst, int value, int direction);
    }

    /**
     * Inflates the layout into this view, decodes three images into the image views, and takes
     * touches on the mask only. mImage ends up holding the dial bitmap, which is the one
     * cleanAllBitmap recycles.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        cleanAllBitmap();

        Resources res = context.getResources();

        DJEffectControl layout = (DJEffectControl)LayoutInflater.from(context).inflate(R.layout.djeffect, this);

        mLevelIndicator = (ImageView)layout.findViewById(R.id.djeffectlevel_indicator);
        mEffectImage = (ImageView)layout.findViewById(R.id.djeffect);
        mMask = (ImageView)layout.findViewById(R.id.djeffect_indicator_mask);
        mDial = (ImageView)layout.findViewById(R.id.djeffect_dial);

        mImage = BitmapFactory.decodeResource(res, R.drawable.volume);
        mEffectImage.setImageBitmap(mImage);

        mImage = BitmapFactory.decodeResource(res, R.drawable.volume_hall_full_circle);
        mMask.setImageBitmap(mImage);

        mImage = BitmapFactory.decodeResource(res, R.drawable.volume_rotationparts);
        mDial.setImageBitmap(mImage);

        mMask.setOnTouchListener(new OnTouchListener());
    }

    /**
     * Does nothing while mImage is null. Otherwise it recycles that bitmap and clears all four
     * image views, so they show nothing until images are set again.
     */
    public void cleanAllBitmap() {
        if(mImage != null) {
            mImage.recycle();
            mImage = null;

            mLevelIndicator.setImageDrawable(null);
            mEffectImage.setImageDrawable(null);
            mMask.setImageDrawable(null);
            mDial.setImageDrawable(null);
        }
    }

    /**
     * インジケーター回転アニメーション設定
     */
    private void animateeffect(ImageView view, float from, float to) {
        float cx = view.getWidth() / 2.0f;
        float cy = view.getHeight() / 2.0f;
        // The pivot is the view's centre. The 1 ms duration with fill-after makes this a
        // near-instant jump to the end angle, which stays after the animation ends.
        RotateAnimation ra = new RotateAnimation(from, to, cx, cy);
        ra.setDuration(1);
        ra.setFillAfter(true);
        view.startAnimation(ra);
    }

    // マスク画像にタッチリスナーを設定
    private class OnTouchListener implements android.view.View.OnTouchListener {

        /**
         * The previous touch point. Each move is measured against it and then replaces it.
         */
        private float	startX = 0;
        private float	startY = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // getAction is not masked, so secondary-pointer actions fall to default.
            int action = event.getAction();
            boolean result = true;

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    startX = event.getX();
                    startY = event.getY();
                    mDirection = DIRECTION_NORMAL;
                    if (mListener != null) {
                        // A new touch reports isFirst true, with the current value and no
                        // direction.
                        mListener.onDJEffectChanged(true, mValue, mDirection);
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    float x = event.getX();
                    float y = event.getY();
                    // 前回タッチ位置から回転方向を検出して、適切な情報を渡す
                    if (checkValue(startX, startY, x, y)) {
                        if (mListener != null) {
                            if (mValue != mOldVolume) {
                                mListener.onDJEffectChanged(false, mValue, mDirection);
                            }
                        }
                    }

                    startX = x;
                    startY = y;
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    float x = event.getX();
                    float y = event.getY();
                    startX = 0;
                    startY = 0;
                    break;
                }
                default:
                    break;
            }

            // With no extra listener, the result stays true. That consumes the gesture, so move
            // and up events keep arriving.
            if (mTouchListner != null) {
                result = mTouchListner.onTouch(view, event);
            }

            return result;
        }

        /**
         * UIスレッドで回転方向を検出して座標変化量を生成
         * @param x1
         * @param y1
         * @param x2
         * @param y2
         * @return
         */
        private boolean checkValue(double x1, double y1, double x2, double y2) {
            // Converts both points to angles about the centre and turns their difference into
            // degrees on mCurrentValue. Returns false, changing nothing, when the move is
            // rejected; otherwise it returns true.
            int cx = getWidth() / 2;
            int cy = getHeight() / 2;
            boolean result = true;

            //あらかじめ除算を済ませておく
            double dx1 = convert(x1, (double)cx);
            double dy1 = convert(y1, (double)cy);
            double dx2 = convert(x2, (double)cx);
            double dy2 = convert(y2, (double)cy);
            // atan2 takes x first here, so the angle is measured from the downward axis. A
            // clockwise drag on screen lowers it; for example, the top point is π and the right
            // point is π/2.
            double ang1 = Math.atan2(dx1, dy1);
            double ang2 = Math.atan2(dx2, dy2);
            double objang = ang2 - ang1;


            //軸からの距離
            double distFromCenter1 = Math.sqrt((x1 - cx) * (x1 - cx) + (y1 - cy) * (y1 - cy));

            //円に対して10%より中心にある場合は対象外
            double radian = Math.sqrt(cx * cx + cy * cy);
            // Moves that start near the centre, within 10% of the half-diagonal, are ignored
            // because the angle is unstable there.
            if(distFromCenter1 < radian * 0.1)
                return false;

            // 約0.9π
            double threshold = 2.827433388230814;
            // Larger jumps are dropped. This includes a small move across the line straight up
            // from the centre, where atan2 flips between about π and −π; the caller still moves
            // startX and startY on.
            if(Math.abs(objang) > threshold)
                return false;

            //角度の正規化
            if(objang > Math.PI)
                objang -= Math.PI*2.0f;
            else if(objang < -1.0f * Math.PI)
                objang += Math.PI*2.0f;

            double before = mCurrentValue;

            // Subtracting makes clockwise drags raise the total. A quarter turn clockwise gives
            // objang −π/2, so mCurrentValue rises by 90 degrees, which is two steps.
            mCurrentValue -= (double)(objang * 180.0f / Math.PI);

            // Going past either end wraps around. Below the minimum jumps to the maximum and above
            // the maximum jumps to the minimum.
            if (mCurrentValue < mMinValue) {
                // With range 0 to 20, going below 0 degrees sets 900 degrees and step 20.
                mCurrentValue = mMaxValue;
                mDirection = DIRECTION_DOWN;
            } else if (mCurrentValue > mMaxValue) {
                mCurrentValue = mMinValue;
                mDirection = DIRECTION_UP;
            } else {
                if (mCurrentValue < before) {
                    mDirection = DIRECTION_DOWN;
                } else if (mCurrentValue == before) {
                    mDirection = DIRECTION_NORMAL;
                } else {
                    mDirection = DIRECTION_UP;
                }
            }

            double temp = mCurrentValue / EFFECT_PROGRESS_SPAN_DEGREE;

            animateeffect(mDial, (float)(before % 360.0f), (float)(mCurrentValue % 360.0f));

            mOldVolume = mValue;
            // Truncation drops partial steps: 100 degrees gives 100 / 45 = 2.22, so the value is
            // 2. mOldVolume keeps the previous value for the listener check.
            mValue = (int)temp;

            return result;
        }

        /**
         * 軸を中心に原点化
         * @param src
         * @param denominator
         * @return
         */
        private double convert(double src, double denominator) {
            // Gives the offset from the centre as a fraction of the half size; for example, x 150
            // with centre 100 gives 0.5.
            return (src - denominator) / denominator;
        }
    }
}
