/*
 * Shared base for song-list adapters. It holds the list and the current song, answers count and
 * item lookups, and redraws when either changes. A null list behaves as empty: getCount returns 0.
 */
package com.cytevia.greenmusic.adapter;

import android.widget.BaseAdapter;

import com.cytevia.greenmusic.model.Music;

import java.util.List;

public abstract class MusicAdapter extends BaseAdapter {

    public List musics;
    /**
     * The song to highlight. isEquals passes it to Music.isEquals, and it may be null before
     * refresh is called.
     */
    public Music curItem;

    public MusicAdapter(List musics) {
        this.musics = musics;
    }

    @Override
    public int getCount() {
        return musics != null ? musics.size() : 0;
    }

    @Override
    public Music getItem(int position) {
        return musics != null ? (Music) musics.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isEquals(Music music) {
        return music.isEquals(curItem);
    }

    /**
     * Replaces the list and redraws the rows.
     */
    public void setData(List musics) {
        this.musics = musics;
        notifyDataSetChanged();
    }

    public void refresh(Music curItem) {
        this.curItem = curItem;
        notifyDataSetChanged();
    }
}
