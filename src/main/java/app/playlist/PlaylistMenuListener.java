/*
 * Handles the popup menu of one playlist row and, as its own InputCallback, the rename dialog.
 * Depending on the chosen item, it does one of three things. It starts PlaylistSelectMusicActivity
 * for a result with the playlist id. It asks for delete confirmation through a
 * PlaylistDialogListener in mode 0. Or it opens an InputDialog prefilled with the current name,
 * whose answer comes back to onInput on a new instance.
 */
package app.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;

import com.cytevia.music.R;
import com.cytevia.music.activity.PlaylistSelectMusicActivity;

import app.alert.DialogParams;
import app.listener.MediaListAdapter;
import app.model.Playlist;
import app.music.MusicDatabaseHelper;
import app.music.MusicRepository;
import app.ui.CallbackDispatcher;
import androidx.appcompat.widget.PopupMenu;
import app.ui.dialog.InputCallback;
import app.ui.dialog.InputDialog;
import app.ui2.AppUtils;
import lyric.view.AlertBuilder;

public final class PlaylistMenuListener implements PopupMenu.OnMenuItemClickListener, InputCallback
{
    public final MediaListAdapter adapter;
    
    public final Playlist playlist;
    
    public PlaylistMenuListener(final MediaListAdapter adapter, final Playlist playlist) {
        super();
        this.adapter = adapter;
        this.playlist = playlist;
    }
    
    @Override
    public void onInput(final String s) {
        MusicRepository musicRepository = MusicRepository.getInstance();
        androidx.fragment.app.Fragment fragment = (PlaylistFragment) adapter.source;
        Context context = fragment.getContext();
        // A duplicate name is recorded as -2. SQLiteDatabase.update returns a row count, which is
        // never negative, so the single check below separates the two cases.
        boolean exists = ((CallbackDispatcher) musicRepository.playlists).hasPlaylistNamed(s);
        long result;
        if (exists) {
            result = -2L;
        } else {
            SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
            ContentValues values = new ContentValues();
            values.put("name", s);
            values.put("icon", playlist.icon);
            values.put("date_added", Long.valueOf(playlist.dateAdded));
            values.put("date_modified", Long.valueOf(playlist.dateModified));
            // Icon and both dates are written back unchanged; only the name differs.
            result = database.update("playlist", values, "_id = ?", new String[]{playlist.playlistId});
            if (result > 0L) {
                playlist.toString();
            }
        }
        // Only a duplicate name stops here. A zero-row update still renames the in-memory playlist
        // and refreshes the list.
        if (result == -2L) {
            AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.playlist_exists));
            return;
        }
        playlist.name = s;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        Playlist playlist = this.playlist;
        androidx.fragment.app.Fragment fragment = (PlaylistFragment) adapter.source;
        // The menu ids are compared as literal resource values. An id matching none of the three
        // does nothing and still returns false.
        if (itemId != 2131296309) {
            if (itemId != 2131296324) {
                if (itemId == 2131296342) {
                    new InputDialog(fragment.getContext()).show(new PlaylistMenuListener(adapter, playlist), playlist.name);
                }
            } else {
                AlertBuilder builder = new AlertBuilder(fragment.getContext());
                String title = fragment.getString(2131820925);
                DialogParams params = (DialogParams) builder.params;
                params.title = title;
                params.message = playlist.name;
                // Mode 0 makes PlaylistDialogListener treat the adapter as target and this
                // playlist as context, deleting it on the positive button.
                builder.setPositiveButton(2131820610, new PlaylistDialogListener(adapter, 0, playlist));
                builder.setNegativeButton(null);
                builder.show();
            }
        } else {
            Intent intent = new Intent(fragment.getContext(), PlaylistSelectMusicActivity.class);
            intent.putExtra("_id", playlist.playlistId);
            // Starting from the fragment routes the result to it.
            // PlaylistFragment.onActivityResult ignores request code 33 and reloads on any -1
            // result.
            fragment.startActivityForResult(intent, 33);
        }
        return false;
    }
}
