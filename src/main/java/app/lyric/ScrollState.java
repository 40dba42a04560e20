package app.lyric;

import java.util.List;

import app.model.Sentence;

/**
 * Finds the lyric line playing at a position. After update, index is the last line whose start
 * time is at or before the position, [start, end) is the time range in which that answer holds
 * (end is the next line's start, or Integer.MAX_VALUE after the last line) and offset counts the
 * search steps. A null or empty list leaves every field 0.
 */
public final class ScrollState {
    public int index;
    public int start;
    public int end;
    public int offset;

    public final void update(List lines, int position) {
        index = 0;
        start = 0;
        end = 0;
        offset = 0;
        if (lines == null || lines.isEmpty()) {
            return;
        }
        start = position;
        int size = lines.size();
        int lo = 0;
        int hi = size - 1;
        // Binary search for the last start time at or before the position; a position before the
        // first line still gives line 0.
        while (lo <= hi) {
            offset++;
            int mid = (lo + hi) >>> 1;
            if (position < ((Sentence) lines.get(mid)).startTime) {
                hi = mid - 1;
            } else {
                index = mid;
                lo = mid + 1;
            }
        }
        end = index < size - 1 ? ((Sentence) lines.get(index + 1)).startTime : Integer.MAX_VALUE;
    }
}
