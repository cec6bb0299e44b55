/*
 * Shows a progress dialog and reports a timeout to a listener. newInstance stores the timeout in
 * the arguments and records the target fragment. onCreateDialog picks the listener (the target
 * fragment, else the activity) and schedules mTimeoutTask. The task notifies onTimeoutWaitDialog
 * with the fragment tag, then dismisses the dialog. A user cancel notifies onCancelWaitDialog
 * instead, and onDestroy removes any pending timeout.
 */
package com.zennolor.avc.diga.maxjuke;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.EventListener;

/**
 * waitがでるダイアログフラグメント<br/>
 */
public class WaitDialogFragment extends DialogFragment {

	private OnWaitDialogListener mListener;
	private Handler mHandler = new Handler();
	
	private static final String KEY_TIMEOUT = "timeout";
	private static final String KEY_START_TIME = "startTime";
	
	public interface OnWaitDialogListener extends EventListener {
		public void onCancelWaitDialog(String tag);
		public void onTimeoutWaitDialog(String tag);
	}
	
	/**
	 * ダイアログを生成する。
	 * @param cancelable キャンセル可否
	 * @param timeout タイムアウト時間
	 * @param targetFragment ターゲットとなるFragment
	 * @return wait dialog fragment
	 */
	public static WaitDialogFragment newInstance(boolean cancelable, long timeout, Fragment targetFragment) {
		WaitDialogFragment fragment = new WaitDialogFragment();
		fragment.setCancelable(cancelable);
		Bundle args = new Bundle();
		args.putLong(KEY_TIMEOUT, timeout);
		fragment.setArguments(args);
		// The target fragment is later read back in onCreateDialog to find the listener.
		fragment.setTargetFragment(targetFragment, 0);
		return fragment;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Committing with state loss allowed lets the dialog be shown even after the activity has
		// saved its state.
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void dismiss() {
		dismissAllowingStateLoss();
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Reset on every creation, so a recreated dialog looks up its listener again.
		mListener = null;
		
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null) {
			if (targetFragment instanceof OnWaitDialogListener) {
				mListener = (OnWaitDialogListener)targetFragment;
			}
		} else {
			FragmentActivity activity = getActivity();
			if (activity instanceof OnWaitDialogListener) {
				mListener = (OnWaitDialogListener)activity;
			}
		}
		
		Bundle args = getArguments();
		long timeout = args.getLong(KEY_TIMEOUT);
		long startTime = args.getLong(KEY_START_TIME, 0);
		long now = System.currentTimeMillis();
		long delayedTimeout = timeout;
		// Example: a 60000 ms timeout first created at t and recreated at t+15000 is rescheduled
		// for 45000 ms. A negative remainder is treated as zero by Handler, so the timeout fires
		// at once.
		if (startTime != 0) {
			// タイムアウト指定と開始時間が指定された場合、
			// 残り時間を再計算する。
			delayedTimeout -= (now - startTime);
		}
		// Start time is stored on the first creation only, so each later recreation subtracts the
		// time since the dialog was first created.
		if (startTime == 0) {
			args.putLong(KEY_START_TIME, now);
		}
		setTimeout(delayedTimeout);
		Dialog dialog = new Dialog(getActivity(), R.style.custom_progress_dialog);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Handlerからコールバックを削除
		mHandler.removeCallbacks(mTimeoutTask);
	}

	/**
	 * タイムアウトを設定する。
	 * @param timeout タイムアウト
	 */
	private void setTimeout(long timeout) {
		// Handlerにコールバックを設定
		mHandler.postDelayed(mTimeoutTask, timeout);
	}
	
	private Runnable mTimeoutTask = new Runnable() {
		@Override
		public void run() {
			// The listener is notified only when it exists and the fragment has a tag, but the
			// dialog is dismissed either way.
			if (mListener != null) {
				String tag = getTag();
				if (tag != null) {
					mListener.onTimeoutWaitDialog(tag);
				}
			}
			dismiss();
		}
	};

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Only reached for cancelable dialogs, since newInstance passes the cancelable flag to
		// setCancelable.
		if (mListener != null) {
			String tag = getTag();
			if (tag != null) {
				mListener.onCancelWaitDialog(tag);
			}
		}
		
	}
}
