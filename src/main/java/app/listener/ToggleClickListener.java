/*
 * Row click handler shared by three list adapters, with action deciding the adapter type and what
 * data holds. Action 0 selects a skin on SkinActivity; action 1 toggles a folder checkbox in the
 * scan folder list; any other action toggles a song checkbox and updates ChecklistFragment's
 * selected count. In the toggle branches the checkbox is flipped from the adapter's boolean array
 * at position and its state copied back, so the array, not the reused row view, keeps what is
 * checked.
 */
package app.listener;

import android.view.View;
import android.widget.BaseAdapter;

import com.cytevia.music.activity.SkinActivity;
import com.cytevia.music.activity.scan.ScanCustomFolderActivity;

import app.model.ArtistKey;
import app.playlist.ChecklistFragment;
import app.playlist.SongSelectAdapter;
import app.playlist.TripleViewHolder;
import helper.FileListAdapter;
import scan.ScanItemHolder;

public final class ToggleClickListener implements View.OnClickListener {
    public final int action;
    public final BaseAdapter adapter;
    public final Object data;
    public final int position;

    public ToggleClickListener(BaseAdapter baseAdapter, int i, Object obj, int i2) {
        this.action = i2;
        this.adapter = baseAdapter;
        this.position = i;
        this.data = obj;
    }

    /**
     * Used for skin rows, always with action 0 and the row's ArtistKey as data.
     */
    public ToggleClickListener(MediaListAdapter skinHost, ArtistKey skinItem, int i) {
        this.action = 0;
        this.adapter = skinHost;
        this.data = skinItem;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        BaseAdapter baseAdapter = this.adapter;
        int i4 = this.position;
        Object obj = this.data;
        switch (this.action) {
            case 0:
                MediaListAdapter skinHost = (MediaListAdapter) baseAdapter;
                skinHost.getClass();
                int i5 = SkinActivity.DEFAULT_FLAG;
                ((SkinActivity) skinHost.source).selectSkin((ArtistKey) obj, i4);
                return;
            case 1:
                FileListAdapter fileListAdapter = (FileListAdapter) baseAdapter;
                ScanCustomFolderActivity scanCustomFolderActivity = fileListAdapter.activity;
                // A selection change while pendingScan is set resets that menu item's title and
                // clears the flag before the toggle.
                if (scanCustomFolderActivity.pendingScan) {
                    scanCustomFolderActivity.toolbar.getMenu().findItem(2131296822).setTitle(scanCustomFolderActivity.getString(2131820868));
                    scanCustomFolderActivity.pendingScan = false;
                }
                if (fileListAdapter.checked[i4]) {
                    ((ScanItemHolder) obj).checkBox.setChecked(false);
                } else {
                    ((ScanItemHolder) obj).checkBox.setChecked(true);
                }
                fileListAdapter.checked[i4] = ((ScanItemHolder) obj).checkBox.isChecked();
                return;
            default:
                SongSelectAdapter folderSongAdapter = (SongSelectAdapter) baseAdapter;
                if (folderSongAdapter.selected[i4]) {
                    // Unchecking any song clears allSelected; checking never sets it, even when
                    // every item ends up checked.
                    folderSongAdapter.allSelected = false;
                    ((TripleViewHolder) obj).checkBox.setChecked(false);
                } else {
                    ((TripleViewHolder) obj).checkBox.setChecked(true);
                }
                folderSongAdapter.selected[i4] = ((TripleViewHolder) obj).checkBox.isChecked();
                // The count is taken over the whole array on each click, e.g. selected {true,
                // false, true} gives 2.
                int i6 = 0;
                for (boolean z : folderSongAdapter.selected) {
                    if (z) {
                        i6++;
                    }
                }
                ChecklistFragment.updateCountText(folderSongAdapter.fragment, i6);
                return;
        }
    }
}
