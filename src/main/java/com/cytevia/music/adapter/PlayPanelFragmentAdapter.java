/*
 * Supplies three play panel pages to ViewPager2: spectrum at 0, full-screen lyrics at 1 and
 * double-line lyrics at 2. Every created fragment is stored in the caller's SparseArray under its
 * position, so the caller can reach live pages, and a recreated page replaces the earlier entry.
 */
package com.cytevia.music.adapter;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.cytevia.music.fragment.main.LyricDoubleLineFragment;
import com.cytevia.music.fragment.main.LyricFullScreenFragment;
import com.cytevia.music.fragment.main.PlayPanelFragment;
import com.cytevia.music.fragment.main.SpectrumFragment;
import com.cytevia.music.util.MLog;

public class PlayPanelFragmentAdapter extends FragmentStateAdapter {

    /**
     * Owned by the caller and filled only by createFragment.
     */
    public final SparseArray mFragments;

    public PlayPanelFragmentAdapter(@NonNull FragmentActivity fragmentActivity, SparseArray fragments) {
        super(fragmentActivity);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        MLog.i("PlayPanelFragment pos = " + position);
        PlayPanelFragment fragment;
        if (position == 0) {
            fragment = new SpectrumFragment();
        } else if (position == 1) {
            fragment = new LyricFullScreenFragment();
        } else {
            fragment = new LyricDoubleLineFragment();
        }
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
