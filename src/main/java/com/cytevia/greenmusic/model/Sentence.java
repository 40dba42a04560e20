/*
 * Mutable, public-field holder for one parsed lyric line, with getters and setters for start time
 * and text, a setter only for duration, and a debug string that shows all three fields.
 */
package com.cytevia.greenmusic.model;

/**
 * One timed lyric line: its start time and duration in milliseconds and its text.
 */
public class Sentence {

    public int startTime;

    public int duration;

    public String lyric;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    @Override
    public String toString() {
        // Prints all three fields with the lyric in single quotes; a null lyric shows as 'null'.
        return "Sentence{" +
                "startTime=" + startTime +
                ", duration=" + duration +
                ", lyric='" + lyric + '\'' +
                '}';
    }
}
