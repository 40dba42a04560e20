package com.cytevia.greenmusic.db;

/**
 * Selects which column query() filters on. Only MUSIC fills the id cache.
 */
public enum MusicStore$Type {
    MUSIC,      //普通音乐
    ARTIST,     //歌手
    ALBUM,      //专辑
    FOLDER,     //文件夹
    FAVOURITE;  //收藏
}
