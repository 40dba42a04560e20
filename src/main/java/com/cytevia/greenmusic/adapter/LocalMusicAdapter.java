/*
 * Binds rows of the local music list and acts as a SectionIndexer for fast scrolling. Each row
 * shows title and artist and highlights the current song through the inherited isEquals. Its
 * favourite icon and overflow menu use listeners supplied by the owning MusicListFragment.
 * getSections builds one section per song and fills the id-to-position map that
 * getPositionForSection reads, so it must run before any section lookup.
 */
package com.cytevia.greenmusic.adapter;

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
import com.cytevia.greenmusic.fragment.local.MusicListFragment;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.model.MusicViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalMusicAdapter extends MusicAdapter implements SectionIndexer {

    public Activity activity;

    /**
     * Set in the constructor to the same list as MusicAdapter's field; getItem and getCount read
     * MusicAdapter's field.
     */
    public List musics;
    public String[] firstLetters;

    /**
     * Maps a song id to its row position and is filled by getSections. With duplicate ids the
     * later position wins.
     */
    public Map map = new HashMap();
    public String[] ids;

    public MusicListFragment musicListFragment;

    public LocalMusicAdapter(MusicListFragment musicListFragment, List musics) {
        super(musics);
        this.musics = musics;
        this.musicListFragment = musicListFragment;
        activity = musicListFragment.getActivity();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicViewHolder holder;
        if (convertView == null) {
            holder = new MusicViewHolder();
            convertView = View.inflate(activity, R.layout.item_music_list, null);
            holder.title = convertView.findViewById(R.id.item_music_title);
            holder.artist = convertView.findViewById(R.id.item_music_artist);
            holder.checked = convertView.findViewById(R.id.item_music_checked);
            holder.favourite = convertView.findViewById(R.id.item_music_img_favourite);
            holder.favouriteWrap = convertView.findViewById(R.id.item_music_favourite_wrap);
            holder.more = convertView.findViewById(R.id.item_music_img_more);
            holder.moreWrap = convertView.findViewById(R.id.item_music_more_wrap);
            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }

        final Music music = getItem(position);

        holder.title.setText(music.title);
        holder.artist.setText(music.artist);

        // isEquals compares against the adapter's curItem, so the highlight follows calls to
        // refresh().
        if (isEquals(music)) {
            holder.checked.setBackgroundColor(Color.parseColor("#20000000"));
        } else {
            holder.checked.setBackgroundColor(Color.TRANSPARENT);
        }

        if (music.favourite == 0) {
            holder.favourite.setImageResource(R.drawable.ic_favourite);
        } else {
            holder.favourite.setImageResource(R.drawable.ic_favourite_primary);
        }
        holder.favourite.setOnClickListener(musicListFragment.getFavouriteClickListener(music));
        final MusicViewHolder holderCopy = holder;
        // Tapping the larger wrap area forwards the click to the favourite icon, so both run the
        // same fragment listener.
        holder.favouriteWrap.setOnClickListener(v -> {
            holderCopy.favourite.performClick();
        });
        // A new PopupMenu anchored to this row's more icon is built on every bind. List type 0
        // gets the local menu and any other type gets the search menu.
        final PopupMenu popupMenu = new PopupMenu(activity, holder.more);
        if (musicListFragment.getMusicListType() == 0) {
            activity.getMenuInflater().inflate(R.menu.fragment_local_more, popupMenu.getMenu());
        } else {
            activity.getMenuInflater().inflate(R.menu.fragment_search_more, popupMenu.getMenu());
        }
        popupMenu.setOnMenuItemClickListener(musicListFragment.getMenuItemClickListener(music));
        holder.more.setOnClickListener(v -> popupMenu.show());
        holder.moreWrap.setOnClickListener(v -> holderCopy.more.performClick());

        return convertView;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        // ids is only assigned in getSections. Example: ids ["a","b","a"] give a map of a→2 and
        // b→1, so section 0 resolves to position 2. An index past the array or an id missing from
        // the map yields 0.
        if (ids.length > sectionIndex) {
            Integer sectionPosition = (Integer) map.get(ids[sectionIndex]);
            if (sectionPosition != null) {
                return sectionPosition;
            }
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Rebuilt on each call from the adapter's current list. An empty title gives an empty label.
        map.clear();
        // Both arrays are sized from the current count, so section i stays aligned with row i.
        firstLetters = new String[getCount()];
        ids = new String[getCount()];

        // one section per song, labelled with the first letter of its title
        for (int i = 0; i < firstLetters.length; i++) {

            ids[i] = getItem(i).id;
            map.put(ids[i], i);

            String firstTitle = getItem(i).title;
            if (TextUtils.isEmpty(firstTitle)) {
                firstLetters[i] = "";
            } else {
                // Takes the first UTF-16 character, so "Hello" gives "H".
                firstLetters[i] = firstTitle.substring(0, 1);
            }
        }

        return firstLetters;
    }

}
