/*
 * Keeps the current artist and its images in one process-wide instance, created on the first
 * getCache call. All reads and writes of the held ArtistInfo lock on that instance.
 */
package com.cytevia.greenmusic.service;

import com.cytevia.greenmusic.model.ArtistInfo;

/**
 * 记录当前歌手和歌手图像
 */

public class ArtistCache {
    public static ArtistCache cache;

    public ArtistInfo artistInfo;

    public static ArtistCache getCache() {
        if (cache == null) {
            cache = new ArtistCache();
        }
        return cache;
    }

    public void put(ArtistInfo artistInfo) {
        synchronized (this) {
            this.artistInfo = artistInfo;
        }
    }

    public synchronized ArtistInfo get() {
        return artistInfo;
    }

    public synchronized void reset() {
        if (artistInfo != null) {
            artistInfo.reset();
            artistInfo = null;
        }
    }

    public synchronized boolean isEquals(String artist) {
        // Returns false when nothing is cached; otherwise the name match is exact and
        // case-sensitive.
        return artistInfo != null && artistInfo.name.equals(artist);
    }
}
