package com.cytevia.greenmusic.model;

import java.util.List;
import java.util.Objects;

/**
 * The lyric of one song: the names it is looked up and saved under, its lrc text and the parsed
 * sentences. Two lyrics are the same when title, artist, name and path agree.
 */
public class Lyric {

    public String title;

    public String artist;

    /**
     * "artist - title", or the title alone when the artist is unknown; also the saved file name.
     */
    public String name;

    /**
     * Path of the local lyric file, or null when there is none.
     */
    public String path;

    public String lrc;

    public List<Sentence> sentences;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Lyric)) return false;
        Lyric lyric = (Lyric) o;
        return Objects.equals(title, lyric.title)
                && Objects.equals(artist, lyric.artist)
                && Objects.equals(name, lyric.name)
                && Objects.equals(path, lyric.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, artist, name, path);
    }
}
