/*
 * Handles the library toolbar menu: scan opens ScanActivity and sort shows the sort order dialog.
 * The same class serves as that dialog's MusicListener. Its onComplete looks up the songs tab
 * fragment if it is unset and then re-sorts it.
 */
package app.playlist;

import android.content.Intent;
import android.view.MenuItem;

import com.cytevia.music.R;
import com.cytevia.music.activity.scan.ScanActivity;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import app.ui2.MusicListener;
import app.ui2.SongActions;

public final class MainMenuListener implements Toolbar.OnMenuItemClickListener, MusicListener {
    public final LibraryFragment host;

    public MainMenuListener(LibraryFragment host) {
        this.host = host;
    }

    @Override
    public void onComplete() {
        // After recreation the pager restores its pages without createFragment, which sets
        // songFragment.
        if (host.songFragment == null) {
            // If several AllSongsFragment children exist, the last one in the list is kept.
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f instanceof AllSongsFragment) {
                    host.songFragment = (AllSongsFragment) f;
                }
            }
        }
        // Still null when no songs page has been created, and then nothing is sorted.
        if (host.songFragment != null) {
            host.songFragment.sortSongs();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        LibraryFragment host = this.host;
        switch (item.getItemId()) {
            case R.id.music_scan:
                host.startActivity(new Intent(host.getContext(), ScanActivity.class));
                break;
            case R.id.menu_list_sort:
                // A new instance is passed as the dialog callback, so its onComplete re-sorts
                // host.songFragment.
                SongActions.showSortOrderDialog(host.getContext(), new MainMenuListener(host));
                break;
            default:
                break;
        }
        // Returns false for every item, including the two it acts on.
        return false;
    }
}
