/*
 * Turns touches on a layered color-wheel image into either a sampled RGB color or step-wise
 * rotation commands, both sent through OnDJIllumChangeListener. initialize inflates the layout,
 * loads the wheel bitmaps and attaches an inner OnTouchListener to the background image. Without
 * rotation support, press and drag sample the color under the finger via findColor. With rotation
 * enabled through SetSupportRotation, drags feed checkValue, which adds the swept angle to
 * mCurrentValue, turns it into a 0–7 step in mValue and spins the rotate image, while a release
 * without a step change sends the color instead.
 */
package com.zennolor.avc.diga.maxjuke.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennolor.avc.diga.maxjuke.R;

public class TMAXIlluminationControl extends RelativeLayout
{
    private static final int DIRECTION_NORMAL = 0;	//!< 変化なし
    private static final int DIRECTION_UP	  = 1;	//!< 値増加
    private static final int DIRECTION_DOWN   = -1;//!< 値減少

    /**
     * Each step covers 30 degrees, so steps 0 to 7 span 0 to 210 degrees of accumulated rotation.
     */
    private static final double ILLUM_PROGRESS_SPAN_DEGREE = 360 / 12d;

    private static final int ILLUM_MIN =  0 ;
    private static final int ILLUM_MAX =  7 ;


    // ===========================================================
    // Fields
    // ===========================================================

    private int mValue 	   = 0;		//!< 現在の段階値
    /**
     * Step held before the latest checkValue call; comparing it with mValue tells whether a drag
     * crossed a step boundary.
     */
    private int mOldIllumValue       = 0;
    /**
     * Accumulated rotation in degrees, kept between mMinValue and mMaxValue by the wrapping in
     * checkValue.
     */
    private double mCurrentValue = 0;
    private double mMinValue;                           //!< 設定値(最小)
    private double mMaxValue;                              //!< 設定値(最大)

    private int mIllumSpanMin      = 0;
    private int mIllumSpanMax	   = 7;
    private int mDirection         = DIRECTION_NORMAL;

	private int centerX 			= 0;
	private int centerY 			= 0;

	private ImageView mColorPickerBgView = null;
	private ImageView mColorPickerInnerView = null;
	private ImageView mColorPickerRotateView = null;
	private ImageView mColorPickerArrowView = null;
	
    private Bitmap mImage      		= null;	//!< 画像データ
    private Bitmap mImageArrow		= null;
    private Bitmap mColorPickerBitmap = null;
    
    private OnDJIllumChangeListener mListener = null;
    
    private View.OnTouchListener mTouchListner = null;
    
    /**
     * Set on press and cleared once a rotate command is sent, so a drag that changed the step does
     * not also send a color on release.
     */
    private boolean isClick = false;
    
    private boolean isSupport = false;
    
    private int mTouchRed 			= 0;
    private int mTouchGreen			= 0;
    private int mTouchBlue			= 0;
    
    private int mPreviousRed 			= 0;
    private int mPreviousGreen			= 0;
    private int mPreviousBlue			= 0;

    // ===========================================================
    // Constructors
    // ===========================================================

    public TMAXIlluminationControl(Context context) {
        super(context);
        initialize(context, null, 0);
    }


    public TMAXIlluminationControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public TMAXIlluminationControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }
    
    // ===========================================================
    // Getter & Setter
    // ===========================================================
	public interface OnDJIllumChangeListener {
	    public abstract void sendIllumColor(int color);
	    
	    public abstract void sendRotateCommand(int direction);
	}
	
	public void setOnDJIllumChangeListener(OnDJIllumChangeListener l) {
		mListener = l;
	}

    private void initialize(Context context, AttributeSet attrs, int defStyle)
    {
		// At construction both bitmaps are still null, so this call changes nothing here.
		cleanAllBitmap();	
		
		Resources res = context.getResources();

		// Inflating with this as root attaches the layout's children to this control, so the
		// lookups below find them.
		final TMAXIlluminationControl illumControlView = (TMAXIlluminationControl)LayoutInflater.from(context).inflate(R.layout.djillum_colorwheel, this);

		mColorPickerBgView = (ImageView) illumControlView.findViewById(R.id.illum_color_bg);
		mColorPickerInnerView = (ImageView) illumControlView.findViewById(R.id.illum_color_inner);
		mColorPickerRotateView = (ImageView) illumControlView.findViewById(R.id.illum_color_rotate);
		mColorPickerArrowView = (ImageView) illumControlView.findViewById(R.id.illum_color_arrow);

		// Kept apart from mImage so findColor can sample its own copy of the inner image after
		// mImage is reassigned.
		mColorPickerBitmap = BitmapFactory.decodeResource(res, R.drawable.btn_ca_00_inner);
		mImage      = BitmapFactory.decodeResource(res, R.drawable.btn_ca_00_inner);
		mColorPickerInnerView.setImageBitmap(mImage);
		mImage      = BitmapFactory.decodeResource(res, R.drawable.btn_ca_00_rotate);
		mColorPickerRotateView.setImageBitmap(mImage);
		
		mImageArrow = BitmapFactory.decodeResource(res, R.drawable.btn_ca_00_indicator);

		mImage      = BitmapFactory.decodeResource(res, R.drawable.btn_ca_00_bg);
		mColorPickerBgView.setImageBitmap(mImage);
		
		mColorPickerBgView.setOnTouchListener(new OnTouchListener());

        // With both steps starting at 0, this gives mCurrentValue 0, mMaxValue 7 × 30 = 210 and
        // mMinValue 0.
        mValue = mOldIllumValue;
        mCurrentValue 		 = (double)((double)mValue * ILLUM_PROGRESS_SPAN_DEGREE);
        mMaxValue			 = (double)((double)mIllumSpanMax * ILLUM_PROGRESS_SPAN_DEGREE);
        mMinValue = (double)((double)mIllumSpanMin * ILLUM_PROGRESS_SPAN_DEGREE);
    }

    
    /**
     * Recycles only the bitmap currently in mImage, which after initialize is the background, then
     * clears the three image views; the arrow bitmap is recycled separately.
     */
    public void cleanAllBitmap()
    {
    	if (mImage != null) {
    		mImage.recycle();
    		mImage = null;
    		mColorPickerBgView.setImageDrawable(null);
    		mColorPickerInnerView.setImageDrawable(null);
    		mColorPickerRotateView.setImageDrawable(null);
    	}
   	
    	if (mImageArrow != null) {
    		mImageArrow.recycle();
    		mImageArrow = null;
    		mColorPickerArrowView.setImageBitmap(null);
    	}
    }
       
    private class OnTouchListener implements View.OnTouchListener {
    	private float startX = 0;
		private float startY = 0;
		/**
		 * Returning true for every event keeps the whole gesture on the background view, so move
		 * and up events keep arriving.
		 */
		public boolean onTouch(View v, MotionEvent event) { 
			int action = event.getAction(); 
			int x = (int)event.getX();
			int y = (int)event.getY();
			
			switch (action) {		
			case MotionEvent.ACTION_DOWN:
				isClick = true;
				startX = event.getX();
				startY = event.getY();
				
				//Remove Rotation
				if (!isSupportRotation()) { 
					int color = findColor(mColorPickerInnerView, mColorPickerBitmap, x, y);
					mListener.sendIllumColor(color);
				}
				break;
			case MotionEvent.ACTION_UP:				
				float moveX = event.getX();
				float moveY = event.getY();

				// A tap that never changed the step sends the color at the release point.
				if (isSupportRotation() && isClick) {
					int color = findColor(mColorPickerInnerView, mColorPickerBitmap, x, y);
					mListener.sendIllumColor(color);
					isClick = false;	
				}	
				
				startX = 0;
				startY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float tempX = event.getX();
				float tempY = event.getY();
				
				if (isSupportRotation()) {
					if (checkValue(startX, startY, tempX, tempY)) {
						// A rotate command goes out only when checkValue crossed into a different
						// step, not on every move.
						if(mValue != mOldIllumValue) {
							mListener.sendRotateCommand(mDirection);
							isClick = false;
						}
					}
				} else {
					int color = findColor(mColorPickerInnerView, mColorPickerBitmap, x, y);
					mListener.sendIllumColor(color);
				}
				startX = tempX;
				startY = tempY;

				break;
			}
			return true; 
		}
		
		/**
		 * Maps a coordinate to its offset from the center as a fraction of the center coordinate,
		 * so positions inside the view fall roughly between -1 and 1.
		 */
		private double convert(double value, double centerValue) {
			double radus = ((value - centerValue) / centerValue);
			return radus;
		}
		
		//タッチ移動の回転角度から値と方向を更新する
		private boolean checkValue(double oldX, double oldY, double nowX, double nowY)
		{
			// The center is read from the whole control's size on each call, so the angle math
			// follows layout changes.
			centerX = TMAXIlluminationControl.this.getWidth() / 2;
			centerY = TMAXIlluminationControl.this.getHeight() / 2;

			//*** 変数宣言            ***//
			double nowA;                            //!< 中心からタッチ位置の角度

			//*** 中心位置からの移動量計算  ***//
            double vOld = Math.atan2(convert(oldX, centerX), convert(oldY, centerY));
            // With x passed first, atan2 measures the angle from the vertical axis, and the
            // difference between the two calls is the angle swept since the last event.
            double vNow = Math.atan2(convert(nowX, centerX), convert(nowY, centerY));

            //*** 移動角度変換    ***//
            nowA = (vNow - vOld);

			//中点からX,Y座標間の距離を算出する
			double Distance = Math.sqrt((double)((oldX - centerX)*(oldX - centerX) + (oldY - centerY)*(oldY - centerY)));

			//中点から一定の距離以下であれば無効と判断する
			double maxDistance = Math.sqrt((double)(centerX*centerX + centerY*centerY));
			// Angles near the center are unstable; for a 200×200 control the half-diagonal is
			// about 141.4, so moves starting closer than about 14.1 pixels are ignored.
			if (Distance < (maxDistance * 0.1))
			{
				return false;
			}

			// 角度がおかしい場合は無効と判断
			if(Math.abs(nowA)>Math.PI*0.9) {
				return false;
			}

			// 円の周りを移動して左右どちらに進んだか判断する
			if(nowA > Math.PI) {
				nowA -= 2*Math.PI;
			}
			else if(nowA < -Math.PI) {
				nowA += 2*Math.PI;
			}

			double oldValue = mCurrentValue;
			// The swept angle is converted to degrees and subtracted; for example mCurrentValue 25
			// and a sweep of -0.1 radians gives about 30.73.
			mCurrentValue -= (nowA*180/Math.PI);

            // Leaving the range wraps to the other end: below 0 jumps to 210 as DOWN, above 210
            // jumps to 0 as UP.
            if (mCurrentValue < 0) {
                mCurrentValue = mMaxValue;
                mDirection    = DIRECTION_DOWN;
            } else if(mCurrentValue > mMaxValue) {
            	mCurrentValue = mMinValue;
            	mDirection    = DIRECTION_UP;
            } else {
                if(mCurrentValue < oldValue) {
                    mDirection    = DIRECTION_DOWN;
                } else if(mCurrentValue == oldValue) {
                    mDirection    = DIRECTION_NORMAL;
                } else {
                    mDirection    = DIRECTION_UP;
                }
            }
			
			// Reuses maxDistance to hold the value in steps; truncation then turns 30.73 / 30 into
			// step 1.
			maxDistance = (double)mCurrentValue / ILLUM_PROGRESS_SPAN_DEGREE;

			mOldIllumValue = mValue;
			mValue = (int)maxDistance;

			// The rotate image turns only when the step changes, so it moves in step jumps rather
			// than tracking every small drag.
			if (mValue != mOldIllumValue) {
				animateeffect(mColorPickerRotateView, (float)(oldValue % 360), 
							  (float)(mCurrentValue % 360));
			}

			return true;
		}
	};
   
	//アニメーション
	private void animateeffect(ImageView view, float startAngle, float endAngle)
	{
		final float centerX = view.getWidth() / 2.0f;
		final float centerY = view.getHeight() / 2.0f;
		RotateAnimation anim = null;
		
		anim = (RotateAnimation) new RotateAnimation(startAngle, endAngle, centerX, centerY);

		// A 1 ms duration with fillAfter makes the image jump to the end angle and stay there.
		anim.setDuration(1);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	private static int findColor(ImageView v, Bitmap bitmap, int x, int y)
		throws NullPointerException {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		
		// Scales touch coordinates to bitmap pixels by the view's size; with a 300-pixel-wide
		// bitmap in a 150-pixel view, x 40 becomes 80.
		x = (int) (x * (double)(bitmap.getWidth() / (double)v.getWidth()));
		y = (int) (y * (double)(bitmap.getHeight() / (double)v.getHeight()));
		//**********タップ位置にある色を調べる**********

		int c = 0;
		int r = 0;
		int g = 0;
		int b = 0;
		
		int count = 0;
		// Averages the 3×3 block around the point; getPixel throws for out-of-bounds pixels, which
		// the empty catch skips without counting.
		for(int i = x-1; i <= x+1; i++) {
		   for(int j = y-1; j <= y+1; j++) {
			   try {
			     c = bitmap.getPixel(i, j);
			     // タップ周囲の画素の平均化
			     r += Color.red(c);
			     g += Color.green(c);
			     b += Color.blue(c);
			     count++;
			   } catch(Exception e){}
		   }
		}
		// Unless all nine pixels were read, as at the bitmap edge, the result is black rather than
		// a partial average.
		if(count==9) {
		   r /= count;
		   g /= count;
		   b /= count;
		}
		else {
		   r = 0;
		   g = 0;
		   b = 0;
		}
		   
		c = Color.rgb(r, g, b);

		return c;
	}
	
	/**
	 * Only a true value sets the arrow image; false leaves any arrow already shown.
	 */
	public void SetSupportRotation(boolean isSupport) {
		this.isSupport = isSupport;
		if (this.isSupport) {
			mColorPickerArrowView.setImageBitmap(mImageArrow);
		}
	}
	
	private boolean isSupportRotation() {
		return isSupport;
	}
}
