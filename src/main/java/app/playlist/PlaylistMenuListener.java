package app.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;

import com.cytevia.music.R;
import com.cytevia.music.activity.PlaylistSelectMusicActivity;

import app.alert.AlertController;
import app.listener.MediaListAdapter;
import app.model.Playlist;
import app.music.MusicDatabaseHelper;
import app.music.MusicRepository;
import app.ui.CallbackDispatcher;
import app.ui.MenuItemClickListener;
import app.ui.dialog.InputCallback;
import app.ui.dialog.InputDialog;
import app.ui2.AppUtils;
import lyric.view.AlertBuilder;

/**
 * Per-playlist menu actions: add songs, delete and rename. The same class also serves as the
 * rename dialog's callback.
 */
public final class PlaylistMenuListener implements MenuItemClickListener, InputCallback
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
        androidx.fragment.app.s_2 fragment = (PlaylistFragment) adapter.source;
        Context context = fragment.i();
        // Name clashes are checked against the in-memory playlist store, not the database.
        boolean exists = ((CallbackDispatcher) musicRepository.playlists).hasName(s);
        long result;
        if (exists) {
            // -2 marks a name clash. It cannot come from database.update, which returns a row
            // count of zero or more.
            result = -2L;
        } else {
            SQLiteDatabase database = MusicDatabaseHelper.getDatabase(context);
            ContentValues values = new ContentValues();
            values.put("name", s);
            values.put("icon", playlist.icon);
            values.put("date_added", Long.valueOf(playlist.dateAdded));
            values.put("date_modified", Long.valueOf(playlist.dateModified));
            // Icon and dates are written back unchanged from the current object, so only the name
            // differs.
            result = database.update("playlist", values, "_id = ?", new String[]{playlist.playlistId});
            if (result > 0L) {
                playlist.toString();
            }
        }
        if (result == -2L) {
            AppUtils.showToast(fragment.i(), fragment.m(R.string.playlist_exists));
            return;
        }
        // The in-memory name changes whenever there was no clash, even if the update matched zero
        // rows.
        playlist.name = s;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        Playlist playlist = this.playlist;
        androidx.fragment.app.s_2 fragment = (PlaylistFragment) adapter.source;
        // The first id opens song selection with request code 33, and the second asks to confirm a
        // delete. The third opens rename, prefilled with the current name. Every path returns
        // false.
        if (itemId != 2131296309) {
            if (itemId != 2131296324) {
                if (itemId == 2131296342) {
                    new InputDialog(fragment.i()).show(new PlaylistMenuListener(adapter, playlist), playlist.name);
                }
            } else {
                AlertBuilder builder = new AlertBuilder(fragment.i());
                String title = fragment.m(2131820925);
                AlertController params = (AlertController) builder.params;
                params.title = title;
                params.message = playlist.name;
                // The positive button runs PlaylistDialogListener in mode 0, which deletes this
                // playlist. The negative button gets no listener.
                builder.setPositiveButton(2131820610, new PlaylistDialogListener(adapter, 0, playlist));
                builder.setNegativeButton(null);
                builder.show();
            }
        } else {
            Intent intent = new Intent(fragment.i(), PlaylistSelectMusicActivity.class);
            intent.putExtra("_id", playlist.playlistId);
            fragment.S(33, intent);
        }
        return false;
    }
}
