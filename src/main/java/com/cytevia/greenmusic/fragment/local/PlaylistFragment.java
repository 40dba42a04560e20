/*
 * Lists every playlist and the actions on each. Playlists are loaded on a background task 300 ms
 * after the view is created; each load builds a new adapter, and a footer shows the count. Tapping
 * a row opens PlaylistDetailFragment inside a LocalHostFragment, the toolbar creates playlists,
 * and each row's popup adds music, renames or deletes. Changes are broadcast tagged
 * "PlaylistFragment", and reLoad skips broadcasts carrying that tag.
 */
package com.cytevia.greenmusic.fragment.local;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.activity.PlaylistSelectMusicActivity;
import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.dialog.PlaylistActions;
import com.cytevia.greenmusic.fragment.MediaFragment;
import com.cytevia.greenmusic.model.Playlist;
import com.cytevia.greenmusic.util.MediaActionHelper;
import com.cytevia.greenmusic.util.Toasts;
import com.cytevia.greenmusic.view.ColorAlertDialog;
import com.cytevia.greenmusic.view.FootView;

import java.util.List;

public class PlaylistFragment extends MediaFragment implements AdapterView.OnItemClickListener {

    public List<Playlist> playlists;
    public ListView mListView;
    public FootView mFootView;
    public Toolbar toolbar;
    public ListAdapter mListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_playlist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFootView = new FootView(getContext());

        mListView = view.findViewById(R.id.playlist_list);
        mListView.setOnItemClickListener(this);
        // A blank selectable footer goes first, then the count footer, which cannot be selected.
        mListView.addFooterView(new View(getContext()));
        // 底部统计视图不可选中
        mListView.addFooterView(mFootView, null, false);

        // toolbar
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.playlist));
        toolbar.setNavigationOnClickListener(v -> popBackStack());

        // toolbar menu
        toolbar.inflateMenu(R.menu.menu_toolbar);
        toolbar.getMenu().findItem(R.id.menu_item_one).setTitle(getString(R.string.create_playlist));
        toolbar.getMenu().findItem(R.id.menu_item_one).setIcon(R.drawable.ic_pls_add_grey_24dp);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_item_one) {
                // After creation the adapter is notified, which also refreshes the footer count,
                // and a change is broadcast under this fragment's tag.
                MediaActionHelper.createPlaylist(getContext(), name -> {
                    mListAdapter.notifyDataSetChanged();
                    sendMediaChangedBroadcast("PlaylistFragment");
                });
            }
            return false;
        });

        // The load is delayed 300 ms and skipped if the fragment is no longer added by then.
        getHandler().postDelayed(() -> {
            if (isAdded()) {
                new LoaderPlaylistTask().execute();
            }
        }, 300L);
    }

    @Override
    public void reLoad(Intent from) {
        super.reLoad(from);
        // Broadcasts this fragment sent itself are ignored, so its own create or delete does not
        // trigger a reload.
        if (!"PlaylistFragment".equals(from.getStringExtra("from"))) {
            new LoaderPlaylistTask().execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListView.setOnItemClickListener(null);
        mListView.setAdapter(null);

        toolbar.setNavigationOnClickListener(null);
        toolbar.setOnMenuItemClickListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The Playlist is passed as a Serializable under "playlist", the key
        // PlaylistDetailFragment reads in onCreate.
        bundle.putSerializable("playlist", mListAdapter.getItem(position));

        PlaylistDetailFragment fragment = new PlaylistDetailFragment();
        fragment.setArguments(bundle);
        LocalHostFragment localHostFragment = new LocalHostFragment();
        localHostFragment.setFragment(fragment);
        // The detail fragment is wrapped in a LocalHostFragment, and the wrapper is what goes onto
        // the back stack.
        addToBackStack(localHostFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Any OK result reloads, regardless of request code.
            new LoaderPlaylistTask().execute();
        }
    }

    /**
     * doInBackground assigns the playlists field off the main thread; onPostExecute, on the main
     * thread, attaches a fresh adapter only if the fragment is still added and the load returned a
     * list.
     */
    public class LoaderPlaylistTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            playlists = MusicManager.getInstance().loadAllPlaylists(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isAdded() && playlists != null) {
                mListAdapter = new ListAdapter();
                mListView.setAdapter(mListAdapter);
            }
        }
    }

    public static class ViewHolder {
        public TextView name, count;
        public ImageView more;
    }

    public class ListAdapter extends BaseAdapter {

        public ListAdapter() {
            // Called on construction so the footer count is set as soon as the adapter exists.
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Every data change also updates the footer with the current number of playlists
            // through the plural resource.
            mFootView.setSize(R.plurals.playlist, playlists.size());
        }

        @Override
        public int getCount() {
            return playlists.size();
        }

        @Override
        public Playlist getItem(int position) {
            return playlists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Inflated rows keep their views in a ViewHolder tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.item_local_playlist, null);
                viewHolder.name = convertView.findViewById(R.id.playlist_name);
                viewHolder.count = convertView.findViewById(R.id.playlist_music_num);
                viewHolder.more = convertView.findViewById(R.id.iv_more);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Playlist playlist = getItem(position);
            viewHolder.name.setText(playlist.name);
            viewHolder.count.setText(
                    getResources().getQuantityString(R.plurals.music, playlist.size, playlist.size));

            // A new PopupMenu is built on each bind, anchored to the row's more icon and capturing
            // this row's playlist.
            PopupMenu popupMenu = new PopupMenu(getContext(), viewHolder.more);
            getActivity().getMenuInflater()
                    .inflate(R.menu.menu_playlist_item, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.add_music:
                        Intent intent = new Intent(getContext(), PlaylistSelectMusicActivity.class);
                        intent.putExtra("_id", playlist.id);
                        // Started from the fragment, so the result reaches onActivityResult, which
                        // reloads the playlists.
                        startActivityForResult(intent, 33);
                        break;
                    case R.id.playlist_rename:
                        new PlaylistActions(getContext()).create(name -> {
                            // 验证名字是否已经存在
                            long id = MusicManager.getInstance().updatePlaylist(getContext(), playlist, name);
                            // A result of -2 shows the already-exists message; any other value
                            // renames the in-memory object and redraws.
                            if (id == -2) {
                                Toasts.show(getContext(), getString(R.string.playlist_aleady_exist));
                            } else {
                                playlist.name = name;
                                notifyDataSetChanged();
                            }
                        }, playlist.name);
                        break;

                    case R.id.music_delete:
                        new ColorAlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.delete_playlist))
                                .setMessage(playlist.name)
                                .setPositiveButton(R.string.delete, (dialog, which) -> {
                                    // Deleted from the database, then the adapter is notified and
                                    // a change is broadcast under this fragment's tag.
                                    MusicManager.getInstance().deletePlaylist(getContext(), playlist);
                                    notifyDataSetChanged();
                                    sendMediaChangedBroadcast("PlaylistFragment");
                                    Toasts.show(getContext(), getString(R.string.playlist_deleted));
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                        break;
                }
                return false;
            });

            viewHolder.more.setOnClickListener(v -> {
                // The icon click only shows the menu prepared during this bind.
                popupMenu.show();
            });
            return convertView;
        }
    }
}
