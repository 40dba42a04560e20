package com.cytevia.greenmusic.db;

/**
 * Holds the query type enum of the music store.
 */
public final class MusicStore {

/**
 * Selects which column query() filters on. Only MUSIC fills the id cache.
 */
public enum Type {
    MUSIC,      //普通音乐
    ARTIST,     //歌手
    ALBUM,      //专辑
    FOLDER,     //文件夹
    FAVOURITE;  //收藏
}
}
