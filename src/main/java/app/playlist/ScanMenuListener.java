/*
 * Handles the search screen's toolbar menu and, as a MusicListener, re-sorts the songs when a sort
 * choice completes. The update item starts ScanActivity, and the sort item opens a dialog that is
 * given a fresh listener for the same fragment.
 */
package app.playlist;

import android.content.Intent;
import android.view.MenuItem;

import com.cytevia.music.R;
import com.cytevia.music.activity.scan.ScanActivity;

import androidx.appcompat.widget.Toolbar;

import app.ui2.SongActions;

import app.ui2.MusicListener;

public final class ScanMenuListener implements Toolbar.OnMenuItemClickListener, MusicListener {

    public final MusicSearchFragment fragment;

    public ScanMenuListener(MusicSearchFragment fragmento) {
        this.fragment = fragmento;
    }

    @Override
    public void onComplete() {
        MusicSearchFragment playlistDetail = this.fragment;
        // Resorts first, then notifies with this fragment's log tag.
        playlistDetail.sortSongs();
        playlistDetail.notifyChanged(playlistDetail.logTag);
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        MusicSearchFragment search = this.fragment;
        int itemId = menuItem.getItemId();
        if (itemId != R.id.action_update) {
            if (itemId == R.id.action_sort_order) {
                // The dialog receives a listener on the same fragment, whose onComplete resorts
                // and notifies.
                SongActions.showSortOrderDialog(search.getContext(), new ScanMenuListener(search));
            }
        } else {
            search.startActivity(new Intent(search.getContext(), ScanActivity.class));
        }
        // Returns false for every item, so no click is reported as handled.
        return false;
    }
}
