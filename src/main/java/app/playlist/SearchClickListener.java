/*
 * Click handler for the search screen's navigation button and its search close button, chosen by
 * mode. Mode 0 leaves the screen when the search view is iconified and otherwise only collapses
 * the search. Every other mode acts as the close button.
 */
package app.playlist;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchClickListener implements View.OnClickListener {

    /**
     * 0 means the navigation behaviour; any other value means the close button behaviour.
     */
    public final int mode;
    public final MusicSearchFragment fragment;

    public SearchClickListener(MusicSearchFragment fragmento, int mode) {
        this.mode = mode;
        this.fragment = fragmento;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MusicSearchFragment playlistDetail = this.fragment;
                SearchView dragView = playlistDetail.searchView;
                // An open search is closed first, so a second press is needed to go back.
                if (dragView.isIconified()) {
                    playlistDetail.goBack();
                } else {
                    dragView.onActionViewCollapsed();
                }
                break;
            default:
                MusicSearchFragment searchFragment = this.fragment;
                SearchView searchView = searchFragment.searchView;
                // The empty-query filter runs only when not iconified, while the navigation tint is
                // reapplied in both cases.
                if (!searchView.isIconified()) {
                    searchView.onActionViewCollapsed();
                    searchFragment.filterSongs("");
                }
                searchFragment.applyNavigationTint();
                break;
        }
    }
}
