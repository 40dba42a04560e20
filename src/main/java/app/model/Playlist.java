/*
 * Serializable playlist whose identity is playlistId alone. Natural ordering uses dateAdded
 * instead, so two playlists can compare as 0 and still be unequal.
 */
package app.model;

import android.text.TextUtils;

import java.io.Serializable;

public final class Playlist implements Comparable, Serializable {
    public String name;
    public long dateAdded;
    public String icon;
    public int size;
    public String playlistId;
    public long dateModified;

    /**
     * The argument is cast to Playlist, so comparing against any other type throws
     * ClassCastException.
     */
    @Override
    public final int compareTo(Object o) {
        // Older playlists first. Equal dates compare as 0.
        return Long.compare(this.dateAdded, ((Playlist) o).dateAdded);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Playlist) {
            Playlist other = (Playlist) o;
            // A playlist with a null id equals only itself, through the identity check above. Two
            // distinct objects with the same non-null id are equal.
            return this.playlistId != null && this.playlistId.equals(other.playlistId);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Null and empty ids both hash to 0. Every other id uses its String hash, consistent with
        // equals.
        return TextUtils.isEmpty(this.playlistId) ? 0 : this.playlistId.hashCode();
    }

    @Override
    public final String toString() {
        return "Playlist{id='"
                + this.playlistId
                + "', name='"
                + this.name
                + "', icon='"
                + this.icon
                + "', size="
                + this.size
                + ", dateAdded="
                + this.dateAdded
                + ", dateModified="
                + this.dateModified
                + '}';
    }
}
