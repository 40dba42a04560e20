/*
 * Supplies the three pages of the play panel's ViewPager2. It records each page it creates in a
 * SparseArray shared with the caller, keyed by position, so the caller can reach the live
 * fragments.
 */
package com.cytevia.greenmusic.adapter;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.cytevia.greenmusic.fragment.main.LyricDoubleLineFragment;
import com.cytevia.greenmusic.fragment.main.LyricFullScreenFragment;
import com.cytevia.greenmusic.fragment.main.PlayPanelFragment;
import com.cytevia.greenmusic.fragment.main.SpectrumFragment;
import com.cytevia.greenmusic.util.MLog;

public class PlayPanelFragmentAdapter extends FragmentStateAdapter {

    public final SparseArray mFragments;

    public PlayPanelFragmentAdapter(FragmentActivity fragmentActivity, SparseArray mFragments) {
        super(fragmentActivity);
        this.mFragments = mFragments;
    }

    @Override
    public Fragment createFragment(int position) {
        MLog.i("PlayPanelFragment pos = " + position);
        PlayPanelFragment fragment;
        // Position 0 is the spectrum page and 1 the full-screen lyric page. Position 2 and any
        // other value get the double-line lyric page.
        switch (position) {
            case 0:
                fragment = new SpectrumFragment();
                break;

            case 1:
                fragment = new LyricFullScreenFragment();
                break;

            case 2:
            default:
                fragment = new LyricDoubleLineFragment();
        }
        // If a page is created again, its new fragment replaces the earlier entry at that
        // position.
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
