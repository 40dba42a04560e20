/*
 * Lyric display settings: text size, highlight and normal colours, and gap.
 */
package com.cytevia.music.model;

/**
 * 歌词样式设置
 */
public class LyricFont {
    public int size;
    public int highColor;
    public int normalColor;
    public int gap;
}
