/*
 * Binds the play queue: numbered rows with title and artist, plus delete and favourite buttons
 * that report to an optional Callback. The row whose id matches playId is drawn as playing. It
 * uses theme-coloured text, a highlight, the cached artist cover in place of the index, and a
 * visible favourite icon. Every bind also reports the row's height through the callback, and
 * setCallback reports 0 first.
 */
package com.cytevia.greenmusic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.model.ArtistInfo;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.service.ArtistCache;
import com.cytevia.greenmusic.util.TintUtils;

import java.util.List;

public class PlayQueueAdapter extends BaseAdapter {

    public final Context mContext;

    public final List queue;
    /**
     * Id of the playing song. Rows whose music id equals it are highlighted, and a null value
     * matches no row.
     */
    public String playId;

    /**
     * Receives delete, favourite and height events. It may be null, and each use checks for that.
     */
    public Callback callback;

    /**
     * Resolved once in the constructor, so the non-playing branch does not look them up per row.
     */
    public int whiteColor;
    public int halfWhiteColor;

    public PlayQueueAdapter(Context context, List queue) {
        mContext = context;
        this.queue = queue;

        whiteColor = ContextCompat.getColor(context, R.color.white);
        halfWhiteColor = ContextCompat.getColor(context, R.color.half_white);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;

        // Reports a height of 0 at once, so a new listener starts from a known value.
        if (this.callback != null) {
            this.callback.onHeight(0, false);
        }
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    @Override
    public int getCount() {
        return queue.size();
    }

    @Override
    public Music getItem(int position) {
        return (Music) queue.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_play_queue, null);
            holder.index = convertView.findViewById(R.id.item_play_queue_index);
            holder.artistCover = convertView.findViewById(R.id.item_play_queue_artist_cover);
            holder.artistCoverDefault = convertView.findViewById(R.id.item_play_queue_artist_cover_bg);
            holder.title = convertView.findViewById(R.id.item_play_queue_title);
            holder.artist = convertView.findViewById(R.id.item_play_queue_artist);
            holder.checked = convertView.findViewById(R.id.item_play_queue_checked);
            holder.deleteBtn = convertView.findViewById(R.id.item_play_queue_remove);
            holder.favourite = convertView.findViewById(R.id.item_play_queue_favourite);
            holder.drag = convertView.findViewById(R.id.item_play_queue_drag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Music music = getItem(position);

        // The index is 1-based: position 0 shows "1".
        holder.index.setText((position + 1) + "");

        holder.title.setText(music.title);
        holder.artist.setText(music.artist);

        // music.id must be non-null or equals throws.
        if (music.id.equals(playId)) {
            int color = TintUtils.getThemeColor(mContext);
            holder.title.setTextColor(color);
            holder.artist.setTextColor(color);
            holder.checked.setBackgroundColor(Color.parseColor("#20000000"));
            holder.index.setVisibility(View.GONE);
            holder.artistCoverDefault.setVisibility(View.VISIBLE);
            // The cover comes from the shared ArtistCache, not from this song's data. When the
            // cache holds nothing, only the default cover background shows.
            ArtistInfo artistInfo = ArtistCache.getCache().get();
            if (artistInfo != null) {
                holder.artistCover.setVisibility(View.VISIBLE);
                holder.artistCover.setImageBitmap(artistInfo.getImage());
            } else {
                holder.artistCover.setVisibility(View.GONE);
            }
            holder.favourite.setVisibility(View.VISIBLE);
            if (music.favourite == 0) {
                holder.favourite.setImageResource(R.drawable.ic_favourite);
            } else {
                holder.favourite.setImageResource(R.drawable.ic_favourite_primary);
            }
        } else {
            // Every view changed in the playing branch is reset here, because a recycled row may
            // have been the playing one.
            holder.title.setTextColor(whiteColor);
            holder.artist.setTextColor(halfWhiteColor);
            holder.checked.setBackgroundColor(Color.TRANSPARENT);
            holder.index.setVisibility(View.VISIBLE);
            holder.artistCoverDefault.setVisibility(View.GONE);
            holder.artistCover.setVisibility(View.GONE);
            holder.favourite.setVisibility(View.GONE);
        }

        // The listener reads callback only when clicked, so a callback set after binding still
        // receives the event.
        holder.favourite.setOnClickListener(v -> {
            if (callback != null) {
                callback.onFavourite(music);
            }
        });
        holder.deleteBtn.setOnClickListener(v -> {
            if (callback != null) {
                callback.onDelete(music);
            }
        });

        if (callback != null) {
            // A freshly inflated row has not been laid out, so getHeight returns 0. A recycled row
            // reports its last measured height.
            callback.onHeight(convertView.getHeight(), false);
        }

        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs only when a row is first inflated.
     */
    public static class ViewHolder {
        public TextView index;
        public ImageView artistCover;
        public ImageView artistCoverDefault;
        public TextView title;
        public TextView artist;
        public RelativeLayout checked;
        public ImageView deleteBtn;
        public ImageView favourite;
        public ImageView drag;
    }

    /**
     * Events from queue rows. This adapter always calls onHeight with change set to false.
     */
    public interface Callback {

        void onDelete(Music music);

        void onFavourite(Music music);

        void onHeight(int height, boolean change);
    }
}
