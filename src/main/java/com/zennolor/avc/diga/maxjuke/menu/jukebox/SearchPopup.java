/*
 * A PopupWindow index strip: a column of search keys placed along the right edge of a parent view,
 * where releasing a touch picks a key and posts it to a handler. The constructor converts the dp
 * sizes to pixels using the screen density and reads the parent's window location and width once,
 * installs the touch interceptor, and then builds the key views. show places the strip at the
 * computed spot, and hide drops the handler before dismissing. Because the position is taken at
 * construction, it reflects the parent's layout at that moment.
 */
package com.zennolor.avc.diga.maxjuke.menu.jukebox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

public class SearchPopup extends PopupWindow {
	private static final boolean DEBUG = false;
	private final static String TAG = SearchPopup.class.getSimpleName();

	/**
	 * Guards the handler assignment in setTouchHandler.
	 */
	final Object LOCK = new Object();
	/**
	 * The what code carried by every touch message this popup posts.
	 */
	public static final int WHAT_TOUCH_EVENT = 1;
	public static final int WHAT_2 = 2;
	public static final int WHAT_3 = 3;

	private Handler mHandlerTouch;
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final View mParent;
	private String[] mSearchKey;
	private int mSelfFolderStatus;
	private float mDensity;
	private int mSearchPopupTextViewFontSize;
	private int mSearchPopupHeight;
	private int mSearchPopupWidth;
	private static final float SEARCH_POPUP_WINDOW_WIDTH_DIP = 30;
	private static final float SEARCH_POPUP_TEXT_VIEW_PADDING = 6;
	private int mSearchPopupTextViewPadding;
	private int mSearchPopupLocationX;
	private int mSearchPopupLocationY;

	private int[] mDrawingLocation = new int[2];
	private int[] mScreenLocation = new int[2];

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public SearchPopup(Context context, View aFolderContainer,
			String[] mSearchKey) {
		super(context);
		mParent = aFolderContainer;
		mContext = context;
		this.mSearchKey = mSearchKey;
		mInflater = LayoutInflater.from(context);

		mDensity = context.getResources().getDisplayMetrics().density;
		// Converts dp to px with rounding: at density 2.0, padding becomes 12 px and width 60 px,
		// so with 27 keys the height is (60 + 24) * 27 = 2268 px.
		mSearchPopupTextViewPadding = (int) (SEARCH_POPUP_TEXT_VIEW_PADDING
				* mDensity + 0.5f);
		mSearchPopupWidth = (int) (SEARCH_POPUP_WINDOW_WIDTH_DIP * mDensity + 0.5f);
		mSearchPopupHeight = (mSearchPopupWidth + mSearchPopupTextViewPadding * 2)
				* mSearchKey.length;

		mParent.getLocationInWindow(mDrawingLocation);
		mParent.getLocationOnScreen(mScreenLocation);

		MyLog.i(DEBUG, TAG, "LocationInWindow:" + mDrawingLocation[0] + " " + mDrawingLocation[1]);
		MyLog.i(DEBUG, TAG, "LocationOnScreen:" + mScreenLocation[0] + " " + mScreenLocation[1]);

		// Lines the popup's right edge up with the parent's right edge and its top with the
		// parent's top, in window coordinates.
		mSearchPopupLocationX = mDrawingLocation[0] + mParent.getWidth() - mSearchPopupWidth;
		mSearchPopupLocationY = mDrawingLocation[1];

		// With the numbers above: 2268 / 29 = 78, minus 24 gives 54.
		mSearchPopupTextViewFontSize = mSearchPopupHeight / (mSearchKey.length + 2)
				- mSearchPopupTextViewPadding * 2;

		MyLog.i(DEBUG, TAG, "mSearchKey.length:" + mSearchKey.length);
		MyLog.i(DEBUG, TAG, "mSearchPopupHeight:" + mSearchPopupHeight);
		MyLog.i(DEBUG, TAG, "mSearchPopupTextViewPadding:"
				+ mSearchPopupTextViewPadding);
		MyLog.i(DEBUG, TAG, "mSearchPopupTextViewFontSize:"
				+ mSearchPopupTextViewFontSize);

		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Only the release is acted on, and returning true consumes every touch event, so
				// the key views inside never receive them.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int eventX = (int) event.getX();
					int eventY = (int) event.getY();
					MyLog.i(DEBUG, TAG, "view:" + view.toString());
					MyLog.i(DEBUG, TAG, "Height:" + view.getHeight());
					MyLog.i(DEBUG, TAG, "Width :" + view.getWidth());
					MyLog.i(DEBUG, TAG, "x:" + eventX);
					MyLog.i(DEBUG, TAG, "y:" + eventY);
					int displayCount = SearchPopup.this.mSearchKey.length;
					// After hide clears the handler, touches are swallowed and nothing is posted.
					if (mHandlerTouch != null) {
						Message message = new Message();
						message.what = WHAT_TOUCH_EVENT;
						message.arg1 = mSelfFolderStatus;
						// Map the touched row to the index of its search key
						message.arg2 = eventY/(view.getHeight()/displayCount);
						// Touches above the top or below the last slice are clamped to the first
						// or last key, so the array index stays in range.
						if (message.arg2 < 0) {
							message.arg2 = 0;
						}
						if (message.arg2 >= SearchPopup.this.mSearchKey.length){
							message.arg2 = SearchPopup.this.mSearchKey.length - 1;
						}
						message.obj = SearchPopup.this.mSearchKey[message.arg2];
						mHandlerTouch.sendMessage(message);
					}
				}
				return true;
			}
		});
		initView();
	}

	public void setTouchHandler(Handler aHander) {
		synchronized (LOCK) {
			mHandlerTouch = aHander;
		}
	}

	public void setSelfFolderStatus(int aStatus) {
		mSelfFolderStatus = aStatus;
	}

	/**
	 * 画面描画を行う
	 */
	private void initView() {
		// The root of search_popup is cast to LinearLayout when rows are added, so that layout
		// must have a LinearLayout root.
		View view = mInflater.inflate(R.layout.search_popup, null);
		setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		setWidth(mSearchPopupWidth);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		int height;
		int fontSize;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		MyLog.i(DEBUG, TAG, "Height:" + disp.getHeight());
		MyLog.i(DEBUG, TAG, "Width :" + disp.getWidth());

		height = disp.getHeight();

		// The text size in dp is chosen from the display height in pixels: 320 or less gives 11,
		// up to 400 gives 13, up to 480 gives 14, and anything taller, such as 800, gives 18.
		if (height <= 320) {
			fontSize = 11;
		} else if (height <= 400) {
			fontSize = 13;
		} else if (height <= 480) {
			fontSize = 14;
		} else {
			fontSize = 18;
		}

		MyLog.i(DEBUG, TAG, "Height:" + this.getHeight());
		MyLog.i(DEBUG, TAG, "Width :" + this.getWidth());
		for (int index = 0; index < mSearchKey.length; index++) {

			TextView _ThreView = new TextView(mContext);
			// The first key is always displayed as "#", whatever its value, while touch messages
			// still carry mSearchKey[0] itself.
			if (index == 0) {
				_ThreView.setText("#");
			} else {
				_ThreView.setText(mSearchKey[index]);
			}
			_ThreView.setSingleLine();
			_ThreView.setPadding(mSearchPopupTextViewPadding, mSearchPopupTextViewPadding,
					mSearchPopupTextViewPadding, mSearchPopupTextViewPadding);
			_ThreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			_ThreView.setTextColor(mContext.getResources().getColor(
					R.color.list_text_black));
			_ThreView.setTypeface(Typeface.DEFAULT_BOLD);
			_ThreView.setGravity(Gravity.CENTER_HORIZONTAL);
			((LinearLayout) view).addView(_ThreView);
		}
		view.setBackgroundColor(Color.TRANSPARENT);

		setContentView(view);

		MyLog.i(DEBUG, TAG, "mParent:");
		MyLog.i(DEBUG, TAG, "Height:" + mParent.getHeight());
		MyLog.i(DEBUG, TAG, "Width :" + mParent.getWidth());
		MyLog.i(DEBUG, TAG, "Top:" + mParent.getTop());
		MyLog.i(DEBUG, TAG, "Left:" + mParent.getLeft());
		MyLog.i(DEBUG, TAG, "Right:" + mParent.getRight());
		MyLog.i(DEBUG, TAG, "Bottom:" + mParent.getBottom());
		MyLog.i(DEBUG, TAG, "popUpContainer:");
		MyLog.i(DEBUG, TAG, "Height:" + view.getHeight());
		MyLog.i(DEBUG, TAG, "Width :" + view.getWidth());
		MyLog.i(DEBUG, TAG, "Top:" + view.getTop());

		// The popup receives touches on itself, and touches outside it are not delivered to it.
		setTouchable(true);
		setOutsideTouchable(false);
	}

	public void show(View aAnchorView) {
		// The background drawable is set again on each show, before the popup is placed at the
		// position computed in the constructor.
		setBackgroundDrawable(mContext.getResources().getDrawable(
				android.R.drawable.menuitem_background));
		showAtLocation(aAnchorView, Gravity.NO_GRAVITY, mSearchPopupLocationX, mSearchPopupLocationY);
	}

	public void hide() {
		// The handler is cleared before dismissing, so a release that arrives during dismissal
		// posts no message.
		mHandlerTouch = null;
		dismiss();
	}

}
