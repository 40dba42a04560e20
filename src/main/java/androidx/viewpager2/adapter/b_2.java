package androidx.viewpager2.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;

import app.fragment.PlayerFragment;
import app.playlist.LibraryFragment;

/**
 * The app's page-change callback, one class for two pagers chosen by kind: 1 the play panel's
 * pager in MainActivity (indicator dots; the shown page resumes, the others are suspended while
 * the panel is open), 3 the library tabs of LibraryFragment (selected tab, search cleared, sort
 * item only on the songs page).
 */
public final class b_2 extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final Object target;

    public b_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPageSelected(int position) {
        switch (kind) {
            case 1: {
                MainActivity activity = (MainActivity) target;
                View[] indicators = activity.indicatorViews;
                for (int i = 0; i < indicators.length; i++) {
                    indicators[i].setSelected(i == position);
                }
                if (activity.inPlayPanel) {
                    SparseArray pages = activity.pageFragments;
                    for (int i = 0; i < pages.size(); i++) {
                        PlayerFragment page = (PlayerFragment) pages.valueAt(i);
                        if (pages.keyAt(i) == position) {
                            page.resumePlayback();
                        } else {
                            page.suspendPlayback();
                        }
                    }
                }
                return;
            }
            default: {
                LibraryFragment fragment = (LibraryFragment) target;
                fragment.songsTab.setSelected(position == 0);
                fragment.artistsTab.setSelected(position == 1);
                fragment.albumsTab.setSelected(position == 2);
                fragment.foldersTab.setSelected(position == 3);
                // A new tab starts unfiltered; sorting applies to the songs tab only.
                fragment.clearSearch();
                fragment.toolbar.getMenu().findItem(R.id.menu_list_sort).setVisible(position == 0);
            }
        }
    }
}
