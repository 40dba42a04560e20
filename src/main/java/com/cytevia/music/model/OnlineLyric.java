/*
 * Carries a single url string and nothing else.
 */
package com.cytevia.music.model;

/**
 * 在线歌词返回的数据
 */
public class OnlineLyric {
    public String url;
}
