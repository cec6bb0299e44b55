/*
 * Drives a round colour-picker image that sends lighting remote-control codes over Bluetooth.
 * onCreateView sets up the touch and off-button listeners and fills mRemoconData, whose list order
 * links each index to one touch sector or to the off button. onTouch turns a touch point into an
 * angle around the image centre and moves focus between seven sector buttons while the finger is
 * down or moving. On release it sends that sector's two-byte code through the inherited Bluetooth
 * service. Sending needs mMaxApplication, which is set only in onActivityCreated, and is skipped
 * in demonstration mode.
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
 * AKX2018の照明画面クラス
 */
public class AkxIlluminationFragment extends MaxFragment implements View.OnTouchListener, View.OnClickListener {
	private static boolean DEBUG;
	private static final String TAG = "AkxIlluminationFragment";
	
	private AlertDialogFragment mAlertDialog;
	private MaxApplication mMaxApplication;
	private View mImage;
	private ImageView mColorButton1;
	private ImageView mColorButton2;
	private ImageView mColorButton3;
	private ImageView mColorButton4;
	private ImageView mColorButton5;
	private ImageView mColorButton6;
	private ImageView mColorButtonAuto;
	private Button mIllminationOffButton;
	
	/**
	 * Indices 0 to 6 are the seven touch sectors, in the order onTouch tests them, and index 7 is
	 * the off button, so the entries must stay in the order setColorCodeData adds them.
	 */
	ArrayList<ColorCommandCode> mRemoconData;

	private Timer mSendingTimeout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_illumination_akx2018, container, false);

		mImage = view.findViewById(R.id.image);
		mImage.setOnTouchListener(this);
		mColorButton1 = (ImageView)view.findViewById(R.id.color1_blue);
		mColorButton2 = (ImageView)view.findViewById(R.id.color2_red);
		mColorButton3 = (ImageView)view.findViewById(R.id.color3_green);
		mColorButton4 = (ImageView)view.findViewById(R.id.color4_magenta);
		mColorButton5 = (ImageView)view.findViewById(R.id.color5_yellow);
		mColorButton6 = (ImageView)view.findViewById(R.id.color6_cyan);
		mColorButtonAuto = (ImageView)view.findViewById(R.id.color_auto);

		mIllminationOffButton = (Button)view.findViewById(R.id.illminationOff);
		mIllminationOffButton.setOnClickListener(this);
		
		// Builds the code list before the view is returned, so it exists before any touch or click
		// can reach onTouch or onClick.
		setColorCodeData();		

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateTitleBar(getString(R.string.ms_1_8_dj_illumination));

		((MainActivity) getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		// Until this runs, mMaxApplication is null and onTouch and onClick send nothing. The
		// listener registered just above is removed again in onDestroyView, which keeps the pair
		// balanced when the view is re-created.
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
		// Cancels the timer only if one was set; nothing in this class starts it.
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
		// A touch outside the circle that fits the smaller side of the image clears whichever
		// button has focus and sends nothing. Example: in a 400x300 image, a touch at (350,150)
		// gives xx=150, yy=0 and r=150, which is not above 150, so it counts as inside. A touch at
		// (360,150) gives r=160, which is outside, so it is ignored.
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
			}else if(mColorButtonAuto.isFocused()){
				mColorButtonAuto.clearFocus();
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
		// The angle is in degrees, counterclockwise from the right with up as positive, from -180
		// up to but not including 180. Example: a touch 50 px right of and 50 px above the centre
		// gives xx=50 and yy=-50; atan2 gives -45 degrees, flipped to 45, which is in the 13 to 65
		// range of button 4.
		case MotionEvent.ACTION_DOWN:
			// The seven ranges are 51 or 52 degrees wide and meet with no gaps, so exactly one
			// branch matches any angle. The yellow range wraps across the 180/-180 seam.
			if (angle <= 13 && angle > -38) {
				// 右（青）
				mColorButton1.requestFocus();
			} else if (angle <= 168 && angle > 116) {
				// 左上（赤）
				mColorButton2.requestFocus();
			} else if (angle <= -89 && angle > -141) {
				// 下（緑）
				mColorButton3.requestFocus();
			} else if (angle <= 65 && angle > 13) {
				// 右上（マゼンタ）
				mColorButton4.requestFocus();
			} else if (angle <= -141 || angle > 168) {
				// 左（黄）
				mColorButton5.requestFocus();
			} else if (angle <= -38 && angle > -89) {
				// 右下（シアン）
				mColorButton6.requestFocus();
			} else if (angle <= 116 && angle > 65) {
				// 上（Auto）
				mColorButtonAuto.requestFocus();
			}
			break;

		// Repeats the DOWN mapping so focus follows the finger while dragging; no command is sent
		// until release.
		case MotionEvent.ACTION_MOVE:
			if (angle <= 13 && angle > -38) {
				// 右
				mColorButton1.requestFocus();
			} else if (angle <= 168 && angle > 116) {
				// 左上
				mColorButton2.requestFocus();
			} else if (angle <= -89 && angle > -141) {
				// 下
				mColorButton3.requestFocus();
			} else if (angle <= 65 && angle > 13) {
				// 右上
				mColorButton4.requestFocus();
			} else if (angle <= -141 || angle > 168) {
				// 左
				mColorButton5.requestFocus();
			} else if (angle <= -38 && angle > -89) {
				// 右下
				mColorButton6.requestFocus();
			} else if (angle <= 116 && angle > 65) {
				// 上
				mColorButtonAuto.requestFocus();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// In demonstration mode, or before onActivityCreated, nothing is sent and focus also
			// stays on the button, because the clearFocus calls sit inside this check.
			if (mMaxApplication != null && !mMaxApplication.isDemonstration()) {
				byte[] code = null;
				if (angle <= 13 && angle > -38) {
					code = mRemoconData.get(0).mCode;
					mColorButton1.clearFocus();
				} else if (angle <= 168 && angle > 116) {
					code = mRemoconData.get(1).mCode;
					mColorButton2.clearFocus();
				} else if (angle <= -89 && angle > -141) {
					code = mRemoconData.get(2).mCode;
					mColorButton3.clearFocus();
				} else if (angle <= 65 && angle > 13) {
					code = mRemoconData.get(3).mCode;
					mColorButton4.clearFocus();
				} else if (angle <= -141 || angle > 168) {
					code = mRemoconData.get(4).mCode;
					mColorButton5.clearFocus();
				} else if (angle <= -38 && angle > -89) {
					code = mRemoconData.get(5).mCode;
					mColorButton6.clearFocus();
				} else if (angle <= 116 && angle > 65) {
					code = mRemoconData.get(6).mCode;
					mColorButtonAuto.clearFocus();
				}
				
				// Because the ranges cover every angle, code is always set once this block is
				// reached.
				if(code != null){
					mBluetoothManagerService.sendByteSpp(MaxBluetoothManagerService.COMMAND_ID_NotifyRemconCode, code);
					try {
						// Waits 130 ms after each send on the thread that delivered the touch
						// event, so sends from this handler are at least that far apart; an
						// interrupt just ends the wait early.
						Thread.sleep(130);
					} catch (InterruptedException e) {
					}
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
	 * AkxIlluminationFragmentのクリックを処理します。
	 */
	@Override
	public void onClick(View v) {
		if (mMaxApplication != null && !mMaxApplication.isDemonstration()) {
			byte[] code = null;
			switch (v.getId()) {
			case R.id.illminationOff:
				// The off button uses the last entry, index 7; any other view id leaves code null
				// and sends nothing.
				code = mRemoconData.get(7).mCode;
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
		// onTouch passes the origin as the first point, so this returns the touch point's distance
		// from the image centre.
		double xDistance = x2 - x1;
		double yDistance = y2 - y1;
		return Math.sqrt( (xDistance*xDistance) + (yDistance*yDistance) );
	}
	
	private void setColorCodeData(){
		// A new list each time, so a re-created view does not add a second set of entries and
		// shift the indices that onTouch relies on.
		mRemoconData = new ArrayList<ColorCommandCode>();

		// Every code is two bytes: a first byte of 1, then the command byte.
		setRemoconData(R.id.color1_blue, (byte) 01, (byte) 118);
		setRemoconData(R.id.color2_red, (byte) 01, (byte) 119);
		setRemoconData(R.id.color3_green, (byte) 01, (byte) 120);
		setRemoconData(R.id.color4_magenta, (byte) 01, (byte) 121);
		setRemoconData(R.id.color5_yellow, (byte) 01, (byte) 122);
		setRemoconData(R.id.color6_cyan, (byte) 01, (byte) 123);
		setRemoconData(R.id.color_auto, (byte) 01, (byte) 125);
		setRemoconData(R.id.illminationOff, (byte) 01, (byte) 0x7e);
	}
	
	private void setRemoconData(int id, byte deviceCode, byte commandCode) {
		ColorCommandCode data = new ColorCommandCode(id,new byte[] { deviceCode,commandCode });
		mRemoconData.add(data);
	}

	/**
	 * Pairs a view id with its code; onTouch and onClick read only mCode and find entries by list
	 * index, never by mTextId.
	 */
	private class ColorCommandCode {
		int mTextId;
		byte[] mCode;

		private ColorCommandCode(int textId, byte[] code) {
			mTextId = textId;
			mCode = code;
		}
	}
}
