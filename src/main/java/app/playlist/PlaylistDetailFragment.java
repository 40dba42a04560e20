/*
 * Shows one playlist's songs, taken from the "playlist" argument. Its toolbar is titled with the
 * playlist name and carries an add-song action. Songs are reloaded by LoadPlaylistTask whenever an
 * intent arrives that did not come from this fragment.
 */
package app.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.cytevia.music.R;

import app.action.ActionClickListener;
import app.menu.ToolbarMenuListener;
import app.model.Playlist;

public class PlaylistDetailFragment extends SongListFragment {
    public Playlist playlist;

    @Override
    public final void onNewIntent(Intent intent) {
        String from = intent.getStringExtra("from");
        // Intents tagged with this fragment's own logTag are ignored. A missing "from" extra never
        // equals logTag, so it reloads.
        if (!logTag.equals(from)) {
            new LoadPlaylistTask(this, this.playlist.playlistId).execute(new Void[0]);
        }
    }

    @Override
    public final int getLayoutId() {
        return 1;
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent data) {
        super.onActivityResult(i, i2, data);
        // -1 is Activity.RESULT_OK. The fragment reloads, then notifies others under its own tag,
        // which its onNewIntent skips.
        if (i2 == -1) {
            onNewIntent(new Intent());
            notifyChanged(logTag);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The arguments must carry a serializable "playlist", since onCreateView and onNewIntent
        // both read it.
        playlist = (Playlist) getArguments().getSerializable("playlist");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {

        View inflate = layoutInflater.inflate(R.layout.playlist_detail, viewGroup, false);
        Toolbar toolbar = (Toolbar) inflate.findViewById(R.id.toolbar);
        toolbar.setTitle(playlist.name);
        toolbar.setNavigationOnClickListener(new ActionClickListener(12, this));

        toolbar.inflateMenu(R.menu.add_song_menu);
        // The inflated add item is given this screen's own title and icon.
        toolbar.getMenu().findItem(R.id.action_add).setTitle(getString(R.string.add_song));
        toolbar.getMenu().findItem(R.id.action_add).setIcon(R.drawable.ic_artist);
        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(6, this));

        // headerImage is the view that FavouriteClickListener shows and animates when a song is
        // favourited here.
        headerImage = (ImageView) inflate.findViewById(2131296583);
        return inflate;
    }
}
