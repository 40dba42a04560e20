/*
 * Shows the album list. After the first resume an AsyncTask queries albums from MusicManager,
 * stores them as both the shown list and the backup, and binds an adapter that reads the shown
 * list directly. filter narrows the shown list from the backup by a case-insensitive match on
 * album names. A reload broadcast repeats the query once the first load has run. Tapping a row
 * opens a SectionMusicFragment for that album inside a LocalHostFragment on the host back stack.
 */
package com.cytevia.greenmusic.fragment.local;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.db.MusicStore;
import com.cytevia.greenmusic.fragment.MediaFragment;
import com.cytevia.greenmusic.model.Album;
import com.cytevia.greenmusic.util.Utils;
import com.cytevia.greenmusic.view.FootView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends MediaFragment implements AdapterView.OnItemClickListener {

    public ListView mListView;
    public ListAdapter mListAdapter;
    public FootView mFootView;
    /**
     * The shown list. The adapter reads it on every call, so the list changes by replacing this
     * reference and calling notifyDataSetChanged.
     */
    public List<Album> albums;
    /**
     * The unfiltered result of the last query; filter always starts from it, and null means
     * nothing has loaded yet.
     */
    public List<Album> backupAlbums;

    public AlbumFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);

        mFootView = new FootView(getContext());
        mListView = view.findViewById(R.id.lv_album);

        // Both footers come after the album rows, so a row position indexes albums directly. The
        // FootView is added as not selectable.
        mListView.addFooterView(new View(getContext()));
        mListView.addFooterView(mFootView, null, false);
        return view;
    }


    @Override
    public void lazyLoad() {
        super.lazyLoad();
        new LoaderMusicTask().execute();
    }

    @Override
    public void reLoad(Intent intent) {
        super.reLoad(intent);
        // Before the first resume the initial load is still pending, so a broadcast is ignored;
        // after that each broadcast starts a new query.
        if (isInited()) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.setAdapter(null);
        }
    }

    public void filter(String keyword) {
        // Returns early when nothing has loaded, or when the keyword is empty and the full list is
        // already shown.
        if ((albums == backupAlbums && TextUtils.isEmpty(keyword)) || backupAlbums == null) {
            return;
        }
        // Example: with backup albums "Blue Train" and "Red", the keyword " BL " becomes "bl" and
        // only "Blue Train" is kept.
        keyword = keyword.trim().toLowerCase();
        if (TextUtils.isEmpty(keyword)) {
            // Restores the backup reference itself, so the identity check above stops a repeated
            // empty filter.
            albums = backupAlbums;
        } else {
            List<Album> filterAlbums = new ArrayList<>();
            for (Album album : backupAlbums) {
                if (album.album.toLowerCase().contains(keyword)) {
                    filterAlbums.add(album);
                }
            }
            albums = filterAlbums;
        }
        // The footer count and the adapter are updated only after the loader has bound an adapter.
        if (mListAdapter != null) {
            mFootView.setSize(R.plurals.album_total_size, albums.size());
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle();
        args.putString("type", MusicStore.Type.ALBUM.name());
        // The album is stored in the arguments as Serializable, so the cast needs Album to
        // implement that interface.
        args.putSerializable("album", (Serializable) albums.get(position));
        SectionMusicFragment fragment = new SectionMusicFragment();
        fragment.setArguments(args);

        // The section list is wrapped in a LocalHostFragment and pushed through the host
        // activity's back stack.
        LocalHostFragment localHostFragment = new LocalHostFragment();
        localHostFragment.setFragment(fragment);
        addToBackStack(localHostFragment);

        Utils.hideSoftKeyboard(getActivity());
    }

    public static class ViewHolder {
        public TextView album;
        public TextView track;
    }

    public class LoaderMusicTask extends AsyncTask<Void, Void, Void> {

        private List<Album> result;

        @Override
        public Void doInBackground(Void... voids) {
            // Runs off the main thread. The result is applied on the main thread, where a reload
            // replaces both lists, which drops any active filter.
            result = MusicManager.getInstance().queryAlbum(getContext());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Both lists are assigned even when the fragment is no longer added, so a later filter
            // still sees these results; the adapter is bound only while the fragment is added.
            albums = result;
            backupAlbums = albums;
            if (isAdded() && albums != null) {
                // 设置适配器
                mListAdapter = new ListAdapter();
                // A new adapter is bound on each load, and the click listener is set only here, so
                // rows cannot be clicked before the first result.
                mListView.setAdapter(mListAdapter);
                mListView.setOnItemClickListener(AlbumFragment.this);
                // The footer shows the total through the album_total_size plural resource.
                mFootView.setSize(R.plurals.album_total_size, albums.size());
            }
        }
    }

    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Album getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when filter replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows are reused; the ViewHolder kept in the tag avoids calling findViewById
            // again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.item_album, null);
                viewHolder.album = convertView.findViewById(R.id.tv_album_name);
                viewHolder.track = convertView.findViewById(R.id.tv_album_tracks);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Album album = getItem(position);
            viewHolder.album.setText(album.album);
            // album.track is both the plural selector and the printed number. For example, 1 picks
            // the singular form and 12 picks the plural.
            viewHolder.track.setText(getResources().getQuantityString(R.plurals.music_album_track, album.track, album.track));
            return convertView;
        }
    }

}
