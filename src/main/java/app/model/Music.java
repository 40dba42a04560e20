/*
 * Serializable, cloneable track record that keeps metadata, file location and per-track flags in
 * public fields. It has two notions of identity. equals and hashCode need an exact musicId match,
 * while isSimilarTo also accepts ids where one contains the other.
 */
package app.model;

import java.io.Serializable;

public final class Music implements Serializable, Cloneable {
    public String musicId;
    public String title;
    public String lrc;
    public String duration;
    public String data;
    public String folder;
    public int favourite;
    public int isDelete;
    public String artist;
    public String album;
    public int onlineHistory;
    public String onlineData;
    public int showLyric;
    public int showPortrait;
    public int lyricOffset;
    public String playSpeed;
    public int backgroundBlur;
    public long size;
    public long dateAdded;
    public long dateModified;

    @Override
    public final Music clone() {
        try {
            return (Music) super.clone();
        } catch (CloneNotSupportedException unused) {
            throw new AssertionError();
        }
    }

    /**
     * Ids "abc" and "xabcx" match in either argument order. The relation is not transitive: "1"
     * matches both "12" and "13", which do not match each other.
     */
    public final boolean isSimilarTo(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Music other = (Music) o;
        return other.musicId.contains(musicId) || musicId.contains(other.musicId);
    }

    @Override
    public final boolean equals(Object o) {
        return this == o || (o != null && Music.class == o.getClass() && musicId.equals(((Music) o).musicId));
    }

    @Override
    public final int hashCode() {
        String musicId = this.musicId;
        // Only musicId feeds the hash, matching equals. A null id hashes to 31, and any other id
        // hashes to its String hash plus 31.
        return (musicId == null ? 0 : musicId.hashCode()) + 31;
    }

    @Override
    public final String toString() {
        // The online and onlineData parts are literal text, not read from fields.
        return "Music{id='"
                + this.musicId
                + "', online=false, title='"
                + this.title
                + "', artist='"
                + this.artist
                + "', album='"
                + this.album
                + "', lrc='"
                + this.lrc
                + "', duration='"
                + this.duration
                + "', data='"
                + this.data
                + "', onlineData='null', folder='"
                + this.folder
                + "', favourite="
                + this.favourite
                + ", onlineHistory="
                + this.onlineHistory
                + ", isDelete="
                + this.isDelete
                + ", showLyric="
                + this.showLyric
                + ", showPortrait="
                + this.showPortrait
                + ", lyricOffset="
                + this.lyricOffset
                + ", playSpeed='"
                + this.playSpeed
                + "', backgroundBlur="
                + this.backgroundBlur
                + ", size="
                + this.size
                + ", dateAdded="
                + this.dateAdded
                + ", dateModified="
                + this.dateModified
                + '}';
    }
}
