/*
 * Drives a round colour-picker image with six equal touch sectors that sends lighting
 * remote-control codes over Bluetooth. onCreateView reads the model number, uses isSplitType to
 * choose images for buttons 1, 3 and 5, sets up the touch and off-button listeners and fills
 * mRemoconData in a fixed index order. onTouch maps a touch inside the image's inscribed circle to
 * a sector and moves focus while the finger is down or moving. On release it clears focus and
 * sends that sector's two-byte code, unless mMaxApplication is still null or in demonstration
 * mode. The off button sends the last entry.
 */
package com.zennolor.avc.diga.maxjuke.menu.illumination;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zennolor.avc.diga.maxjuke.AlertDialogFragment;
import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxApplication;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.bluetooth.MaxBluetoothManagerService;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

import java.util.ArrayList;
import java.util.Timer;

/**
 * AKXタイプ2のイルミ画面クラス
 */
public class AkxType2IlluminationFragment extends MaxFragment implements View.OnTouchListener, View.OnClickListener {
	private static boolean DEBUG;
	private static final String TAG = "AkxType2IlluminationFragment";
	
	/**
	 * Model number read in onCreateView and used only to choose button images.
	 */
	private int mModelName;
	private AlertDialogFragment mAlertDialog;
	private MaxApplication mMaxApplication;
	private View mImage;
	private ImageView mColorButton1;
	private ImageView mColorButton2;
	private ImageView mColorButton3;
	private ImageView mColorButton4;
	private ImageView mColorButton5;
	private ImageView mColorButton6;
	private Button mIllminationOffButton;
	
	/**
	 * Indices 0 to 5 are the six sectors, in the order onTouch tests them, and 6 is the off
	 * button; the list order must match.
	 */
	ArrayList<ColorCommandCode> mRemoconData;

	private Timer mSendingTimeout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_illumination_type2_akx, container, false);

		// Read from the application directly, because mMaxApplication is set only later, in
		// onActivityCreated.
		mModelName = ((MaxApplication)getActivity().getApplication()).getModelName();
		
		mImage = view.findViewById(R.id.image);
		mImage.setOnTouchListener(this);
		mColorButton1 = (ImageView)view.findViewById(R.id.color1);
		mColorButton2 = (ImageView)view.findViewById(R.id.color2);
		mColorButton3 = (ImageView)view.findViewById(R.id.color3);
		mColorButton4 = (ImageView)view.findViewById(R.id.color4);
		mColorButton5 = (ImageView)view.findViewById(R.id.color5);
		mColorButton6 = (ImageView)view.findViewById(R.id.color6);
		// Only buttons 1, 3 and 5 change image with the model; buttons 2, 4 and 6 keep the images
		// from the layout.
		if(isSplitType(mModelName)){
			mColorButton1.setImageResource(R.drawable.bt_illumination_type2_6colors_color0_state);
			mColorButton3.setImageResource(R.drawable.bt_illumination_type2_6colors_color2_state);
			mColorButton5.setImageResource(R.drawable.bt_illumination_type2_6colors_color4_state);
		}else{
			mColorButton1.setImageResource(R.drawable.bt_illumination_type2_6colors_color0_state_2);
			mColorButton3.setImageResource(R.drawable.bt_illumination_type2_6colors_color2_state_2);
			mColorButton5.setImageResource(R.drawable.bt_illumination_type2_6colors_color4_state_2);
		}

		mIllminationOffButton = (Button)view.findViewById(R.id.illminationOff);
		mIllminationOffButton.setOnClickListener(this);
		
		setColorCodeData();		

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateTitleBar(getString(R.string.ms_1_8_dj_illumination));

		((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		// Until this runs, mMaxApplication is null, and neither onTouch nor onClick sends
		// anything. The listener registered above is removed in onDestroyView.
		mMaxApplication = (MaxApplication)getActivity().getApplication();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((MainActivity)getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
	}

	@Override
	public void onDestroy() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
		if(mSendingTimeout != null){
			mSendingTimeout.cancel();
			mSendingTimeout = null;
		}

		super.onDestroy();
	}

	/*  (非 Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	/**
	 * 画像領域のタッチをイベント処理
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action= event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		MyLog.v(DEBUG, TAG, "Touch x=" + x + ",y=" + y);
		
		//画像の幅と高さを取得
		int width = mImage.getWidth();
		int height = mImage.getHeight();
		
		//画像の中心を原点とした座標軸で考える
		int xx = x - width/2;
		int yy = y - height/2;
		
		//タッチした位置が中心からの距離（原点からの距離）
		double r = dist(0,0,xx,yy);
		// Touches outside the circle that fits the smaller side of the image clear any focused
		// button and send nothing; for a 400x300 image, the limit is r=150.
		if(r > height/2 || r > width/2){
			if(mColorButton1.isFocused()){
				mColorButton1.clearFocus();
			}else if(mColorButton2.isFocused()){
				mColorButton2.clearFocus();
			}else if(mColorButton3.isFocused()){
				mColorButton3.clearFocus();
			}else if(mColorButton4.isFocused()){
				mColorButton4.clearFocus();
			}else if(mColorButton5.isFocused()){
				mColorButton5.clearFocus();
			}else if(mColorButton6.isFocused()){
				mColorButton6.clearFocus();
			}
			return true;
		}
		
		//極座標に変換する
		// atan2メソッドは座標系の数学定義に合わせて設計
		// →ArcTanに「y」、「x」の順番でパラメータを指定
		// y軸が下向きのAndroid座標系だと角度は逆向きとなるため、
		// 1度分のラジアン値で割って度に変換し、-1.0を掛けて反転させる。
		double angle = Math.atan2((double)yy, (double)xx) / 0.017453292519943295 * -1.0;
		
		//タッチした方向に応じてフォーカスを切り替え
		//タッチした方向に対応したボタンのコマンドを送信
		//MotionEvent.ACTION_MOVE時はコマンドを送信しないようにする
		switch (action) {
		// The angle is in degrees, counterclockwise from the right. Example: a touch 40 px left of
		// and 70 px above the centre gives xx=-40 and yy=-70; atan2 gives about -119.7 degrees,
		// flipped to about 119.7, which is in the 90 to 150 range, so button 6 gets focus.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Six 60-degree ranges centred on multiples of 60, each including its upper bound. The
			// left range wraps across the 180/-180 seam, so every angle matches exactly one
			// branch.
			if (angle > 30 && angle <= 90) {
				// 右上
				mColorButton1.requestFocus();
			} else if (angle > -30 && angle <= 30) {
				// 右
				mColorButton2.requestFocus();
			} else if (angle > -90 && angle <= -30) {
				// 右下
				mColorButton3.requestFocus();
			} else if (angle > -150 && angle <= -90) {
				// 左下
				mColorButton4.requestFocus();
			} else if (angle > 150 || angle <= -150) {
				// 左
				mColorButton5.requestFocus();
			} else if (angle > 90 && angle <= 150) {
				// 左上
				mColorButton6.requestFocus();
			}
			break;

		// Release and cancel are handled alike, so a cancelled gesture still sends the code for
		// the last touch position.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Focus is cleared here even when the check below skips sending, because sector
			// selection comes before the demonstration test.
			byte[] code = null;
			if (angle > 30 && angle <= 90) {
				// 右上
				code = mRemoconData.get(0).mCode;
				mColorButton1.clearFocus();
			} else if (angle > -30 && angle <= 30) {
				// 右
				code = mRemoconData.get(1).mCode;
				mColorButton2.clearFocus();
			} else if (angle > -90 && angle <= -30) {
				// 右下
				code = mRemoconData.get(2).mCode;
				mColorButton3.clearFocus();
			} else if (angle > -150 && angle <= -90) {
				// 左下
				code = mRemoconData.get(3).mCode;
				mColorButton4.clearFocus();
			} else if (angle > 150 || angle <= -150) {
				// 左
				code = mRemoconData.get(4).mCode;
				mColorButton5.clearFocus();
			} else if (angle > 90 && angle <= 150) {
				// 左上
				code = mRemoconData.get(5).mCode;
				mColorButton6.clearFocus();
			}
			
			// The sector ranges cover every angle, so code is always set here; only
			// mMaxApplication decides whether a send happens.
			if (mMaxApplication != null && !mMaxApplication.isDemonstration() && code != null) {
				mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, code);
				try {
					// Waits 130 ms after each send on the thread that delivered the event, so
					// sends from this handler are at least that far apart.
					Thread.sleep(130);
				} catch (InterruptedException e) {
				}
			}
			break;
		}
		return true;
	}

	/*  (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	/**
	 * AkxType2IlluminationFragmentのクリックを処理します。
	 */
	@Override
	public void onClick(View v) {
		if (mMaxApplication != null && !mMaxApplication.isDemonstration()) {
			byte[] code = null;
			switch (v.getId()) {
			case R.id.illminationOff:
				// The off button uses index 6, the last entry; other view ids send nothing.
				code = mRemoconData.get(6).mCode;
				break;
			default:
				break;
			}
			
			if(code != null){
				mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, code);
				try {
					Thread.sleep(130);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	// (x1,y1)と(x2,y2)との距離を計算するメソッド
	private static double dist(double x1, double y1, double x2, double y2){
		double xDistance = x2 - x1;
		double yDistance = y2 - y1;
		return Math.sqrt( (xDistance*xDistance) + (yDistance*yDistance) );
	}
	
	private void setColorCodeData(){
		// A new list each time the view is built, so the indices never shift from entries left
		// over from an earlier view.
		mRemoconData = new ArrayList<ColorCommandCode>();

		// The list order does not follow the command values: index 0 (upper right) carries 121 and
		// index 1 (right) carries 118, so change an index and its command together.
		setRemoconData(R.id.color1, (byte) 01, (byte) 121);
		setRemoconData(R.id.color2, (byte) 01, (byte) 118);
		setRemoconData(R.id.color3, (byte) 01, (byte) 123);
		setRemoconData(R.id.color4, (byte) 01, (byte) 120);
		setRemoconData(R.id.color5, (byte) 01, (byte) 122);
		setRemoconData(R.id.color6, (byte) 01, (byte) 119);
		setRemoconData(R.id.illminationOff, (byte) 01, (byte) 0x7e);
	}
	
	private void setRemoconData(int id, byte deviceCode, byte commandCode) {
		ColorCommandCode data = new ColorCommandCode(id,new byte[] { deviceCode,commandCode });
		mRemoconData.add(data);
	}

	private class ColorCommandCode {
		int mTextId;
		byte[] mCode;

		private ColorCommandCode(int textId, byte[] code) {
			mTextId = textId;
			mCode = code;
		}
	}
	
	/**
	 * 引数のモデルが分割タイプであるか判定
	 * @param modelName
	 * @return true：分割タイプ
	 *         false：その他
	 */
	private boolean isSplitType(int modelName){
		// Only model number 66 counts as split type; every other value gets the "_2" image set.
		if(modelName == 66){
			return true;
		}
		return false;
	}
}
