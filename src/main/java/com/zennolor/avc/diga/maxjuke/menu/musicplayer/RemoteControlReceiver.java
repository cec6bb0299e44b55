/*
 * Receives the system media-button broadcast, lets one key-down per press through, and
 * re-broadcasts the key code of six media keys under ACTION_MEDIA_BUTTON with the code in the
 * KEYCODE extra. onReceive stores the context, and actionMediaButton then passes the key to
 * sendBroadcastKeyCode, which uses that stored context. The press flag and the time of the last
 * press are static, so they persist across receiver instances.
 */
package com.zennolor.avc.diga.maxjuke.menu.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/** 
 * MediaButton イベント Receiver
 */
public class RemoteControlReceiver extends BroadcastReceiver {

	// デバッグ用
	static final boolean DEBUG = false;
	static final String TAG = RemoteControlReceiver.class.getSimpleName();
	public static final String ACTION_MEDIA_BUTTON = "com.zennolor.avc.diga.maxjuke.actionMediaButton";
	public static final String KEYCODE = "keyCode";

	/**
	 * True once a key-down has been forwarded. It stays true until a non-down event arrives or a
	 * later key-down comes 1000 ms or more after the previous one.
	 */
	private static boolean mDown;
	private static long lastPressTime;

	private Context mContext;

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			KeyEvent event;
			mContext = context;

			// MediaButtonEventを取り出し
			event = (KeyEvent) intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null) {
				return;
			}
			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				// 1秒を経過した場合、押下フラグをリセット
				long now = System.currentTimeMillis();
				// Example: a down at 0 ms is forwarded. A second down at 500 ms with no release is
				// dropped. A down at 1600 ms clears the flag and is forwarded.
				if (now - lastPressTime >= 1000) {
					mDown = false;
				}
				lastPressTime = now;

				// A repeat count above 0 means an auto-repeat from a held key, so only the first
				// down of a press is forwarded.
				if (!mDown && event.getRepeatCount() == 0) {
					int kc = event.getKeyCode();
					actionMediaButton(kc);

					mDown = true;
				}
			}else{
				// 離した場合
				mDown = false;
			}

			if (isOrderedBroadcast()) {
				// In an ordered broadcast this stops lower-priority receivers from also handling
				// the button.
				abortBroadcast();
			}
		}
	}

	private void actionMediaButton(int keyCode){
		// Play, stop, pause, play/pause, next and previous are forwarded unchanged. Every other
		// key code is dropped.
		switch(keyCode){
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			sendBroadcastKeyCode(keyCode);
			break;

		case KeyEvent.KEYCODE_MEDIA_STOP:
			sendBroadcastKeyCode(keyCode);
			break;

		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			sendBroadcastKeyCode(keyCode);
			break;

		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			sendBroadcastKeyCode(keyCode);
			break;

		case KeyEvent.KEYCODE_MEDIA_NEXT:
			sendBroadcastKeyCode(keyCode);
			break;

		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			sendBroadcastKeyCode(keyCode);
			break;

		default:
			// ignore.
		}
	}

	private void sendBroadcastKeyCode(int keyCode){
		Intent intent = new Intent(ACTION_MEDIA_BUTTON);
		intent.putExtra(KEYCODE, keyCode);
		// mContext is always set by onReceive before this runs.
		mContext.sendBroadcast(intent);
	}
}
