/*
 * Renders local tracks with title, artist, a shaded background for the current track, a favourite
 * icon and an overflow menu. Click handling is delegated to MusicListFragment, which supplies a
 * listener per Music. As a SectionIndexer, getSections rebuilds the first-letter table together
 * with an id-to-position map, and getPositionForSection reads those tables, so getSections must
 * have run first because ids is null until then.
 */
package com.cytevia.music.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.cytevia.greenmusic.R;
import com.cytevia.music.fragment.local.MusicListFragment;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.MusicViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalMusicAdapter extends MusicAdapter implements SectionIndexer {

    /**
     * Maps a music id to its position; rebuilt on every getSections call, and a duplicate id keeps
     * the last position.
     */
    public Map map = new HashMap();

    /**
     * ids[i] and firstLetters[i] both describe position i, so each item is its own section.
     */
    public String[] ids;
    public String[] firstLetters;

    /**
     * getItem and getCount read MusicAdapter's list, which setData replaces; this field keeps the
     * list passed to the constructor.
     */
    public List musics;

    public MusicListFragment musicListFragment;
    public Activity activity;

    public LocalMusicAdapter(MusicListFragment fragment, List musics) {
        super(musics);
        this.musics = musics;
        musicListFragment = fragment;
        activity = fragment.getActivity();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        final MusicViewHolder vh;

        if (convertView == null) {
            vh = new MusicViewHolder();
            convertView = View.inflate(activity, R.layout.local_music_music_item, null);
            vh.title = (TextView) convertView.findViewById(R.id.local_music_title);
            vh.artist = (TextView) convertView.findViewById(R.id.local_music_artist);
            vh.checked = convertView.findViewById(R.id.local_music_checked);
            vh.favourite = (ImageView) convertView.findViewById(R.id.local_music_favourite);
            vh.favouriteWrap = convertView.findViewById(R.id.local_music_favourite_wrap);
            vh.more = (ImageView) convertView.findViewById(R.id.local_music_more);
            vh.moreWrap = convertView.findViewById(R.id.local_music_more_wrap);
            convertView.setTag(vh);
        } else {
            vh = (MusicViewHolder) convertView.getTag();
        }

        final Music music = getItem(i);
        vh.title.setText(music.title);
        vh.artist.setText(music.artist);

        // isEquals compares with the item set through refresh(), and the match gets a translucent
        // black overlay.
        if (isEquals(music)) {
            vh.checked.setBackgroundColor(Color.parseColor("#20000000"));
        } else {
            vh.checked.setBackgroundColor(Color.TRANSPARENT);
        }

        // A favourite value of 0 shows the outline icon; any other value shows the filled one.
        if (music.favourite == 0) {
            vh.favourite.setImageResource(R.drawable.ic_favorite_border);
        } else {
            vh.favourite.setImageResource(R.drawable.ic_favorite);
        }
        vh.favourite.setOnClickListener(musicListFragment.getFavouriteClickListener(music));
        // The wrapper forwards its click to the icon, so tapping the larger area runs the same
        // listener.
        vh.favouriteWrap.setOnClickListener(v -> vh.favourite.performClick());

        // A PopupMenu is built on every bind; list type 0 uses the local actions menu and any
        // other type the playlist actions menu.
        PopupMenu popupMenu = new PopupMenu(activity, vh.more);
        if (musicListFragment.getMusicListType() == 0) {
            activity.getMenuInflater().inflate(R.menu.local_music_actions, popupMenu.getMenu());
        } else {
            activity.getMenuInflater().inflate(R.menu.local_playlist_music_actions, popupMenu.getMenu());
        }
        popupMenu.setOnMenuItemClickListener(musicListFragment.getMenuItemClickListener(music));
        vh.more.setOnClickListener(v -> popupMenu.show());
        vh.moreWrap.setOnClickListener(v -> vh.more.performClick());

        return convertView;
    }

    /**
     * Example: after getSections on three items with ids a, b, c, map is {a:0, b:1, c:2}, so
     * section 1 returns 1, while section 5 (out of range) or an id missing from map returns 0.
     */
    @Override
    public int getPositionForSection(int section) {
        int pos = 0;
        if (ids.length > section) {
            Integer integer = (Integer) map.get(ids[section]);
            pos = integer != null ? integer : 0;
        }
        return pos;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0; only the section-to-position lookup uses the tables.
        return 0;
    }

    @Override
    public Object[] getSections() {
        map.clear();
        firstLetters = new String[getCount()];
        ids = new String[getCount()];
        for (int i = 0; i < firstLetters.length; i++) {
            ids[i] = getItem(i).id;
            map.put(ids[i], i);
            String name = getItem(i).title;
            if (!TextUtils.isEmpty(name)) {
                // Takes the first UTF-16 unit of the title; a null or empty title gives an empty
                // string.
                firstLetters[i] = name.substring(0, 1);
            } else {
                firstLetters[i] = "";
            }
        }
        return firstLetters;
    }
}
