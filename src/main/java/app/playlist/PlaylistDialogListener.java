/*
 * Handles the positive button of two dialogs, chosen by mode. Mode 0 confirms deleting a playlist:
 * target is the playlist list adapter and context is the Playlist. The playlist row and its
 * playlistDetails rows are removed from the app database, and the list and other screens are
 * refreshed. Any other mode sets a song as a system sound: target is the Music, context is the
 * Activity, and the clicked index picks which sound.
 */
package app.playlist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.cytevia.music.R;

import java.util.ArrayList;

import app.listener.MediaListAdapter;
import app.model.Music;
import app.model.Playlist;
import app.music.MusicDatabaseHelper;
import app.music.MusicRepository;
import app.ui.CallbackDispatcher;
import app.ui2.AppUtils;
import app.ui2.SongActions;

public final class PlaylistDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object context;

    /**
     * target and context are plain Objects whose real types depend on mode. A mismatch fails with
     * ClassCastException when onClick casts them.
     */
    public PlaylistDialogListener(Object target, int mode, Object context) {
        this.mode = mode;
        this.target = target;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int index) {
        Object context = this.context;
        Object target = this.target;

        switch (this.mode) {
            case 0: {
                MediaListAdapter adapter = (MediaListAdapter) target;
                MusicRepository musicRepository = MusicRepository.getInstance();
                PlaylistFragment fragment = (PlaylistFragment) adapter.source;
                Context fragmentContext = fragment.getContext();
                CallbackDispatcher playlistStore = (CallbackDispatcher) musicRepository.playlists;
                SQLiteDatabase database = MusicDatabaseHelper.getDatabase(fragmentContext);
                Playlist playlist = (Playlist) context;
                // delete returns the number of rows removed. The in-memory list loses the playlist
                // only when a database row was actually found.
                if (database.delete("playlist", "_id = ?", new String[]{playlist.playlistId}) > 0) {
                    ((ArrayList) playlistStore.payload).remove(playlist);
                    playlist.toString();
                } else {
                    playlist.toString();
                }
                String playlistId = playlist.playlistId;
                // The playlist's song entries are deleted whether or not the playlist row existed.
                MusicDatabaseHelper.getDatabase(fragmentContext).delete("playlistDetails", "playlistId = ?", new String[]{playlistId});

                adapter.notifyDataSetChanged();
                // Uses the same tag as NewPlaylistMenuListener.onResult, so this screen does not
                // reload itself after the delete.
                fragment.notifyChanged("PlaylistFragment");

                AppUtils.showToast(fragment.getContext(), fragment.getString(R.string.playlist_deleted));
                return;
            }
            default: {

                ContentValues contentValues = new ContentValues();
                int type = -1;
                // The index maps 0 to ringtone, 1 to notification and 2 to all three sounds. Any
                // other index sets no flag and leaves type at -1, which falls through to the
                // single setActualDefaultRingtoneUri call.
                if (index != 0) {
                    if (index != 1) {
                        if (index == 2) {
                            contentValues.put("is_music", true);
                            type = RingtoneManager.TYPE_ALL;
                        }
                    } else {
                        contentValues.put("is_notification", true);
                        type = RingtoneManager.TYPE_NOTIFICATION;
                    }
                } else {
                    contentValues.put("is_ringtone", true);
                    type = RingtoneManager.TYPE_RINGTONE;
                }

                Music song = (Music) target;

                contentValues.put("_data", song.data);
                contentValues.put("title", song.title);
                // These values are used only by the insert below API 29; the API 29 path ignores
                // them.
                contentValues.put("mime_type", "audio/*");

                Activity thisActivity = (Activity) context;
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(song.data);
                // Below API 29 any MediaStore row for the same file path is removed first. The
                // insert then creates one fresh row with the flags, and its new uri becomes the
                // default. From API 29 the media store refuses _data; the song's own row is used.
                Uri newUri;
                if (Build.VERSION.SDK_INT < 29) {
                    thisActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{song.data});
                    newUri = thisActivity.getContentResolver().insert(uri, contentValues);
                } else {
                    newUri = SongActions.findAudioUri(thisActivity, song);
                }
                // TYPE_ALL alone would set only the ringtone, so each of its three sounds is set.
                if (type == RingtoneManager.TYPE_ALL) {
                    RingtoneManager.setActualDefaultRingtoneUri(thisActivity, RingtoneManager.TYPE_RINGTONE, newUri);
                    RingtoneManager.setActualDefaultRingtoneUri(thisActivity, RingtoneManager.TYPE_NOTIFICATION, newUri);
                    RingtoneManager.setActualDefaultRingtoneUri(thisActivity, RingtoneManager.TYPE_ALARM, newUri);
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(thisActivity, type, newUri);
                }
                AppUtils.showToast(thisActivity, thisActivity.getString(R.string.ringtone_set));
            }
        }
    }
}
