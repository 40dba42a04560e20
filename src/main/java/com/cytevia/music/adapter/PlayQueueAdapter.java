/*
 * Shows the play queue: each row has a 1-based index, title, artist and a delete button. The row
 * whose Music id equals playId gets theme-colored text, a shaded background and a cover in place
 * of its index. Delete clicks only pass the row's Music to Callback; removing it from queue is
 * left to the callback's owner. setPlayId does not redraw, so callers must notify the adapter
 * afterwards.
 */
package com.cytevia.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cytevia.greenmusic.R;
import com.cytevia.music.model.ArtistInfo;
import com.cytevia.music.model.Music;
import com.cytevia.music.service.ArtistCache;
import com.cytevia.music.util.TintUtils;

import java.util.List;

public class PlayQueueAdapter extends BaseAdapter {
    /**
     * Resolved once in the constructor and used for rows that are not playing.
     */
    public int whiteColor, halfWhiteColor;

    public Callback callback;

    public final Context mContext;
    /**
     * The reference is final but its contents can change elsewhere; getCount reads the size on
     * each call.
     */
    public final List queue;
    public String playId;

    public PlayQueueAdapter(Context context, List queue) {
        mContext = context;
        this.queue = queue;
        whiteColor = ContextCompat.getColor(context, R.color.white);
        halfWhiteColor = ContextCompat.getColor(context, R.color.half_white);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPlayId(String id) {
        playId = id;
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

        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.dialog_playlist_item, null);
            vh.index = (TextView) convertView.findViewById(R.id.playlist_index);
            vh.artistCover = (ImageView) convertView.findViewById(R.id.playlist_artist_cover);
            vh.artistCoverDefault = (ImageView) convertView.findViewById(R.id.playlist_artist_default);
            vh.title = (TextView) convertView.findViewById(R.id.playlist_item_title);
            vh.artist = (TextView) convertView.findViewById(R.id.playlist_item_artist);
            vh.checked = (RelativeLayout) convertView.findViewById(R.id.card_content);
            vh.deleteBtn = (ImageButton) convertView.findViewById(R.id.playlist_delete_icon);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final Music music = getItem(position);
        // Position 0 is shown as "1".
        vh.index.setText((position + 1) + "");
        vh.title.setText(music.title);
        vh.artist.setText(music.artist);

        // A null playId matches no row.
        if (music.id.equals(playId)) {
            int c = TintUtils.getThemeColor(mContext);
            vh.title.setTextColor(c);
            vh.artist.setTextColor(c);
            vh.checked.setBackgroundColor(Color.parseColor("#20000000"));
            vh.index.setVisibility(View.GONE);
            vh.artistCoverDefault.setVisibility(View.VISIBLE);
            // The image comes from the shared ArtistCache, not from this row's Music; with an
            // empty cache only the default background is made visible.
            ArtistInfo artistInfo = ArtistCache.getCache().get();
            if (artistInfo != null) {
                vh.artistCover.setVisibility(View.VISIBLE);
                vh.artistCover.setImageBitmap(artistInfo.getImage());
            }
        } else {
            vh.title.setTextColor(whiteColor);
            vh.artist.setTextColor(halfWhiteColor);
            vh.checked.setBackgroundColor(Color.TRANSPARENT);
            vh.index.setVisibility(View.VISIBLE);
            vh.artistCoverDefault.setVisibility(View.GONE);
            vh.artistCover.setVisibility(View.GONE);
        }

        // Rebound on each bind so the listener captures this row's Music; clicks are ignored while
        // no callback is set.
        vh.deleteBtn.setOnClickListener(view -> {
            if (callback != null) {
                callback.onDelete(music);
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public TextView index;
        // 艺术家图片
        public ImageView artistCover;
        // 没有艺术家图片时显示的默认背景
        public ImageView artistCoverDefault;
        public TextView title;
        public TextView artist;
        public RelativeLayout checked;
        public ImageButton deleteBtn;
    }

    /**
     * Set through setCallback; receives the Music whose delete button was pressed.
     */
    public interface Callback {
        void onDelete(Music music);
    }
}
