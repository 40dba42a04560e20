/*
 * Base list screen for songs. playQueue holds the full loaded list and songs the shown one, which
 * filterSongs narrows by title or artist. updateList binds songs to a SongSectionAdapter and the
 * count footer. onViewCreated builds the footers and the menu listener that other classes use to
 * reach the list owner.
 */
package app.playlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;

import com.cytevia.music.R;

import java.util.ArrayList;

import app.menu.ToolbarMenuListener;
import app.compat.TaskRunnable;
import app.model.Music;
import app.ui2.AppUtils;
import app.widget.SongSectionAdapter;
import lyric.view.SongCountView;

public class SongListFragment extends QueueFragment {
    public SongCountView countFooter;
    public Animation fadeAnimation;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countFooter = new SongCountView(getContext());
        listView = (ListView) view.findViewById(R.id.music_list);
        listView.addFooterView(new View(getContext()));
        // The count footer is added as not selectable, so list clicks only reach songs and the
        // blank spacer.
        listView.addFooterView(countFooter, null, false);
        applyTheme(view);
        // FavouriteClickListener and SongActionCallback read menuListener to reach its target
        // list.
        menuListener = new ToolbarMenuListener(5, this);
        handler.postDelayed(new TaskRunnable(15, this), 300L);
    }

    @Override
    public final void applyTheme(View view) {
        super.applyTheme(view);
        if (countFooter != null) {
            // -1 is the color int 0xFFFFFFFF, opaque white. The null check covers calls made while
            // the footer has not been created.
            countFooter.countText.setTextColor(-1);
        }
    }

    /**
     * Hook called after a song leaves the list. It does nothing by default; FavouritesFragment
     * removes the song.
     */
    public void onSongRemoved(Music music) {
    }

    public final void filterSongs(String key) {
        // Returns at once when the full list is shown and the query is empty.
        if (songs == playQueue && TextUtils.isEmpty(key)) {
            return;
        }
        // Nothing to filter before a load has filled playQueue.
        if (playQueue == null) {
            return;
        }

        String query = key.trim().toLowerCase();
        if (TextUtils.isEmpty(query)) {
            songs = playQueue;
        } else {

            ArrayList sub = new ArrayList();
            // Example: the query "ab" keeps a song titled "Abbey Road" or one by "ABBA". A null
            // title or artist is matched as empty text.
            for (Music song : (ArrayList<Music>) playQueue) {
                String title = song.title != null ? song.title : "";
                String artist = song.artist != null ? song.artist : "";
                if (title.toLowerCase().contains(query) || artist.toLowerCase().contains(query)) {
                    sub.add(song);
                }
            }
            songs = sub;
        }
        // queueId follows the list contents, as after a load, so the same query on different
        // lists gives different ids.
        queueId = songs.hashCode();
        updateList();
    }

    public final void applyNavigationTint() {
        if (AppUtils.getPreferences(getContext()).getBoolean("tint_navigation", true) &&
                getResources().getConfiguration().orientation == 2) {
            AppUtils.tintNavigation(getActivity());
        }
    }

    /**
     * 首次调用时创建 {@link SongSectionAdapter} 并绑定到列表，之后复用该适配器刷新数据并回到顶部；
     * 最后更新底部的歌曲数目。
     */
    public final void updateList() {
        // Does nothing until the fragment passes isAdded() and songs has been loaded.
        if (!isAdded() || songs == null) {
            return;
        }
        if (adapter == null) {
            adapter = new SongSectionAdapter(this, songs);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            // updateSelection runs only on the first binding. Later refreshes jump back to the top
            // instead.
            updateSelection();
        } else {
            adapter.songs = songs;
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
        }
        countFooter.setCount(R.plurals.songs_count,
                songs != null ? songs.size() : 0);
    }
}
