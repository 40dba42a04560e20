/*
 * One click handler for three library toolbar controls, chosen by action. 0 is navigation, 1 is
 * opening the search, and any other value is the search close button.
 */
package app.playlist;

import android.view.View;

import com.cytevia.music.R;

import app.ui2.AppUtils;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;

    public final LibraryFragment host;

    public ToolbarClickListener(LibraryFragment host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch(action) {
            case 0:

                // This collapse leaves the tab filters as they are. Only the close button path
                // runs clearSearch.
                if (!host.searchView.isIconified()) {
                    host.searchView.onActionViewCollapsed();
                } else {
                    host.goBack();
                }
                break;
            case 1:

                // The hint follows the current page, 0 to 3. Any other index keeps the old hint.
                switch (host.tabPager.getCurrentItem()) {
                    case 0:
                        host.searchView.setQueryHint(host.getString(R.string.playlist_search_hint));
                        break;
                    case 1:
                        host.searchView.setQueryHint(host.getString(R.string.artist_search_hint));
                        break;
                    case 2:
                        host.searchView.setQueryHint(host.getString(R.string.album_search_hint));
                        break;
                    case 3:
                        host.searchView.setQueryHint(host.getString(R.string.folder_search_hint));
                        break;
                }
                break;
            default:
                // clearSearch resets the tab filters unless the search is already iconified. The
                // navigation bar is then re-tinted in landscape when the preference is on.
                host.clearSearch();
                if (AppUtils.getPreferences(host.getContext()).getBoolean("tint_navigation", true) &&
                        host.getResources().getConfiguration().orientation == 2)
                    AppUtils.tintNavigation(host.getActivity());
                break;
        }
    }
}
