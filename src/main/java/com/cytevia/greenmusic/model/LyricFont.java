package com.cytevia.greenmusic.model;

/**
 * 歌词字体对象
 *
 */
public class LyricFont {

    /**
     * 歌词的字体大小 pt
     */
    public int size;

    /**
     * 歌词高亮字体颜色
     */
    public int highColor;


    /**
     * 歌词普通字体颜色
     */
    public int normalColor;

    /**
     * 歌词间距 pt
     */
    public int gap;
}
