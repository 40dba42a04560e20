/*
 * A favourite-songs screen that reloads its list (LoadSongsTask with "1" and kind 5) when an
 * intent comes from elsewhere or carries a musicId. A removed song is dropped from both the shown
 * list and the queue, and the toolbar's navigation action is attached with the view and detached
 * when the view is destroyed.
 */
package app.playlist;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.cytevia.music.R;

import app.action.ActionClickListener;
import app.model.Music;

public class FavouritesFragment extends SongListFragment {
    public Toolbar toolbar;

    @Override
    public final void onNewIntent(Intent intent) {
        String fromTag = intent.getStringExtra("from");
        // A "musicId" extra forces a reload even when the intent came from this fragment itself.
        if (!logTag.equals(fromTag) || intent.hasExtra("musicId")) {
            new LoadSongsTask(this, "1", 5).execute(new Void[0]);
        }
    }

    @Override
    public final void onSongRemoved(Music music) {
        songs.remove(music);
        // queueId is set to the hash of the shortened list, so it keeps following the list's
        // contents.
        queueId = songs.hashCode();
        queueManager.remove(music);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_playlist_detail, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.love_music));
        toolbar.setNavigationOnClickListener(new ActionClickListener(11, this));
        return view;
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the listener drops the ActionClickListener's hold on this fragment once the
        // view is gone.
        toolbar.setNavigationOnClickListener(null);
    }


}
