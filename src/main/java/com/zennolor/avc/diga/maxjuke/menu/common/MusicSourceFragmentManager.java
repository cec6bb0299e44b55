/*
 * Gives subclasses two helpers for the child fragment manager: one swaps the fragment shown in
 * music_source_base, and the other clears the whole child back stack.
 */
package com.zennolor.avc.diga.maxjuke.menu.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.util.log.MyLog;

public class MusicSourceFragmentManager extends MaxFragment {
	private static final String TAG = MusicSourceFragmentManager.class.getSimpleName();
	private static final boolean DEBUG = false;

	public void replaceFlagment(Fragment fragment, boolean addToBACK_STACK){
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// With the flag set, Back undoes this replace; without it, the old fragment is gone for
		// good.
		if (addToBACK_STACK) ft.addToBackStack(null);
		ft.replace(R.id.music_source_base, fragment);
		ft.commit();
	}

	public boolean popFragment(){
		MyLog.i(DEBUG, TAG, "getChildFragmentManager().getBackStackEntryCount()" + getChildFragmentManager().getBackStackEntryCount());
		// Popping inclusively to the first entry removes every entry. The pending-transaction run
		// applies it at once, so a replace that follows sees the empty stack. Returns false when
		// there was nothing to pop.
		if (getChildFragmentManager().getBackStackEntryCount() > 0){
			getChildFragmentManager().popBackStack(getChildFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			getChildFragmentManager().executePendingTransactions();
			return true;
		} else {
			return false;
		}
	}
}
