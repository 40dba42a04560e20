/*
 * Serializable, cloneable song record covering both local files and online tracks. Identity rests
 * on id alone. equals and hashCode compare the exact id. isEquals and findIndex use a looser
 * match, where one id contains the other, to find a song in a list.
 */
package com.cytevia.greenmusic.model;

import java.io.Serializable;
import java.util.List;

/**
 * 歌曲实体类
 *
 */
public class Music implements Serializable ,Cloneable {

    /**
     * The only field read by equals, hashCode, isEquals and findIndex.
     */
    public String id;           // 歌曲ID
    public boolean online;      // 标识是否为网络音乐
    public String title;         // 歌曲名
    public String artist;       // 艺术家
    public String album;        // 专辑名
    public String lrc;          // 歌词文件路径
    public String duration;     // 歌曲时长
    public String data;         // 歌曲文件路径
    public String onlineData;   // 网络歌曲信息
    public String folder;       // 歌曲所在的文件夹
    public int favourite;         // 是否被收藏
    public int onlineHistory;   // 播放的网络歌曲历史记录
    public int isDelete;        // 标识歌曲是否失效
    public int showLyric;       // 决定滚动歌词的显示方式
    public int showPortrait;    // 是否展示播放界面的背景为竖屏或者横屏
    public int lyricOffset;
    public String playSpeed;    // 播放速度
    public int backgroundBlur;  // 显示背景的模糊
    public String playPitch;
    public long size;
    public long dateAdded;
    public long dateModified;


    /**
     * Two songs are equal only when their ids match; two null ids also match, as in hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (obj == null || getClass() != obj.getClass()){
            return false;
        }
        Music music = (Music) obj;
        return id != null ? id.equals(music.id) : music.id == null;
    }

    /**
     * 判断两首歌曲的id是否互相包含
     */
    public boolean isEquals(Object obj){
        if (this == obj){
            return true;
        }
        if (obj == null || getClass() != obj.getClass()){
            return false;
        }
        Music music = (Music) obj;
        // Substring match in both directions, e.g. ids "12" and "123" match because "123" contains
        // "12".
        return music.id.contains(this.id) || this.id.contains(music.id);
    }

    /**
     * Returns the index of the first element that isEquals this song. It returns -1 for a null or
     * empty list or when nothing matches. Elements of another class never match because of the
     * class check.
     */
    public int findIndex(List musicList){
        if (musicList == null || musicList.isEmpty()){
            return -1;
        }
        for (int index = 0; index < musicList.size(); index++) {
            Object tmp = musicList.get(index);
            if (this.isEquals(tmp)){
                return index;
            }
        }
        return -1;
    }
    @Override
    public int hashCode() {
       // Agrees with equals: equal ids give equal hashes, and a null id hashes to 31.
       return 31 + (id == null ? 0 : id.hashCode());
    }

    @Override
    public Music clone() {
        // Field-by-field copy from Object.clone; the catch cannot run because the class implements
        // Cloneable.
        try {
            return (Music) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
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
                ", playSpeed='" + playSpeed + '\'' +
                ", backgroundBlur=" + backgroundBlur +
                ", size=" + size +
                ", dateAdded=" + dateAdded +
                ", dateModified=" + dateModified +
                '}';
    }
}
