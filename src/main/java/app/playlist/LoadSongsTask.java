/*
 * Queries songs for a SongListFragment on a background thread through the repository's store,
 * using the given sort mode and query. The result is installed on the main thread.
 */
package app.playlist;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.music.MusicRepository;
import app.util.MusicLibrary;

public final class LoadSongsTask extends AsyncTask {
    public final SongListFragment owner;
    public final int sortMode;
    public final String query;

    public LoadSongsTask(SongListFragment owner, String query, int sortMode) {
        this.owner = owner;
        this.query = query;
        this.sortMode = sortMode;
    }

    @Override
    public final Object doInBackground(Object[] param) {
        MusicRepository repository = MusicRepository.getInstance();
        return ((MusicLibrary) repository.store).querySongs(sortMode,
                owner.getContext(), query);
    }

    @Override
    public final void onPostExecute(Object param) {
        super.onPostExecute(param);
        ArrayList songList = (ArrayList) param;
        // Both fields share the new list, which clears any active filter. queueId is set only when
        // it is still 0.
        owner.songs = songList;
        owner.playQueue = songList;
        if (owner.queueId == 0) {
            owner.queueId = songList.hashCode();
        }
        if (owner.isAdded()) {
            owner.sortSongs();
            owner.updateList();
        }
    }
}
