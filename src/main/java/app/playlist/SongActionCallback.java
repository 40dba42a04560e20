/*
 * Finishes song actions for a SongListFragment, which is held in a BitmapPair together with the
 * affected Music. As a MusicListener, mode 0 only notifies other screens, while any other mode
 * drops the song from the shown list. As a DeleteCallback, it first deletes in the repository,
 * then removes the song from the lists, the queue and the menu target. It leaves the screen once
 * the list is empty.
 */
package app.playlist;

import com.cytevia.music.R;

import app.menu.ToolbarMenuListener;
import app.handler.BitmapPair;
import app.model.Music;
import app.music.MusicRepository;
import app.ui2.MusicListener;
import app.ui2.DeleteCallback;

public final class SongActionCallback implements MusicListener, DeleteCallback {
    public final BitmapPair target;
    public final int mode;

    public SongActionCallback(BitmapPair target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onComplete() {
        switch (mode) {
            case 0:

                SongListFragment owner = (SongListFragment) target.host;
                owner.notifyChanged(owner.logTag);
                return;
            default:

                BitmapPair pair = target;
                SongListFragment fragment = (SongListFragment) pair.host;
                // Checked before songs changes, because queueId is recomputed from the list below
                // and would stop matching the queue's id.
                boolean currentQueueId = fragment.queueId == fragment.queueManager.getPlaylistId();
                fragment.songs.remove((Music) pair.item);
                // The id follows the new contents, as after a load or a filter.
                fragment.queueId = fragment.songs.hashCode();
                fragment.adapter.notifyDataSetChanged();
                ToolbarMenuListener listener = fragment.menuListener;
                if (listener != null) {
                    SongListFragment listOwner = (SongListFragment) listener.target;
                    listOwner.onSongRemoved((Music) pair.item);
                    listOwner.countFooter.setCount(R.plurals.songs_count,
                            listOwner.songs != null ? listOwner.songs.size() : 0);
                }
                // The player queue loses the song only when this list is the one playing.
                if (currentQueueId) {
                    fragment.queueManager.remove((Music) pair.item);
                }
                fragment.notifyChanged(fragment.logTag);
                return;
        }
    }

    @Override
    public void onDeleted(boolean result) {
        BitmapPair pair = target;
        SongListFragment fragment = (SongListFragment) pair.host;
        boolean currentQueueId = fragment.queueId == fragment.queueManager.getPlaylistId();
        Music music = (Music) pair.item;
        // true deletes the music record by id. false removes its playlist links and writes the
        // Music back through updateMusic.
        if (result) {
            MusicRepository.getInstance().deleteMusic(fragment.getContext(), music.musicId);
        } else {
            MusicRepository.getInstance().deletePlaylistDetails(fragment.getContext(), music.musicId);
            MusicRepository.getInstance().updateMusic(fragment.getContext(), music);
        }
        fragment.songs.remove(music);
        // While a search is shown, the full list must lose the song too, or clearing the search
        // brings it back.
        if (fragment.playQueue != fragment.songs) {
            fragment.playQueue.remove(music);
        }
        fragment.queueId = fragment.songs.hashCode();
        fragment.adapter.notifyDataSetChanged();
        if (currentQueueId) {
            fragment.queueManager.remove(music);
        }
        ToolbarMenuListener listener = fragment.menuListener;
        if (listener != null) {
            SongListFragment listOwner = (SongListFragment) listener.target;
            listOwner.onSongRemoved(music);
            listOwner.countFooter.setCount(R.plurals.songs_count,
                    listOwner.songs != null ? listOwner.songs.size() : 0);
        }
        fragment.notifyChanged(fragment.logTag);
        // Once the last song is gone, the screen closes itself.
        if (fragment.songs.size() == 0) {
            fragment.goBack();
        }
    }
}
