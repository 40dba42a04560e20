/*
 * Base list adapter over a raw List of Music that also tracks the current item; subclasses draw
 * rows and use isEquals to highlight it. Both setData and refresh call notifyDataSetChanged so the
 * list redraws.
 */
package com.cytevia.music.adapter;

import android.widget.BaseAdapter;

import com.cytevia.music.model.Music;

import java.util.List;

public abstract class MusicAdapter extends BaseAdapter {

    public List musics;
    public Music curItem;

    public MusicAdapter(List musics) {
        this.musics = musics;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return musics != null ? musics.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Music getItem(int position) {
        return musics != null ? (Music) musics.get(position) : null;
    }

    public boolean isEquals(Music music) {
        // Matches by id, so a different Music instance with the same id counts as current; a null
        // on either side gives false.
        return curItem != null && music != null && curItem.id.equals(music.id);
    }

    public void setData(List musics) {
        this.musics = musics;
        notifyDataSetChanged();
    }

    public void refresh(Music music) {
        this.curItem = music;
        notifyDataSetChanged();
    }

}
