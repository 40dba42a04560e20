package sorting;

import java.util.Comparator;

import app.model.Sentence;

/**
 * Orders lyric sentences by start time, earliest first (kind 5).
 */
public final class LyricTimeComparator implements Comparator<Sentence> {
    public final int kind;

    public LyricTimeComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Sentence a, Sentence b) {
        return Integer.compare(a.startTime, b.startTime);
    }
}
