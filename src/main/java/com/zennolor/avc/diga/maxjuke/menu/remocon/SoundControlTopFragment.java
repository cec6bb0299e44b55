/*
 * Shows one of three child fragments (manual EQ, preset EQ, DBass) in a single container, switched
 * by three buttons that act as tabs. onCreate builds the three child instances once. onCreateView
 * wires the buttons and shows the current mode. Each click goes through displaySoundControl to a
 * replace method, which swaps the child into the container, records its tag in mTag and marks only
 * the matching button as selected. onDestroyView uses mTag to remove whichever child is showing.
 */
package com.zennolor.avc.diga.maxjuke.menu.remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;

/**
 * サウンドコントロール表示クラス。
 */
public class SoundControlTopFragment extends MaxFragment implements View.OnClickListener {

    // SoundControl個別プレーヤー表示モード。
    private static final int MODE_MANUAL_EQ = 0x1;
    /**
     * Only these three values are handled; displaySoundControl treats any other value as manual
     * EQ.
     */
    private static final int MODE_PRESET_EQ = 0x2;
    private static final int MODE_DBASS = 0x3;

    // Fragment。
    private ManualEQFragment mFragmentMEQ;
    /**
     * Created once in onCreate; the same instances are placed in the container on every switch and
     * removed in onDestroyView.
     */
    private PresetEQFragment mFragmentPEQ;
    private DbassFragment mFragmentBass;

    // 表示ボタン。
    private Button mManualEQButton;
    private Button mPresetEQButton;
    private Button mDbassButton;
    /**
     * Simple class name of the child last put in the container. Every replace method sets it, and
     * onCreateView always reaches one of them before any onDestroyView runs.
     */
    private String mTag;

    /**
     * Kept in a field rather than the view, so when the view is rebuilt onCreateView shows the
     * last chosen tab again.
     */
    private int mMode = MODE_MANUAL_EQ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment宣言を行う。
        mFragmentMEQ = new ManualEQFragment();
        mFragmentPEQ = new PresetEQFragment();
        mFragmentBass = new DbassFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_remocon_sound_control_top, container, false);
        // ボタン設定を行う。
        mManualEQButton = (Button) view.findViewById(R.id.RemoconSoundManualeqButton);
        mManualEQButton.setOnClickListener(this);
        mPresetEQButton = (Button) view.findViewById(R.id.RemoconSoundPreseteqButton);
        mPresetEQButton.setOnClickListener(this);
        mDbassButton = (Button) view.findViewById(R.id.RemoconSoundDbassButton);
        mDbassButton.setOnClickListener(this);
        // 初期表示の設定
        displaySoundControl(mMode);

        // タイトルバー設定。
        updateTitleBar(getString(R.string.ms_7_7_soundcontrol));

        return view;
    }

    @Override
    public void onDestroyView() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The tag is compared with each child's simple class name to find the one to remove; if
        // none matches, an empty transaction is committed.
        if (mTag.equalsIgnoreCase(mFragmentMEQ.getClass().getSimpleName())) {
            // トランザクションでFragmentのremoveを行う。
            transaction.remove(mFragmentMEQ);
        } else if (mTag.equalsIgnoreCase(mFragmentPEQ.getClass().getSimpleName())) {
            // トランザクションでFragmentのremoveを行う。
            transaction.remove(mFragmentPEQ);
        } else if (mTag.equalsIgnoreCase(mFragmentBass.getClass().getSimpleName())) {
            // トランザクションでFragmentのremoveを行う。
            transaction.remove(mFragmentBass);
        }

        transaction.addToBackStack(null);
        // Committing with state loss allowed lets the removal go through even if state was already
        // saved while the view is being torn down.
        transaction.commitAllowingStateLoss();

        super.onDestroyView();
    }

    /**
     * ボタンクリック。
     *
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Each button id maps to one mode; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.RemoconSoundManualeqButton:
                displaySoundControl(MODE_MANUAL_EQ);
                break;
            case R.id.RemoconSoundPreseteqButton:
                displaySoundControl(MODE_PRESET_EQ);
                break;
            case R.id.RemoconSoundDbassButton:
                displaySoundControl(MODE_DBASS);
                break;
            default:
                break;
        }
    }

    private void displaySoundControl(int mode) {
        // The mode is stored before the swap so a later onCreateView restores this tab.
        mMode = mode;
        switch (mode) {
            case MODE_MANUAL_EQ:
                replaceToManualEQFragment();
                break;
            case MODE_PRESET_EQ:
                replaceToPresetEQFragment();
                break;
            case MODE_DBASS:
                replaceToBassFragment();
                break;
            default:
                replaceToManualEQFragment();
                break;
        }
    }

    private void replaceToManualEQFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mTag = mFragmentMEQ.getClass().getSimpleName();
        // replace takes out whatever child is in the container and adds this one under its
        // class-name tag; each switch also adds a back stack entry.
        transaction.replace(R.id.RemoconSoundTopContainer, mFragmentMEQ, mTag);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        // Exactly one button is selected, matching the child now shown.
        mManualEQButton.setSelected(true);
        mPresetEQButton.setSelected(false);
        mDbassButton.setSelected(false);
    }

    private void replaceToPresetEQFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mTag = mFragmentPEQ.getClass().getSimpleName();
        // Same steps as the manual EQ switch, for the preset EQ child.
        transaction.replace(R.id.RemoconSoundTopContainer, mFragmentPEQ, mTag);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        mManualEQButton.setSelected(false);
        mPresetEQButton.setSelected(true);
        mDbassButton.setSelected(false);
    }

    private void replaceToBassFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mTag = mFragmentBass.getClass().getSimpleName();
        // Same steps again, for the DBass child.
        transaction.replace(R.id.RemoconSoundTopContainer, mFragmentBass, mTag);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        mManualEQButton.setSelected(false);
        mPresetEQButton.setSelected(false);
        mDbassButton.setSelected(true);
    }

}
