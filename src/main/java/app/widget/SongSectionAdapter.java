/*
 * Backs a fragment's song list, binding each row's title, artist, playing highlight, favourite
 * toggle and popup menu, and serves fast-scroll sections through SectionIndexer. getSections
 * rebuilds one section per song: its key is the song's musicId, mapped to the row index, and its
 * label is the title's first character. getPositionForSection looks a section up through that key,
 * so it relies on getSections having run on the current songs. Favourite clicks go to
 * FavouriteClickListener and menu clicks to BitmapPair, both given the host fragment and the song.
 */
package app.widget;

import com.cytevia.music.R;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.action.ActionClickListener;
import androidx.appcompat.app.AppCompatActivity;
import app.handler.BitmapPair;
import app.model.Music;
import app.model.MusicViewHolder;
import app.playlist.FavouriteClickListener;
import app.playlist.SongListFragment;
import androidx.appcompat.widget.PopupMenu;

/**
 * Song list with fast-scroll sections. songs is what the rows show and the source for sections.
 */
public final class SongSectionAdapter extends BaseAdapter implements SectionIndexer {
    public final AppCompatActivity activity;
    /**
     * Maps musicId to row index and is rebuilt on each getSections call.
     */
    public final HashMap sectionIndex;
    public final SongListFragment callback;
    /**
     * May be null, in which case getCount reports 0 and getItem returns null.
     */
    public ArrayList songs;
    /**
     * Matched against each row through isSimilarTo to choose the highlighted row.
     */
    public Music playingSong;
    public String[] sectionKeys;
    public String[] sectionLabels;

    public SongSectionAdapter(SongListFragment callback, ArrayList songs) {
        this.songs = songs;
        this.sectionIndex = new HashMap();
        this.callback = callback;
        // The activity is fetched once here and then used to inflate rows and menus.
        this.activity = callback.getHostActivity();
    }

    @Override
    public final int getCount() {
        int count;
        if (this.songs != null) {
            count = ((List) this.songs).size();
        } else {
            count = 0;
        }

        return count;
    }

    @Override
    public final Object getItem(int position) {
        if (this.songs != null) {
            Music song = (Music) songs.get(position);
            return song;
        } else {
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final int getPositionForSection(int section) {
        int position;
        // sectionKeys is filled by getSections, which must run first. An unknown section maps to
        // position 0. The position is an index into songs, the rows shown.
        if (this.sectionKeys.length > section) {
            Integer index = (Integer) this.sectionIndex.get(this.sectionKeys[section]);
            if (index != null) {
                position = index;
            } else {
                position = 0;
            }
        } else {
            position = 0;
        }

        return position;
    }

    @Override
    public final int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public final Object[] getSections() {
        // Clearing first drops keys left from an earlier song list.
        this.sectionIndex.clear();
        this.sectionLabels = new String[getCount()];
        this.sectionKeys = new String[getCount()];

        for (int i = 0; i < this.sectionLabels.length; ++i) {
            this.sectionKeys[i] = ((Music) this.songs.get(i)).musicId;
            // A repeated musicId overwrites the earlier entry: the same id at rows 2 and 5 maps to
            // 5, so section 2 also jumps to row 5.
            this.sectionIndex.put(this.sectionKeys[i], i);
            String title = ((Music) this.songs.get(i)).title;
            if (!TextUtils.isEmpty(title)) {
                // Only the first character is kept, so "Hello" gives "H"; an empty or null title
                // gives an empty label.
                this.sectionLabels[i] = title.substring(0, 1);
            } else {
                this.sectionLabels[i] = "";
            }
        }

        return this.sectionLabels;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MusicViewHolder holder;
        if (convertView == null) {
            holder = new MusicViewHolder();
            convertView = View.inflate(this.activity, R.layout.adapter_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
            holder.coverView = convertView.findViewById(R.id.cover);
            holder.favouriteIcon = (ImageView) convertView.findViewById(R.id.favourite);
            holder.divider = convertView.findViewById(R.id.more_divider);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.more);
            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }

        Music song;
        if (this.songs != null) {
            song = (Music) this.songs.get(position);
        } else {
            song = null;
        }

        holder.titleView.setText(song.title);
        holder.subtitleView.setText(song.artist);
        if (song.isSimilarTo(this.playingSong)) {
            holder.coverView.setBackgroundColor(Color.parseColor("#20000000"));
        } else {
            holder.coverView.setBackgroundColor(0);
        }

        // favourite 0 shows the plain icon; any other value shows the selected one.
        if (song.favourite == 0) {
            holder.favouriteIcon.setImageResource(R.drawable.favourite);
        } else {
            holder.favouriteIcon.setImageResource(R.drawable.favourite_selected);
        }

        SongListFragment fragment = this.callback;
        holder.favouriteIcon.setOnClickListener(new FavouriteClickListener(fragment, song));
        // This listener is app.action.ActionClickListener, built from a code and the holder, not
        // the class of that name in this package.
        holder.divider.setOnClickListener(new ActionClickListener(10, holder));
        // A new PopupMenu, anchored to the more icon, is built on each bind.
        PopupMenu popupMenu = new PopupMenu(this.activity, holder.moreIcon);
        // Layout id 0 gets the short menu; any other id gets the simple one.
        if (this.callback.getLayoutId() == 0) {
            this.activity.getMenuInflater().inflate(R.menu.popup_short, popupMenu.getMenu());
        } else {
            this.activity.getMenuInflater().inflate(R.menu.popup_simple, popupMenu.getMenu());
        }

        popupMenu.setOnMenuItemClickListener(new BitmapPair(fragment, song));
        // Tapping the more icon shows the popup built for this row.
        holder.moreIcon.setOnClickListener(new MenuClickListener(popupMenu, 0));
        return convertView;
    }
}
