/*
 * Keeps the views of one music list row for reuse: title, artist, a checked view, and favourite
 * and more icons, each with a wrapping view.
 */
package com.cytevia.music.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 音乐列表适配器 holder
 */
public class MusicViewHolder {
    public  TextView title;
    public  TextView artist;
    public  View checked;
    public  ImageView favourite;
    public  View favouriteWrap;
    public  ImageView more;
    public  View moreWrap;
}
