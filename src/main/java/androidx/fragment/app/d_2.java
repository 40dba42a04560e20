package androidx.fragment.app;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.cytevia.music.R;
import com.cytevia.music.activity.SettingsActivity;
import com.cytevia.music.view.ColorSwitch;

import java.util.ArrayList;

import app.model.Playlist;
import app.music.MusicDatabaseHelper;
import app.music.MusicRepository;
import app.ui.CallbackDispatcher;
import app.ui.dialog.InputCallback;
import app.ui2.AppUtils;
import app.ui2.StringCallback;

/**
 * Kind 0: the new-playlist name callback of an InputDialog; creates the playlist and hands its id
 * on. Kind 1: settings' window insets listener, which turns the navigation tint switch off when
 * the window has no navigation bar at its bottom.
 */
public final class d_2 implements InputCallback, OnApplyWindowInsetsListener {
    public final Context context;
    public final Object target;

    public d_2(Context context, StringCallback callback) {
        this.context = context;
        this.target = callback;
    }

    public d_2(SettingsActivity activity, ColorSwitch tintSwitch) {
        this.context = activity;
        this.target = tintSwitch;
    }

    /**
     * The id is the name's hash, so a name always gives the same id. A name already used (in any
     * case) is not created again; the callback still gets its id.
     */
    @Override
    public void onInput(String name) {
        Playlist playlist = new Playlist();
        playlist.playlistId = "" + name.hashCode();
        playlist.name = name;
        playlist.icon = "";
        playlist.dateAdded = System.currentTimeMillis();
        playlist.dateModified = playlist.dateAdded;
        CallbackDispatcher store = MusicRepository.getInstance().playlists;
        if (store.hasPlaylistNamed(name)) {
            AppUtils.showToast(context, context.getString(R.string.playlist_exists));
            for (Object existing : (ArrayList) store.payload) {
                if (name.equalsIgnoreCase(((Playlist) existing).name)) {
                    playlist.playlistId = ((Playlist) existing).playlistId;
                    break;
                }
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("_id", playlist.playlistId);
            values.put("name", playlist.name);
            values.put("icon", playlist.icon);
            values.put("date_added", playlist.dateAdded);
            values.put("date_modified", playlist.dateModified);
            if (MusicDatabaseHelper.getDatabase(context).insert("playlist", null, values) > 0) {
                ((ArrayList) store.payload).add(playlist);
            }
        }
        ((StringCallback) target).onResult(playlist.playlistId);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        if (bars.bottom == 0) {
            ColorSwitch tintSwitch = (ColorSwitch) target;
            tintSwitch.setEnabled(false);
            tintSwitch.setTextColor(-3355444);
        }
        // The decor view still lays out its bars and passes the insets on to the content.
        return ViewCompat.onApplyWindowInsets(v, insets);
    }
}
