/*
 * Lists artists with a count footer, filters them by name and opens a song list for the tapped
 * artist. A LoadTask with code 2 does the loading for this fragment. filterArtists switches
 * shownArtists between allArtists and a filtered subset. onItemClick passes the chosen entry on
 * under type ARTIST.
 */
package app.playlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytevia.music.R;

import java.io.Serializable;
import java.util.ArrayList;

import app.fragment.PlayerFragment;
import app.listener.MediaListAdapter;
import app.model.AlbumCountEntry;
import app.task.LoadTask;
import app.ui2.AppUtils;
import lyric.view.SongCountView;

public class ArtistListFragment extends PlayerFragment implements AdapterView.OnItemClickListener {
    public ArrayList allArtists;   // 完整数据源
    public ArrayList shownArtists; // 当前展示（可能是过滤后的子集）
    public MediaListAdapter artistAdapter;
    public ListView artistList;
    public SongCountView countFooter;

    @Override
    public final void loadData() {
        new LoadTask(2, this).execute(new Void[0]);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        if (!loaded) {
            return;
        }
        loadData();
    }

    /**
     * 按艺人名过滤。query 为空或只有空白字符 -> 展示全部；否则按关键字忽略大小写匹配。
     */
    public final void filterArtists(String query) {

        // There is nothing to do when the full list is already shown and the query is empty. A
        // list that has not been loaded is also left alone.
        if (shownArtists == allArtists && TextUtils.isEmpty(query)) {
            return;
        }
        if (allArtists == null) {
            return;
        }

        String key = query.trim().toLowerCase();
        if (TextUtils.isEmpty(key)) {
            // Keeping the identical list lets the first check return early on repeated empty
            // queries.
            shownArtists = allArtists;
        } else {

            ArrayList sub = new ArrayList();
            // Every element must be an AlbumCountEntry, or the cast throws.
            for (AlbumCountEntry album : (ArrayList<AlbumCountEntry>) allArtists) {
                String name = album.name.toLowerCase();
                if (name.contains(key)) {
                    sub.add(album);
                }
            }
            shownArtists = sub;
        }
        // Before an adapter exists only the field changes; the footer count and the redraw wait
        // for the adapter.
        if (artistAdapter != null) {
            countFooter.setCount(R.plurals.artists_count, shownArtists.size());
            artistAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Bundle arg = new Bundle();
        arg.putString("type", "ARTIST");
        // position indexes shownArtists, so the filtered subset must match the adapter's rows.
        // MusicSearchFragment reads this value under the artist key as an AlbumCountEntry.
        arg.putSerializable("artist", (Serializable) shownArtists.get(position));
        MusicSearchFragment fragment = new MusicSearchFragment();
        fragment.setArguments(arg);
        DetailContainerFragment container = new DetailContainerFragment();
        container.detailFragment = fragment;
        openFragment(container);
        AppUtils.hideSoftKeyboard(getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_artists, container, false);
        countFooter = new SongCountView(getContext());

        artistList = (ListView) view.findViewById(R.id.music_list);
        // Both footers are added before any adapter is set; the count footer is not selectable.
        artistList.addFooterView(new View(getContext()));
        artistList.addFooterView(countFooter, null, false);
        return view;
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (artistList != null) {
            // Releases the list's hold on this fragment and on the adapter.
            artistList.setOnItemClickListener(null);
            artistList.setAdapter(null);
        }
    }
}
