/*
 * Pairs a raw list of played songs with the current Music.
 */
package com.cytevia.music.model;

import java.util.List;

public class PlayHistory {
    public List musics;
    public Music curMusic;
}
