/*
 * Serializable record of an album name and its number of tracks.
 */
package com.cytevia.music.model;

import java.io.Serializable;

public class Album implements Serializable {
    public String album;
    public int track; // 歌曲数量
}
