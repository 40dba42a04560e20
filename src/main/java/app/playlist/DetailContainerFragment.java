/*
 * Holds a ViewPager2 filled by MainPagerAdapter in mode 1. Callers set detailFragment before
 * opening it, as FolderFragment does.
 */
package app.playlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.cytevia.music.R;

import app.fragment.PlayerFragment;
import app.widget.MainPagerAdapter;

public class DetailContainerFragment extends PlayerFragment {

    public SongListFragment detailFragment;
    public ViewPager2 pager;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_detail_container, container, false);
        pager = (ViewPager2) view.findViewById(R.id.view_pager);
        pager.setAdapter(new MainPagerAdapter(this, this, 1));
        return view;
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The adapter is detached after the base teardown. pager keeps pointing at the old view
        // until onCreateView runs again.
        pager.setAdapter(null);
    }


}
