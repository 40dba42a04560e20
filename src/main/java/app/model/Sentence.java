/*
 * Serializable lyric line with an integer start time and duration. toString prints both numbers
 * and the text in single quotes.
 */
package app.model;

import java.io.Serializable;

public final class Sentence implements Serializable {
    public int startTime;
    public int duration;
    public String lyric;

    @Override
    public final String toString() {
        return "Sentence{startTime="
                + this.startTime
                + ", duration="
                + this.duration
                + ", lyric='"
                + this.lyric
                + '\''
                + '}';
    }
}
