/*
 * Lists every saved playlist and manages them. Shortly after the view is created, a background
 * task loads the playlists into a shared field, and a fresh ListAdapter over that field is then
 * set on the list. The toolbar creates playlists, a row click opens PlaylistDetailFragment on the
 * back stack, and each row's popup adds songs, renames or deletes. Playlists are reloaded after an
 * OK activity result, or on media-changed events from other senders; this fragment's own events
 * carry the "PlaylistFragment" tag.
 */
package com.cytevia.music.fragment.local;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cytevia.greenmusic.R;
import com.cytevia.music.activity.PlaylistSelectMusicActivity;
import com.cytevia.music.db.MusicManager;
import com.cytevia.music.dialog.PlaylistActions;
import com.cytevia.music.fragment.MediaFragment;
import com.cytevia.music.model.Playlist;
import com.cytevia.music.util.MediaActionHelper;
import com.cytevia.music.util.Toasts;
import com.cytevia.music.view.ColorAlertDialog;
import com.cytevia.music.view.FootView;

import java.util.List;

/**
 * 歌单
 */

public class PlaylistFragment extends MediaFragment implements AdapterView.OnItemClickListener {
    public ListView mListView;
    public ListAdapter mListAdapter;
    /**
     * Written by the background loader and read by the adapter on the UI thread. An adapter is
     * only built after a load has succeeded.
     */
    public List playlists;

    public Toolbar toolbar;
    public FootView mFootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.local_playlists, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFootView = new FootView(getContext());

        mListView = view.findViewById(R.id.local_listview);
        mListView.setOnItemClickListener(this);
        // A plain empty footer followed by a non-selectable FootView that shows the playlist
        // count.
        mListView.addFooterView(new View(getContext()));
        mListView.addFooterView(mFootView, null, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.my_playlist));
        toolbar.setNavigationOnClickListener(view1 -> popBackStack());
        toolbar.inflateMenu(R.menu.menu_right_action);
        toolbar.getMenu().findItem(R.id.right_action).setTitle(getString(R.string.create));
        toolbar.getMenu().findItem(R.id.right_action).setIcon(R.drawable.ic_add);
        toolbar.setOnMenuItemClickListener(menuItem -> {
            int id = menuItem.getItemId();
            switch (id) {
                case R.id.right_action:
                    // After creation, the adapter is told to refresh (which also updates the
                    // footer count), then other screens are notified.
                    MediaActionHelper.createPlaylist(getContext(), s -> {
                        if (mListAdapter != null) {
                            mListAdapter.notifyDataSetChanged();
                        }
                        sendMediaChangedBroadcast("PlaylistFragment");
                    });
                    break;
            }
            return false;
        });

        // Loading waits 300 ms. If the fragment is no longer attached by then, no task is started.
        getHandler().postDelayed(() -> {
            if (isAdded()) {
                new LoaderPlaylistTask().execute();
            }
        }, 300L);
    }

    @Override
    public void reLoad(Intent intent) {
        super.reLoad(intent);
        // Events sent under "PlaylistFragment" come from this fragment and are skipped.
        if (!"PlaylistFragment".equals(intent.getStringExtra("from"))) {
            new LoaderPlaylistTask().execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches listeners and the adapter so the views stop referring back to this fragment.
        mListView.setOnItemClickListener(null);
        mListView.setAdapter(null);
        toolbar.setNavigationOnClickListener(null);
        toolbar.setOnMenuItemClickListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The whole Playlist goes in under "playlist", the key that PlaylistDetailFragment and the
        // song-remove action read back.
        bundle.putSerializable("playlist", mListAdapter.getItem(position));
        Fragment fragment = new PlaylistDetailFragment();
        fragment.setArguments(bundle);
        addToBackStack(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            new LoaderPlaylistTask().execute();
        }
    }

    /**
     * Adapter that reads the fragment's playlists field directly, so a reload replaces it along
     * with a new adapter.
     */
    public class ListAdapter extends BaseAdapter {

        public ListAdapter() {
            // Calling this from the constructor fills in the footer count as soon as the adapter
            // exists.
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Every refresh also updates the footer; for example, 3 playlists give the
            // local_playlist_num plural for 3.
            mFootView.setSize(R.plurals.local_playlist_num, playlists.size());
        }

        @Override
        public int getCount() {
            return playlists.size();
        }

        @Override
        public Playlist getItem(int position) {
            return (Playlist) playlists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag instead of looking views up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.local_playlist_item, null);
                holder.name = convertView.findViewById(R.id.local_playlist_name);
                holder.count = convertView.findViewById(R.id.local_playlist_num);
                holder.more = convertView.findViewById(R.id.local_playlist_more);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Playlist playlist = getItem(position);
            holder.name.setText(playlist.name);
            // playlist.size both selects the plural form and fills the number in the text.
            holder.count.setText(getResources().getQuantityString(R.plurals.local_music_num, playlist.size, playlist.size));
            // A new popup is built on every bind so its actions always act on this row's playlist.
            PopupMenu popupMenu = new PopupMenu(getContext(), holder.more);
            MenuInflater menuInflater = getActivity().getMenuInflater();
            menuInflater.inflate(R.menu.local_playlist_actions, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.action_add:
                        Intent intent = new Intent(getContext(), PlaylistSelectMusicActivity.class);
                        intent.putExtra("_id", playlist.id);
                        startActivityForResult(intent, 33);
                        break;
                    case R.id.action_modify:
                        new PlaylistActions(getContext()).create(name -> {
                            long id = MusicManager.getInstance().updatePlaylist(getContext(), playlist, name);
                            // A result of -2 means a playlist with that name already exists, and
                            // the old name is kept. Any other value updates the name in memory and
                            // redraws.
                            if (id == -2) {
                                Toasts.show(getContext(), getString(R.string.existed_same_playlist));
                            } else {
                                playlist.name = name;
                                notifyDataSetChanged();
                            }
                        }, playlist.name);
                        break;
                    case R.id.action_delete:
                        new ColorAlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.title_delete))
                                .setMessage(playlist.name)
                                .setPositiveButton(R.string.action_ok, (dialog, which) -> {
                                    // The deletion is confirmed by the dialog before it runs; the
                                    // broadcast uses this fragment's tag, so its own reLoad
                                    // ignores it.
                                    MusicManager.getInstance().deletePlaylist(getContext(), playlist);
                                    notifyDataSetChanged();
                                    sendMediaChangedBroadcast("PlaylistFragment");
                                    Toasts.show(getContext(), getString(R.string.music_info_delete_success));
                                })
                                .setNegativeButton(R.string.action_cancel, null)
                                .show();
                        break;
                }

                return false;
            });
            holder.more.setOnClickListener(v -> popupMenu.show());
            return convertView;
        }
    }

    public static class ViewHolder {
        public TextView name, count;
        public ImageView more;
    }

    /**
     * Loads all playlists off the UI thread, then installs a new adapter.
     */
    public class LoaderPlaylistTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            // Runs on a background thread and stores the result in the shared field.
            playlists = MusicManager.getInstance().loadAllPlaylists(getContext());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The task can finish after the fragment is removed, or the load can yield null; in
            // either case no adapter is set.
            if (isAdded() && playlists != null) {
                mListAdapter = new ListAdapter();
                mListView.setAdapter(mListAdapter);
            }
        }
    }
}
