/*
 * Supplies the main screen pages to ViewPager2: three pages (Me, Rank, Search) when
 * Utils.hasOnlineMusic is true, otherwise only Me. Each createFragment call stores the new
 * fragment in curFragment.
 */
package com.cytevia.music.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.util.Utils;
import com.cytevia.music.fragment.RankFragment;
import com.cytevia.music.fragment.SearchFragment;
import com.cytevia.music.fragment.main.MeFragment;

public class MainFragmentAdapter extends FragmentStateAdapter {

    public final FragmentActivity fragmentActivity;
    public Fragment curFragment;

    public MainFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        this.fragmentActivity = fragmentActivity;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        MLog.i("MainFragment pos = " + position);
        // Position 1 gives Rank, 2 gives Search, and 0 or any other value gives Me.
        if (position == 1) {
            curFragment = new RankFragment();
        } else if (position == 2) {
            curFragment = new SearchFragment();
        } else {
            curFragment = new MeFragment();
        }
        return curFragment;
    }

    /**
     * Returns the fragment createFragment built last, which follows creation order rather than the
     * page on screen.
     */
    public Fragment getCurFragment() {
        return curFragment;
    }

    @Override
    public int getItemCount() {
        // Evaluated on every call, so the page count follows the current hasOnlineMusic result.
        return Utils.hasOnlineMusic(fragmentActivity) ? 3 : 1;
    }
}
