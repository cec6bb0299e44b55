/*
 * Hosts the music-source child fragments in the music_source_base area, using the replace and pop
 * helpers it inherits. When opened for the music-player menu, it asks its parent TopFragment for
 * the current selector. If that selector is set, differs from this phone's model and differs from
 * the last one used, it clears the child back stack and shows a new MusicSourceFragment for it.
 * reloadMaxData passes reloads on to untagged child fragments that have update detection enabled.
 */
package com.zennolor.avc.diga.maxjuke.menu.common;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zennolor.avc.diga.maxjuke.MaxFragment;
import com.zennolor.avc.diga.maxjuke.R;
import com.zennolor.avc.diga.maxjuke.menu.musicplayer.TopFragment;

import java.util.List;

public class BaseMusicSourceFragment extends MusicSourceFragmentManager {
    private static final String TAG = BaseMusicSourceFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the update-detection flag, the same flag reloadMaxData checks on children.
        setEnableDetectUpdate(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_source_base, null);
    }


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int selectMenu = getArguments().getInt("menu");

        try {
            if (selectMenu == R.string.ms_1_4_music_player) {
                // Assumes the parent is a TopFragment; a failed cast is caught below and only
                // printed.
                TopFragment topf = (TopFragment) getParentFragment();
                String currentSelector = topf.getSelector();
                String lastSelector = topf.getLastSelector();

                Bundle bundle = new Bundle();
                bundle.putInt("menu", selectMenu);

                // Nothing is rebuilt when there is no selector, when it names this phone itself,
                // or when it repeats the last one. For example, last "A" and current "A" returns
                // here, while current "B" goes on to replace.
                if (currentSelector == null || currentSelector.equals(Build.MODEL) || (lastSelector != null && lastSelector.equals(currentSelector))) {
                    return;
                }

                // Empties the child back stack first, so the new source does not stack on top of
                // the old one.
                popFragment();

                bundle.putString("selector", currentSelector);

                MusicSourceFragment sf = (MusicSourceFragment) MusicSourceFragment.class.newInstance();
                if (sf != null) {
                    sf.setArguments(bundle);
                    // Records the selector so a later call with the same value skips the rebuild.
                    topf.setLastSelector(currentSelector);
                    replaceFlagment(sf, true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void reloadMaxData() {
        super.reloadMaxData();

        // Only children without a tag are cast to MaxFragment. The updated flag is true only while
        // reloadMaxData runs, and only visible, attached children actually reload.
        List<Fragment> list = getChildFragmentManager().getFragments();
        for (int index = 0; index < list.size(); index++) {
            if (list.get(index) != null && list.get(index).getTag() == null) {
                MaxFragment f = (MaxFragment) list.get(index);
                if (f != null && f.isEnableDetectUpdate()) {
                    f.setUpdated(true);
                    if (f.isVisible() && !f.isDetached()) {
                        f.reloadMaxData();
                    }
                    f.setUpdated(false);
                }
            }
        }
    }
}
