/*
 * Renders the play queue shown in a dialog, one song per row with its 1-based index, title and
 * artist. The row whose musicId equals playingPath is drawn in the theme colour, swaps its index
 * for playing icons and shows a favourite toggle; other rows show only text. Each row wires its
 * favourite and remove icons to ActionClickListener codes 0 and 1, which reach the dialog through
 * queueCallback. When the callback is set, the first measured row height also sets the
 * drag-and-drop list's sizes.
 */
package app.widget;

import com.cytevia.music.R;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytevia.music.view.DragDropListView;

import java.util.List;

import androidx.core.content.ContextCompat;
import app.model.ArtistPortrait;
import app.model.Music;
import app.ui.CallbackDispatcher;
import app.ui.dialog.DropListener;
import app.ui2.ThemeTint;

public final class PlayQueueAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Holds Music objects; getItem and getView cast each entry.
     */
    public final List items;
    /**
     * Stays null until a dialog sets it; while it is null, icon clicks do nothing and no drag
     * sizes are set.
     */
    public DropListener queueCallback;
    /**
     * Compared with each song's musicId to find the playing row; null matches no row.
     */
    public String playingPath;
    public final int normalColor;
    public final int dimColor;

    public PlayQueueAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        // Both colours are resolved once here, not on every bind.
        this.normalColor = ContextCompat.getColor(context, R.color.white);
        this.dimColor = ContextCompat.getColor(context, R.color.darkGray);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return (Music) items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SongViewHolder holder;
        if (convertView == null) {
            holder = new SongViewHolder();
            convertView = View.inflate(this.context, R.layout.song_item, null);
            holder.indexText = (TextView) convertView.findViewById(R.id.index);
            holder.playingBitmap = (ImageView) convertView.findViewById(R.id.playing_icon);
            holder.playingIcon = (ImageView) convertView.findViewById(R.id.playing_icon_2);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.artistText = (TextView) convertView.findViewById(R.id.artist);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_hide);
            holder.repeatIcon = (ImageView) convertView.findViewById(R.id.repeat);
            ImageView moreView = (ImageView) convertView.findViewById(R.id.more);
            convertView.setTag(holder);
        } else {
            holder = (SongViewHolder) convertView.getTag();
        }

        Context ctx = this.context;
        Music song = (Music) items.get(position);
        // The index is 1-based: position 0 shows "1".
        holder.indexText.setText(position + 1 + "");
        holder.titleText.setText(song.title);
        holder.artistText.setText(song.artist);
        if (song.musicId.equals(this.playingPath)) {
            int themeColor = ThemeTint.themeColor(ctx);
            holder.titleText.setTextColor(themeColor);
            holder.artistText.setTextColor(themeColor);
            holder.container.setBackgroundColor(Color.parseColor("#20000000"));
            holder.indexText.setVisibility(View.GONE);
            holder.playingIcon.setVisibility(View.VISIBLE);
            // The bitmap icon appears only when a session state exists; otherwise it is hidden.
            ArtistPortrait portrait = CallbackDispatcher.getInstance().getSessionState();
            if (portrait != null) {
                holder.playingBitmap.setVisibility(View.VISIBLE);
                holder.playingBitmap.setImageBitmap(portrait.getDisplayPortrait());
            } else {
                holder.playingBitmap.setVisibility(View.GONE);
            }

            holder.repeatIcon.setVisibility(View.VISIBLE);
            // favourite 0 shows the plain icon; any other value shows the selected one.
            if (song.favourite == 0) {
                holder.repeatIcon.setImageResource(R.drawable.favourite);
            } else {
                holder.repeatIcon.setImageResource(R.drawable.favourite_selected);
            }
        } else {
            // Each property set in the playing branch is reset here, since a recycled view may
            // come from the playing row.
            holder.titleText.setTextColor(this.normalColor);
            holder.artistText.setTextColor(this.dimColor);
            holder.container.setBackgroundColor(0);
            holder.indexText.setVisibility(View.VISIBLE);
            holder.playingIcon.setVisibility(View.GONE);
            holder.playingBitmap.setVisibility(View.GONE);
            holder.repeatIcon.setVisibility(View.GONE);
        }

        // Listeners are made again on each bind so a recycled row acts on its current song.
        holder.repeatIcon.setOnClickListener(new ActionClickListener(this, song, 0));
        holder.checkIcon.setOnClickListener(new ActionClickListener(this, song, 1));
        DropListener callback = this.queueCallback;
        if (callback != null) {
            // getHeight is 0 for a view not yet laid out, so sizing waits for a bind whose view
            // has been measured.
            int height = convertView.getHeight();
            DragDropListView listView = callback.dialog.listView;
            // Sizes are set once, while itemHeight is still 0; a 120 px row gives
            // expandedItemHeight 240, itemHeight 120 and dragOffset 60.
            if (listView.itemHeight == 0 && height > 0) {
                listView.expandedItemHeight = height * 2;
                listView.itemHeight = height;
                listView.dragOffset = height / 2;
            }
        }

        return convertView;
    }
}
