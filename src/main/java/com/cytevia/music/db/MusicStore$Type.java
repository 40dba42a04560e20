/*
 * Selects which column query filters on; MUSIC adds no extra filter.
 */
package com.cytevia.music.db;

public enum MusicStore$Type {
    MUSIC,
    ARTIST,
    ALBUM,
    FOLDER,
    FAVOURITE
}
