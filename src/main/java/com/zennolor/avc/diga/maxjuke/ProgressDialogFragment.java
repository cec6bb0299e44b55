/*
 * A DialogFragment showing a horizontal progress bar from 0 to 100, with a fixed title and a
 * message passed in through newInstance. newInstance stores the message in the arguments and
 * records the fragment to notify. onCreateDialog then picks the listener: the target fragment if
 * one was given, otherwise the activity, and only if it implements OnProgressDialogListener.
 * Showing and dismissing both allow state loss, and a cancel reports the fragment's tag to the
 * listener.
 */
package com.zennolor.avc.diga.maxjuke;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.EventListener;

/**
 * プログレスダイアログ
 * DialogFragmentで独自拡張
 */
public class ProgressDialogFragment extends DialogFragment {
    private static final String KEY_MESSAGE = "message";    //!< メッセージ

    /**
     * インタフェース
     * コールバック用リスナを定義
     */
    public interface OnProgressDialogListener extends EventListener {
        /**
         * 中断コールバック
         * @param  tag タグ
         * @return none
         */
        public void onCancelProgressDialog(String tag);
    }

    /**
     * Resolved again each time the dialog is created; it stays null when the chosen host does not
     * implement the interface.
     */
    private OnProgressDialogListener   mListener;                   //!< リスナ
    
    /**
     * コンストラクタ
     */
    public ProgressDialogFragment() {
        super();
    }
    
    /**
     * インスタンスの作成
     * @param  message ダイアログのメッセージ
     * @param  targetFragment コールバックするフラグメント
     * @return dialog インスタンス
     */
    public static ProgressDialogFragment newInstance(String message, Fragment targetFragment) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        
        // Uses request code 0; the target is read back in onCreateDialog to find the listener.
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    /**
     * フラグメントの開始
     * @param  manager フラグメントマネージャ
     * @param  tag 自身のフラグメント向けタグ。通知向け
     * @return none
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        
        // Commits with state loss allowed, so showing after the host has saved its state does not
        // throw.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * フラグメントの終了
     * @param  none
     * @return none
     */
    @Override
    public void dismiss() {
        
        // Pairs with show: it dismisses without the saved-state check.
        dismissAllowingStateLoss();
    }

    /**
     * (callback)ダイアログの生成
     * @param  savedInstanceState セーブ済みインスタンス
     * @return dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mListener = null;
        
        Fragment targetFragment = getTargetFragment();
        
        // A target that does not implement the listener leaves mListener null, because the
        // activity is tried only when no target was set.
        if (targetFragment != null)
        {
            if (targetFragment instanceof OnProgressDialogListener)
            {
                mListener = (OnProgressDialogListener)targetFragment;
            }
        }
        else
        {
            FragmentActivity activity = getActivity();
            if (activity instanceof OnProgressDialogListener)
            {
                mListener = (OnProgressDialogListener)activity;
            }
        }
        
        ProgressDialog dialog = new ProgressDialog(getActivity());
        
        // Touches outside the dialog do not cancel it, so onCancel comes only from a back press or
        // an explicit cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setTitle(R.string.ms_4_8_progress_title);
        dialog.setMessage(getArguments().getString(KEY_MESSAGE));
        
        return dialog;
    }

    /**
     * プログレスバー更新
     * @param  value 進捗値
     * @return none
     */
    public void setProgress(int value) {
        
        // Does nothing until the dialog exists, so values sent before onCreateDialog or after
        // dismissal are dropped.
        ProgressDialog dialog = (ProgressDialog)getDialog();
        if(dialog != null) {
            dialog.setProgress(value);
        }
    }
    
    /**
     * (callback)中断処理
     * @param  dialog ダイアログ
     * @return none
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (mListener != null) {
            String tag = getTag();
            // No callback fires for an untagged fragment, since the tag is what identifies this
            // dialog to the listener.
            if (tag != null) {
                mListener.onCancelProgressDialog(getTag());
            }
        }
    }
}
