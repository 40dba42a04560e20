/*
 * Groups the views of one song item: selection marker, title and artist text, favourite and more
 * icons, plus favouriteWrap and moreWrap.
 */
package com.cytevia.greenmusic.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MusicViewHolder {

    /**
     * 选择状态
     */
    public View checked;

    /**
     * 歌曲名
     */
    public TextView title;

    /**
     * 歌手名
     */
    public TextView artist;

    /**
     * 是否收藏
     */
    public ImageView favourite;
    public View favouriteWrap;
    /**
     * 按钮更多
     */
    public ImageView more;
    public View moreWrap;
}
