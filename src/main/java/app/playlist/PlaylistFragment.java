/*
 * Sets up the playlist list and its toolbar, then keeps the list current. It reruns LoadTask(4)
 * when another screen sends a new intent or a started activity returns -1. playlists holds the
 * rows that onItemClick reads by position. listView and toolbar, set in onViewCreated, are cleared
 * again in onDestroy, so that order of calls is required.
 */
package app.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.cytevia.music.R;

import java.util.ArrayList;

import app.compat.TaskRunnable;
import app.fragment.PlayerFragment;
import app.listener.MediaListAdapter;
import app.action.ActionClickListener;
import app.model.Playlist;
import app.task.LoadTask;
import lyric.view.SongCountView;

/**
 * Lists all playlists. Tapping one opens PlaylistDetailFragment inside a DetailContainerFragment.
 */
public class PlaylistFragment extends PlayerFragment implements AdapterView.OnItemClickListener {
    public ArrayList playlists;
    public ListView listView;
    public MediaListAdapter playlistAdapter;
    public SongCountView adapter;
    public Toolbar toolbar;

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        adapter = new SongCountView(getContext());
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        // Two footers follow the rows: first an empty View, then the SongCountView held in the
        // field named adapter, added as not selectable.
        listView.addFooterView(new View(getContext()));
        listView.addFooterView(adapter, null, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.playlist));
        toolbar.setNavigationOnClickListener(new ActionClickListener(13, this));

        toolbar.inflateMenu(R.menu.add_song_menu);
        toolbar.getMenu().findItem(R.id.action_add).setTitle(getString(R.string.create_playlist));
        toolbar.getMenu().findItem(R.id.action_add).setIcon(R.drawable.ic_artist);
        toolbar.setOnMenuItemClickListener(new NewPlaylistMenuListener(this));
        // TaskRunnable(16, this) is posted on the fragment's root view with a 300 ms delay.
        // getView() is non-null here because onViewCreated receives the view that onCreateView
        // returned.
        getView().postDelayed(new TaskRunnable(16, this), 300L);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        String from = intent.getStringExtra("from");
        // Only the exact PlaylistFragment tag is skipped. A missing extra (null) also triggers a
        // reload.
        if (!"PlaylistFragment".equals(from)) {
            new LoadTask(4, this).execute(new Void[0]);
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        Bundle bundle = new Bundle();
        // The row position i indexes playlists on the fragment that playlistAdapter reports as its
        // source. There is no header view, so row 0 is playlist 0.
        bundle.putSerializable("playlist", (Playlist) ((PlaylistFragment) playlistAdapter.source).playlists.get(i));
        PlaylistDetailFragment playlistDetailFragment = new PlaylistDetailFragment();
        playlistDetailFragment.setArguments(bundle);
        DetailContainerFragment detailContainerFragment = new DetailContainerFragment();
        detailContainerFragment.detailFragment = playlistDetailFragment;
        openFragment(detailContainerFragment);
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent data) {
        super.onActivityResult(i, i2, data);
        // The request code i is not checked, so any started activity that returns -1 (RESULT_OK)
        // triggers a reload.
        if (i2 == -1) {
            new LoadTask(4, this).execute(new Void[0]);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is false because the fragment framework adds the returned view to viewGroup
        // itself.
        return layoutInflater.inflate(R.layout.playlist, viewGroup, false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears listeners and the adapter so the views keep no reference to this fragment.
        // listView and toolbar must already be set by onViewCreated.
        listView.setOnItemClickListener(null);
        listView.setAdapter(null);
        toolbar.setNavigationOnClickListener(null);
        toolbar.setOnMenuItemClickListener(null);
    }
}
