/*
 * Serves the audio effect screen's pager with one fragment per page, taken from a list in the
 * order given.
 */
package com.cytevia.music.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the audio effect screen, one per fragment in the order given.
 */
public class EffectPagerAdapter extends FragmentPagerAdapter {
    /**
     * Raw list held as passed, not copied. Each element must be a Fragment, or the cast in getItem
     * fails.
     */
    public final ArrayList fragments;

    public EffectPagerAdapter(FragmentManager fragmentManager, ArrayList fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
