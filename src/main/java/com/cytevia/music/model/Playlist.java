/*
 * Serializable playlist record whose identity is its id and whose natural order is by dateAdded.
 * Equality and ordering use different fields. Two playlists with different ids but the same
 * dateAdded therefore compare as 0 without being equal.
 */
package com.cytevia.music.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Playlist implements Comparable, Serializable {
    public String id;
    public String name;
    public String icon;

    public int size;
    public long dateAdded;
    public long dateModified;

    @Override
    public int compareTo(Object another) {
        // Casts the argument and calls the Playlist overload, so an argument that is not a
        // Playlist throws ClassCastException.
        return compareTo((Playlist) another);
    }

    @Override
    public int hashCode() {
        // Null and empty ids both hash to 0.
        return TextUtils.isEmpty(id) ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof Playlist) {
            Playlist playlist = (Playlist) o;

            // A playlist with a null id equals only itself, through the identity check above, so
            // two playlists with null ids are not equal.
            return id != null && id.equals(playlist.id);
        } else {
            return false;
        }

    }

    /**
     * Sorts oldest first by dateAdded; equal dates return 0.
     */
    public int compareTo(Playlist another) {
        return (dateAdded > another.dateAdded) ? 1 : (dateAdded == another.dateAdded ? 0 : -1);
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
