/*
 * Builds a non-cancelable AlertDialog whose title, message, buttons and optional single-choice
 * list come from an argument Bundle filled by the newInstance factories. When the dialog is
 * created, onCreateDialog picks a listener: the target fragment if one is set, otherwise the
 * hosting activity. Button and list clicks then come back through onClick, which passes the
 * fragment's tag to that listener so one host can tell several dialogs apart. Because show commits
 * its transaction allowing state loss, it can be called after the host has saved its state.
 */
package com.zennolor.avc.diga.maxjuke;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.EventListener;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    public static final int TYPE_POSITIVE_ONLY = 0; //{OKのみ}
    public static final int TYPE_POSITIVE_NEGATIVE = 1; //{OK、Cancel}
    /**
     * For the two list types, tapping a row reaches onClick with the row index as which, and that
     * index is forwarded to onClickAlertDialogList.
     */
    public static final int TYPE_SINGLE_CHOICE_LIST = 2; //{リスト}
    public static final int TYPE_SINGLE_CHOICE_LIST_CANCEL = 3; //{リスト、Cancel}

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_TYPE = "type";
    private static final String KEY_LIST = "list";
    private static final String KEY_LIST_POSITION = "position";
    /**
     * Reset and resolved again on every onCreateDialog; it stays null when neither the target
     * fragment nor the activity implements the interface, and then every click is dropped.
     */
    private OnClickAlertDialogListener mListener;

    /**
     * For the button-only types: no list or position is stored, so a list type built through this
     * factory has no items to show.
     */
    public static AlertDialogFragment newInstance(String title, String message, int type, Fragment targetFragment) {
        AlertDialogFragment instance = new AlertDialogFragment();

        // Back presses and outside touches do not dismiss the dialog, so the user has to answer
        // through its buttons or list.
        instance.setCancelable(false);

        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putInt(KEY_TYPE, type);

        instance.setArguments(args);
        // The target may be null, in which case onCreateDialog falls back to the hosting activity
        // as the listener.
        instance.setTargetFragment(targetFragment, 0);
        return instance;

    }

    /**
     * Only TYPE_SINGLE_CHOICE_LIST and TYPE_SINGLE_CHOICE_LIST_CANCEL read list and position,
     * where position is the row shown as already checked.
     */
    public static AlertDialogFragment newInstance(String title, String message, int type,
                                                  String[] list, int position, Fragment targetFragment) {
        AlertDialogFragment instance = new AlertDialogFragment();

        instance.setCancelable(false);

        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putInt(KEY_TYPE, type);
        args.putStringArray(KEY_LIST, list);
        args.putInt(KEY_LIST_POSITION, position);

        instance.setArguments(args);
        instance.setTargetFragment(targetFragment, 0);
        return instance;

    }

    @Override
    public void show(FragmentManager manager, String tag){
        // Overridden so that it commits with commitAllowingStateLoss and showing after
        // onSaveInstanceState does not throw; the dialog may not survive a later state restore.
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * {@link AlertDialog} のインスタンスを生成する。
     * 
     * 呼び出し時に、
     * setTargetFragment使用して、自分を呼び出しを待ち受ける実体側で準備が必要なためコールは必須。
     * 待ち受け側は AlertDialogFragment.OnClickAlertDialogListener を実装する。
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
 
        mListener = null;
    	Fragment fragment = getTargetFragment();
    	// A non-null target fragment wins even if it does not implement the listener, and in that
    	// case the activity is not consulted.
    	if(fragment != null){
    		if(fragment instanceof OnClickAlertDialogListener) {
    			mListener = (OnClickAlertDialogListener)fragment;
    		}
    	}else{
    		FragmentActivity parent = getActivity();
    		if(parent instanceof OnClickAlertDialogListener) {
    			mListener = (OnClickAlertDialogListener)parent;
    		}
    	}
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final Bundle args = getArguments();
        
        builder.setTitle(args.getString(KEY_TITLE));
        builder.setMessage(args.getString(KEY_MESSAGE));

        // Any type value other than 1, 2 or 3, including TYPE_POSITIVE_ONLY, falls to the last
        // branch and gets a single OK button.
        final int type = args.getInt(KEY_TYPE);
        if(type == TYPE_SINGLE_CHOICE_LIST) {
            builder.setSingleChoiceItems(args.getStringArray(KEY_LIST), args.getInt(KEY_LIST_POSITION), this);
        }
        else if(type ==  TYPE_SINGLE_CHOICE_LIST_CANCEL){
            builder.setSingleChoiceItems(args.getStringArray(KEY_LIST), args.getInt(KEY_LIST_POSITION), this);
            builder.setNegativeButton(R.string.ms_3_6_cancel, this);
        }
        else if(type == TYPE_POSITIVE_NEGATIVE){
            builder.setPositiveButton(R.string.ms_3_5_ok, this);
            builder.setNegativeButton(R.string.ms_3_6_cancel, this);
        }
        else {
            builder.setPositiveButton(R.string.ms_3_5_ok, this);
        }

        return builder.create();
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Buttons report negative BUTTON_* constants, while list rows report their index from 0
        // up, so every non-button value lands in default as a row index.
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            if(mListener != null){
            	String tag = getTag();
            	// A dialog added without a tag sends no callback, because the tag is the only way
            	// the listener tells dialogs apart.
            	if(tag != null){
            		mListener.onClickAlertDialogPositive(tag);
            	}
            }

            break;
        case DialogInterface.BUTTON_NEGATIVE:
            if(mListener != null){
            	String tag = getTag();
            	if(tag != null){
            		mListener.onClickAlertDialogNegative(tag);
            	}
            }

            break;

        default:
            // リスト項目の選択
            if(mListener != null){
            	String tag = getTag();
            	if(tag != null){
            		mListener.onClickAlertDialogList(tag, which);
            	}
            }

            break;
        }

    }

    public interface OnClickAlertDialogListener extends EventListener {
        void onClickAlertDialogPositive(String tag);
        void onClickAlertDialogNegative(String tag);
        void onClickAlertDialogList(String tag, int item);
    }
}
