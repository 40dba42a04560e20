/*
 * Holds a single url string for an online lyric.
 */
package com.cytevia.greenmusic.model;

public class OnlineLyric {

    public String url;
}
