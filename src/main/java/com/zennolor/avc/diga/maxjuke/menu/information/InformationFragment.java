/*
 * Shows an information screen with the app's version name and the text of a bundled raw license
 * file. onCreateView inflates the layout and keeps the two text views. onActivityCreated runs
 * after that and writes to those views: it sets the title, fills both views and registers the
 * Bluetooth status listener with the hosting MainActivity. onDestroyView removes that listener
 * again.
 */
package com.zennolor.avc.diga.maxjuke.menu.information;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.avc.diga.maxjuke.MainActivity;
import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InformationFragment extends MaxFragment {
    /**
     * Package whose PackageInfo supplies the version text; if it is not installed under this name,
     * the lookup throws and the version view is left empty.
     */
    private static final String PACKAGE = "com.zennolor.avc.diga.maxjuke";

    static final boolean DEBUG = false;
    static final String TAG = InformationFragment.class.getSimpleName();
    private TextView mTextViewVersion;
    private TextView mTextViewLicense;

    public InformationFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_information, container, false);


        mTextViewVersion  = (TextView)v.findViewById(R.id.TextViewVersion);

        mTextViewLicense  = (TextView)v.findViewById(R.id.TextViewLicense);

        return v;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateTitleBar(getString(R.string.ms_1_10_information));

        PackageManager pm = getActivity().getPackageManager();

        //パッケージ情報からバージョンを表示.
        PackageInfo info;
        try {
            // Only versionName is read from the result, and the version is shown in a fixed blue.
            info = pm.getPackageInfo(PACKAGE, PackageManager.GET_META_DATA);
            mTextViewVersion.setText(info.versionName);
            mTextViewVersion.setTextColor(Color.rgb(70, 70, 250));
    	} catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On NameNotFoundException the view is blanked rather than keeping any text from the
            // layout.
            mTextViewVersion.setText("");
    	}


        InputStream in_s = getResources().openRawResource(R.raw.license);
	    // InputStreamReader is built without a charset, so the file is decoded with the platform
	    // default.
	    BufferedReader br = new BufferedReader(new InputStreamReader(in_s));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while (( line = br.readLine()) != null) {
                // readLine strips line terminators, so each line gets "\n" back; the final text
                // therefore ends with a newline.
                sb.append(line + "\n");
            }
			mTextViewLicense.setText(sb.toString());
			// Closing the reader also closes the raw resource stream it wraps; this happens only
			// after the whole file was read without an IOException.
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

        ((MainActivity)getActivity()).setFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((MainActivity)getActivity()).removeFragmentActionListener(mOnBluetoothStatusChangedFragmentActionListener);
    }
}
