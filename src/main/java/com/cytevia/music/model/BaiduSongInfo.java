/*
 * Pairs a song's file link with that file's size as a long.
 */
package com.cytevia.music.model;

public class BaiduSongInfo {
    public String fileLink;
    public long fileSize;
}
