/*
 * Handles one tap in a song row's popup menu by comparing the item id against each menu action and
 * running the matching one on the row's song. Queue actions go straight to the fragment's
 * queueManager and show a toast. Add, edit, delete and remove first open a picker, editor or
 * dialog, and report back through SongActionCallback once the change is made.
 */
package app.handler;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.cytevia.music.R;

import app.alert.DialogParams;
import app.model.Music;
import app.music.MusicDatabaseHelper;
import app.music.MusicRepository;
import app.playlist.PlaylistDetailFragment;
import app.playlist.SongActionCallback;
import app.playlist.SongListFragment;
import app.ui2.AppUtils;
import app.ui2.SongActions;

import lyric.view.AlertBuilder;

/**
 * Menu listener of a song row's popup (popup_short / popup_simple). host is the SongListFragment
 * showing the row and item the row's Music; list changes afterwards go through
 * SongActionCallback.
 */
public final class BitmapPair implements PopupMenu.OnMenuItemClickListener {
    public final Object host;
    public final Object item;

    public BitmapPair(Object host, Object item) {
        this.host = host;
        this.item = item;
    }

    /**
     * Returns true for every item, matched or not, so the menu treats each click as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        final SongListFragment fragment = (SongListFragment) host;
        final Music music = (Music) item;
        final Context context = fragment.requireContext();
        int id = menuItem.getItemId();
        if (id == R.id.music_play_next) {
            fragment.queueManager.addNext(music);
            AppUtils.showToast(context, context.getString(R.string.added_to_next));
        } else if (id == R.id.music_queue) {
            fragment.queueManager.addSong(music);
            AppUtils.showToast(context, context.getString(R.string.added_to_playlist));
        } else if (id == R.id.music_add) {
            SongActions.showPlaylistPicker(context, music, new SongActionCallback(this, 0));
        } else if (id == R.id.music_edit) {
            // As the play panel's MediaInfoCallback: the edited song is saved and replaced in the
            // queue before the lists are told.
            final Music previous = music.clone();
            // The clone is taken before the editor opens, so replaceSong receives the song as it
            // was alongside the edited one.
            SongActions.instance.showSongInfo(context, music, () -> {
                MusicRepository.getInstance().updateMusic(context, music);
                fragment.queueManager.replaceSong(previous, music);
                new SongActionCallback(this, 0).onComplete();
            });
        } else if (id == R.id.music_share) {
            SongActions.shareSong(context, music);
        } else if (id == R.id.music_bell) {
            SongActions.setAsRingtone(fragment.requireActivity(), music);
        } else if (id == R.id.music_delete) {
            // The delete dialog reports through SongActionCallback kind 1, the same kind used
            // after removal from a playlist.
            SongActions.instance.showDeleteDialog(fragment.requireActivity(), music, new SongActionCallback(this, 1));
        } else if (id == R.id.music_remove) {
            // Removing takes the song out of the open playlist only, after a confirmation.
            AlertBuilder builder = new AlertBuilder(context);
            // Title and message are written straight into the builder's params before show()
            // builds the dialog from them.
            DialogParams params = (DialogParams) builder.params;
            params.title = context.getString(R.string.title_remove);
            params.message = music.title;
            builder.setPositiveButton(R.string.action_ok, (dialog, which) -> {
                // Deleting by both playlist id and song id matches exactly the one row
                // addToPlaylist writes for that pair. The cast throws unless the host fragment is
                // a PlaylistDetailFragment.
                MusicDatabaseHelper.getDatabase(context).delete("playlistDetails", "playlistId = ? AND musicId = ?",
                        new String[]{((PlaylistDetailFragment) fragment).playlist.playlistId, music.musicId});
                new SongActionCallback(this, 1).onComplete();
            });
            // A null listener still yields a cancel button, because DialogController dismisses the
            // dialog on any button click.
            builder.setNegativeButton(null);
            builder.show();
        }
        return true;
    }
}
