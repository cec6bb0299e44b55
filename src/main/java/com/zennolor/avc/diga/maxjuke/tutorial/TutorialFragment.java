package com.zennolor.avc.diga.maxjuke.tutorial;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;

import java.util.ArrayList;

/**
 * Tutorial screen: shows a read-only list of tutorial rows and returns to the previous fragment on
 * the OK button or on Back.
 */
public class TutorialFragment extends MaxFragment {

	// define for tag
	static final String TAG = TutorialFragment.class.getSimpleName();
	// define for debug
	static final boolean DEBUG = false;

	// view item
	private ListView mListViewItemList = null; 
	private Button mButtonOk = null;

	@Override
	// override method

	/*
	 *  onCreateView
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// inflate layout
		View v = inflater.inflate(R.layout.fragment_tutorial , container , false);

		// simply cast to ListView
		mListViewItemList = (ListView) v.findViewById(R.id.listViewItemList);

		// get OK button
		mButtonOk = (Button)v.findViewById(R.id.buttonOk);
		// set listener of OK button
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			// set listener method - when clicked
			public void onClick(View v) {
				// The OK button and the Back key share this path, so both restore the title bar
				// the same way.
				onClickBack();
			}
		});

		// display tutorial
		dispTutorial();

		// The list is filled here, before the activity is known to be attached; dispTutorial
		// returns early if getActivity() is null.
		return v;
	}

	// override method

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initialize title bar
		updateTitleBar(getString(R.string.tutorial_title));

		// The title is set before this null check, so only the title bar parts and listeners are
		// skipped when the activity is gone.
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity == null) {
			return;
		}
		
		// The same mode value must be passed to showPartsOnTitleBar in onClickBack, or the hidden
		// parts stay hidden.
		final int TITLEBAR_SHOW_MODE_TUTORIAL = 6;	// title bar show mode for Tutorial
		
		// hide title bar parts
		mainActivity.hidePartsOnTitleBar( 
				TITLEBAR_SHOW_MODE_TUTORIAL 
				);
		
		// set Activity's listener of receiving KeyEvent
		mainActivity.setFragmentActionListener(mDispatchKeyEventFragmentActionListener);

		// set Activity's listener of Bluetooth changed status
		mainActivity.setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
	}

	/**
	 * Builds a new adapter from TutorialDataManager on every call; the list is not reused between
	 * view creations.
	 */
	private void dispTutorial() {
		
		// get Activity
		MainActivity activity = (MainActivity) getActivity();
		if (activity == null) {
			return;
		}
		
		// get TutorialDataManager
		TutorialDataManager tdm = new TutorialDataManager(activity);
		
		ArrayList<TutorialData> list = null;
		
		// get tutorial data array
		list = tdm.getData();
		
		// get adapter
		TutorialListAdapter adapter = new TutorialListAdapter(activity, list);
		
		// set adapter to ListView
		mListViewItemList.setAdapter(adapter);
		// notify adapter changed data - display refresh
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		// Each resume scrolls back to the first row, so the position is not kept across pause and
		// resume.
		super.onResume();
		
		// set listview selection from top
		mListViewItemList.setSelection(0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Both listeners are removed here, pairing the registration in onActivityCreated, so a
		// destroyed view gets no more key or Bluetooth events.
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			// release listener
			mainActivity.removeFragmentActionListener(mDispatchKeyEventFragmentActionListener);

			// release listener of Bluetooth changed status
			mainActivity.removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
		}

		// release adapter
		mListViewItemList.setAdapter(null);
	}
	
	@Override
	public boolean receiveDispatchKeyEvent(KeyEvent event) {

		// is KEYCODE_BACK?
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			// Returning false lets the activity handle every other key.
			return false;
		}

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// The down event is passed on and only the up event triggers back, so one press closes
			// the screen once.
			return false;
		}

		onClickBack();
		return true;
	}

	private void onClickBack() {
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			
			// back Fragment
			mainActivity.backFragment();
			
            // Must match the value used in onActivityCreated so the parts hidden there are shown
            // again.
            final int TITLEBAR_SHOW_MODE_TUTORIAL = 6;	// title bar show mode for Tutorial
			
			// show title bar parts
			mainActivity.showPartsOnTitleBar( 
					TITLEBAR_SHOW_MODE_TUTORIAL 
					);
		}
	}
	
	@Override
	// override method
	protected void receiveBluetoothStatusChanged(int bluetoothStatus, BluetoothDevice device) {
		
		super.receiveBluetoothStatusChanged(bluetoothStatus, device);
	}
}
