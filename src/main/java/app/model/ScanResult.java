/*
 * Scan summary holding totals for tracks, new tracks, favourites and playlists, plus the track
 * list. toString prints the whole list through ArrayList.toString, so its output grows with every
 * entry.
 */
package app.model;

import java.util.ArrayList;

public final class ScanResult {
    public int count;
    public int newMusicCount;
    public int favouriteCount;
    public int playlistCount;
    public ArrayList musicList;

    @Override
    public final String toString() {
        return "ScanResult{count="
                + this.count
                + ", newMusicCount="
                + this.newMusicCount
                + ", favouriteCount="
                + this.favouriteCount
                + ", playlistCount="
                + this.playlistCount
                + ", musicList="
                + this.musicList
                + '}';
    }
}
