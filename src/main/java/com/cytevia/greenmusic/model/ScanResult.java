/*
 * Carries the totals from a music scan plus the raw list of songs found.
 */
package com.cytevia.greenmusic.model;

import java.util.List;

public class ScanResult {

    /**
     * 音乐总数
     */
    public int count;

    /**
     * 新增的音乐数量
     */
    public int newMusicCount;

    /**
     * 收藏的音乐数量
     */
    public int favouriteCount;

    /**
     * 歌单数量
     */
    public int playlistCount;

    /**
     * 扫描到的歌曲
     */
    public List musicList;

    @Override
    public String toString() {
        // musicList is printed through its own toString, so every scanned song appears in the
        // string.
        return "ScanResult{" +
                "count=" + count +
                ", newMusicCount=" + newMusicCount +
                ", favouriteCount=" + favouriteCount +
                ", playlistCount=" + playlistCount +
                ", musicList=" + musicList +
                '}';
    }
}
