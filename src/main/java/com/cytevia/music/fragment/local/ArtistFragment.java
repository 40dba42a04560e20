/*
 * Lists the device's artists. The first resume queries them on a background thread and keeps the
 * result as both the shown list and a backup. Then it installs the adapter, row clicks and a
 * footer with the artist count. filter rebuilds the shown list from the backup by a
 * case-insensitive name match. Choosing a row pushes SectionMusicFragment for that artist onto the
 * back stack. Reload broadcasts repeat the query only once the first load has run.
 */
package com.cytevia.music.fragment.local;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cytevia.greenmusic.R;
import com.cytevia.music.db.MusicManager;
import com.cytevia.music.db.MusicStore;
import com.cytevia.music.fragment.MediaFragment;
import com.cytevia.music.model.Artist;
import com.cytevia.music.util.Utils;
import com.cytevia.music.view.FootView;

import java.util.ArrayList;
import java.util.List;

public class ArtistFragment extends MediaFragment implements AdapterView.OnItemClickListener {
    /**
     * Currently shown rows; while unfiltered, this is the same object as backupArtists.
     */
    public List<Artist> artists;
    /**
     * The complete query result; filtering always starts from this list.
     */
    public List<Artist> backupArtists;
    public ListView mListView;
    public FootView mFootView;
    public ListAdapter mListAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_list_view, container, false);
        mFootView = new FootView(getContext());
        mListView = view.findViewById(R.id.local_listview);
        // The count footer is added after the artist rows and is not selectable, so row positions
        // below artists.size() map to artist indices.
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
        // A reload before the first resume is ignored, because onResume will run the first load
        // anyway.
        if (isInited()) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener and adapter from the list view when the fragment is destroyed.
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.setAdapter(null);
        }
    }

    public void filter(String keyword) {
        // Evaluated as (unfiltered and keyword empty) or (no data yet); either case needs no work.
        if (artists == backupArtists && TextUtils.isEmpty(keyword) || backupArtists == null) {
            return;
        }
        // For example, " ABBA" becomes "abba" and keeps an artist named "Abba", because both
        // compare in lower case.
        keyword = keyword.trim().toLowerCase();
        if (TextUtils.isEmpty(keyword)) {
            artists = backupArtists;
        } else {
            List<Artist> filter = new ArrayList<>();
            for (Artist artist : backupArtists) {
                if (artist.name.toLowerCase().contains(keyword)) {
                    filter.add(artist);
                }
            }
            artists = filter;
        }
        // Without an adapter (before the first load) the lists change but nothing is redrawn.
        if (mListAdapter != null) {
            mFootView.setSize(R.plurals.local_artist_num, artists.size());
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("type", MusicStore.Type.ARTIST.name());
        // The artist comes from the filtered list, matching the row the user tapped.
        bundle.putSerializable("artist", artists.get(position));
        Fragment fragment = new SectionMusicFragment();
        fragment.setArguments(bundle);
        addToBackStack(fragment);
        Utils.hideSoftKeyboard(getActivity());
    }

    public static class ViewHolder {
        public TextView artist;
        public TextView track;
    }

    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return artists.size();
        }

        @Override
        public Artist getItem(int position) {
            return artists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // The ViewHolder stored in the row's tag avoids repeated findViewById calls when rows
            // are recycled.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(getContext(), R.layout.local_music_artist_item, null);
                viewHolder.artist = view.findViewById(R.id.local_artist);
                viewHolder.track = view.findViewById(R.id.local_artist_song_num);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            Artist artist = getItem(position);
            viewHolder.artist.setText(artist.name);
            // artist.tracks selects the plural form and supplies the number shown; for example, 3
            // gives the plural form with 3.
            viewHolder.track.setText(getResources()
                    .getQuantityString(R.plurals.local_music_num, artist.tracks, artist.tracks));
            return view;
        }
    }

    public class LoaderMusicTask extends AsyncTask<Void, Void, Void> {
        private List<Artist> result;

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread; the query result is applied to the views only in
            // onPostExecute.
            result = MusicManager.getInstance().queryArtist(getContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The lists are replaced even when the fragment is no longer added or the result is
            // null; only the adapter setup below is guarded.
            artists = result;
            backupArtists = artists;
            if (isAdded() && artists != null) {
                mListAdapter = new ListAdapter();
                mListView.setAdapter(mListAdapter);
                mListView.setOnItemClickListener(ArtistFragment.this);
                mFootView.setSize(R.plurals.local_artist_num, artists.size());
            }
        }
    }
}
