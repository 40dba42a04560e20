/*
 * Holds at most one cached ArtistInfo behind a lazily created shared instance; put, get, reset and
 * isEquals all lock on that instance.
 */
package com.cytevia.music.service;

import com.cytevia.music.model.ArtistInfo;

/*
    缓存歌手信息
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

    public void put(ArtistInfo v) {
        synchronized (this) {
            artistInfo = v;
        }
    }

    public synchronized ArtistInfo get() {
        return artistInfo;
    }

    public synchronized void reset() {
        if (artistInfo != null) {
            // The entry is reset before it is dropped, so holders of the old reference see it
            // reset as well.
            artistInfo.reset();
            artistInfo = null;
        }
    }

    public synchronized boolean isEquals(String key) {
        return artistInfo != null &&
                artistInfo.name.equals(key);
    }
}
