/*
 * Hosts a single fragment inside a ViewPager2 with one page, so that fragment can be pushed on the
 * back stack as a page of its own. setFragment must be called before the view is created, because
 * the pager adapter hands back the stored fragment when it builds its only page.
 */
package com.cytevia.greenmusic.fragment.local;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.cytevia.greenmusic.fragment.BaseFragment;

/**
 * 本地音乐页面管理里类
 */
public class LocalHostFragment extends BaseFragment {

    public ViewPager2 mViewPager;

    public BaseFragment fragment;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(2131492934, container, false);
        mViewPager = (ViewPager2) view.findViewById(2131296577);
        mViewPager.setAdapter(new LocalHostFragmentAdapter(this));
        initData();
        return view;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    private void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the adapter so the pager drops its page along with this fragment.
        mViewPager.setAdapter(null);
    }

    public class LocalHostFragmentAdapter extends FragmentStateAdapter {

        public LocalHostFragmentAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the same stored instance every time; with a count of one, it is only asked
            // for position 0.
            return fragment;
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }
}
