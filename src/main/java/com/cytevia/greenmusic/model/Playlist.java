/*
 * Serializable playlist record whose identity is its id. Its natural order is dateAdded ascending,
 * so sorting puts the earliest-added first.
 */
package com.cytevia.greenmusic.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 歌单实体类
 */
public class Playlist implements Comparable, Serializable {

    public String id;
    public String name;
    public String icon;
    /**
     * 歌单里面的音乐数量
     */
    public int size;
    /**
     * 添加的时间
     */
    public long dateAdded;
    /**
     * 最后修改的时间
     */
    public long dateModified;

    @Override
    public int hashCode() {
        // An id that is null or empty hashes to 0.
        return TextUtils.isEmpty(id) ? 0 : this.id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof Playlist) {
            Playlist tmp = (Playlist) obj;
            // A null id never equals anything else, so two playlists without ids match only when
            // they are the same reference.
            return this.id != null && this.id.equals(tmp.id);
        }
        return false;
    }

    @Override
    public int compareTo(Object o) {
        // The raw Comparable routes here; a non-Playlist argument throws ClassCastException.
        return compareTo((Playlist) o);
    }

    public int compareTo(Playlist playlist) {
        // E.g. dateAdded 100 against 200 gives -1, and equal values give 0.
        return this.dateAdded > playlist.dateAdded ? 1 : (this.dateAdded < playlist.dateAdded ? -1 : 0);
    }

    @Override
    public String toString() {
        return "Playlist{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", size=" + size +
                ", dateAdded=" + dateAdded +
                ", dateModified=" + dateModified +
                '}';
    }
}
