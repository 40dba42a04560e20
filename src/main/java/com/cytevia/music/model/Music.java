/*
 * Serializable, cloneable record of one song, local or online, with its tags, paths, int flags,
 * size and dates. Identity rests on id alone, because equals and hashCode ignore every other
 * field. Two records with the same id therefore collide in sets and map keys even when their
 * titles or flags differ.
 */
package com.cytevia.music.model;

import java.io.Serializable;

public class Music implements Serializable, Cloneable {

    public String id;

    public boolean online; // online or local music

    public String title;
    public String artist;
    public String album;

    public String lrc; // lyric path
    public String duration;
    public String data;
    public String onlineData; // online data link
    public String folder;
    public int favourite;
    public int onlineHistory; //加入在线历史
    public int isDelete;

    public int showLyric; //是否显示歌词
    public int showPortrait; //是否显示肖像
    public int lyricOffset; //歌词偏移

    public long size;
    public long dateAdded;
    public long dateModified;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an instance of a subclass never equals a plain Music, in either
        // direction.
        if (o == null || getClass() != o.getClass()) return false;

        Music music = (Music) o;

        // Two songs that both have a null id compare equal.
        return id != null ? id.equals(music.id) : music.id == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null id hashes to 31, and any other id to 31 plus its own hash.
        int result = 31 + (id == null ? 0 : id.hashCode());
        return result;
    }

    @Override
    public Music clone() {
        try {
            // Object.clone makes a shallow copy, so primitive fields are copied and the String
            // fields point at the same strings.
            return (Music) super.clone();// 浅复制
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();// 不可能发生
        }
    }

    @Override
    public String toString() {
        return "Music{" +
                "id='" + id + '\'' +
                ", online=" + online +
                ", title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", lrc='" + lrc + '\'' +
                ", duration='" + duration + '\'' +
                ", data='" + data + '\'' +
                ", onlineData='" + onlineData + '\'' +
                ", folder='" + folder + '\'' +
                ", favourite=" + favourite +
                ", onlineHistory=" + onlineHistory +
                ", isDelete=" + isDelete +
                ", showLyric=" + showLyric +
                ", showPortrait=" + showPortrait +
                ", lyricOffset=" + lyricOffset +
                ", size=" + size +
                ", dateAdded=" + dateAdded +
                ", dateModified=" + dateModified +
                '}';
    }
}
