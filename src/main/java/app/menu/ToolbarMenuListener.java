package app.menu;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.cytevia.music.R;
import com.cytevia.music.activity.PlaylistSelectMusicActivity;
import com.cytevia.music.activity.scan.ScanCustomActivity;

import app.playlist.ChecklistFragment;
import app.playlist.ConfirmFragment;
import app.playlist.PlaylistDetailFragment;
import app.playlist.SongSelectAdapter;

/**
 * Toolbar menu handler of the list screens, one class chosen by kind: 5 only carries its song list
 * (target) for the favourite and delete callbacks, 6 adds songs to the shown playlist, 7 toggles
 * "select all" in the playlist picker, 8 opens the scan options. Every item returns false.
 */
public final class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    public final int kind;
    public final Object target;

    public ToolbarMenuListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (kind) {
            case 6:
                if (item.getItemId() == R.id.action_add) {
                    PlaylistDetailFragment fragment = (PlaylistDetailFragment) target;
                    Intent intent = new Intent(fragment.getContext(), PlaylistSelectMusicActivity.class);
                    intent.putExtra("_id", fragment.playlist.playlistId);
                    // A RESULT_OK from the picker reloads the playlist in onActivityResult.
                    fragment.startActivityForResult(intent, 33);
                }
                break;
            case 7:
                if (item.getItemId() == R.id.action_create) {
                    // Before the songs are loaded there is no adapter and the item does nothing.
                    SongSelectAdapter adapter = ((ChecklistFragment) target).adapter;
                    if (adapter != null) {
                        adapter.setAllSelected(!adapter.allSelected);
                    }
                }
                break;
            case 8:
                if (item.getItemId() == R.id.action_create) {
                    ConfirmFragment fragment = (ConfirmFragment) target;
                    fragment.startActivity(new Intent(fragment.getActivity(), ScanCustomActivity.class));
                }
                break;
            default:
                break;
        }
        return false;
    }
}
