/*
 * Gathers the outcome of a media scan: the songs found, as a raw list, plus a count field and
 * counts of new songs, favourites and playlists. toString prints the whole list, so its output
 * grows with every song.
 */
package com.cytevia.music.model;

import java.util.List;

/**
 * 媒体库扫描结果
 */
public class ScanResult {
    public List musicList;
    public int count;
    public int newMusicCount;
    public int favouriteCount;
    public int playlistCount;

    public ScanResult() {
    }

    @Override
    public String toString() {
        return "ScanResult{" +
                "count=" + count +
                ", newMusicCount=" + newMusicCount +
                ", favouriteCount=" + favouriteCount +
                ", playlistCount=" + playlistCount +
                ", musicList=" + musicList +
                '}';
    }
}
