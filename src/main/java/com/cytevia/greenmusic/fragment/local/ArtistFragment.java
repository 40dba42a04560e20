/*
 * Shows the artist list in the same way as the album list. After the first resume an AsyncTask
 * queries artists from MusicManager, keeps them as both the shown list and the backup, and binds
 * an adapter over the shown list. filter narrows the shown list by a case-insensitive match on
 * artist names. Reload broadcasts repeat the query after the first load. A tap opens a
 * SectionMusicFragment for that artist inside a LocalHostFragment on the host back stack.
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
import com.cytevia.greenmusic.model.Artist;
import com.cytevia.greenmusic.util.Utils;
import com.cytevia.greenmusic.view.FootView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArtistFragment extends MediaFragment implements AdapterView.OnItemClickListener {

    public ListView mListView;
    public ListAdapter mListAdapter;
    public FootView mFootView;
    /**
     * The shown list. The adapter reads it on every call, so filtering swaps this reference and
     * then calls notifyDataSetChanged.
     */
    public List<Artist> artists;
    /**
     * The full result of the last query that was applied; null until a load succeeds, and filter
     * always narrows from it.
     */
    public List<Artist> backupArtists;

    public ArtistFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Uses the album screen layout and its lv_album list; only the rows use an artist-specific
        // item layout.
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        mFootView = new FootView(getContext());
        mListView = view.findViewById(R.id.lv_album);
        // The two footers come after the artist rows, so click positions index artists directly.
        // The FootView cannot be selected.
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
        // Broadcasts that arrive before the first resume are ignored, because the initial load
        // still runs then.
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
        if ((artists == backupArtists && TextUtils.isEmpty(keyword)) || backupArtists == null) {
            return;
        }
        // Example: with backup artists "Nina" and "Neil", the keyword "  NE " becomes "ne" and
        // only "Neil" matches.
        keyword = keyword.trim().toLowerCase();
        if (TextUtils.isEmpty(keyword)) {
            // Restoring the backup reference itself lets the identity check above skip repeated
            // empty filters.
            artists = backupArtists;
        } else {
            List<Artist> filterArtists = new ArrayList<>();
            for (Artist artist : backupArtists) {
                if (artist.name.toLowerCase().contains(keyword)) {
                    filterArtists.add(artist);
                }
            }
            artists = filterArtists;
        }
        // The footer count and the list are refreshed only after the loader has bound an adapter.
        if (mListAdapter != null) {
            mFootView.setSize(R.plurals.artist_total_size, artists.size());
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle();
        args.putString("type", MusicStore.Type.ARTIST.name());
        // The artist goes into the arguments as Serializable, so the cast needs Artist to
        // implement that interface.
        args.putSerializable("artist", (Serializable) artists.get(position));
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
        public TextView artist;
        public TextView track;
    }

    public class LoaderMusicTask extends AsyncTask<Void, Void, Void> {

        private List<Artist> result;

        @Override
        public Void doInBackground(Void... voids) {
            // Runs off the main thread. The result replaces both lists on the main thread, which
            // drops any active filter.
            result = MusicManager.getInstance().queryArtist(getContext());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Results are dropped when the fragment is not added or the query returns null, and
            // the previous lists and adapter stay as they were.
            if (isAdded() && result != null) {
                artists = result;
                backupArtists = artists;
                mListAdapter = new ListAdapter();
                // A new adapter is bound on each successful load, and rows become clickable only
                // from this point.
                mListView.setAdapter(mListAdapter);
                mListView.setOnItemClickListener(ArtistFragment.this);
                mFootView.setSize(R.plurals.artist_total_size, artists.size());
            }
        }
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
            // Ids are positions, so they shift when filter replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows are reused, and their ViewHolder is read back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.item_artist, null);
                viewHolder.artist = convertView.findViewById(R.id.tv_artist_name);
                viewHolder.track = convertView.findViewById(R.id.tv_artist_tracks);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Artist artist = getItem(position);
            viewHolder.artist.setText(artist.name);
            // Artist rows use the music_album_track plural, with artist.tracks as both the
            // selector and the printed number.
            viewHolder.track.setText(getResources().getQuantityString(R.plurals.music_album_track, artist.tracks, artist.tracks));
            return convertView;
        }
    }

}
