/*
 * Finds which lyric sentence is playing at a given time, and the start time of the sentence after
 * it, in a list sorted by ascending start time. binarySearch resets the public fields with
 * clear(), then fills hitPos (matched index), time (the query), nextTime (when the highlight
 * should next move) and searchTimes (loop passes). If the time falls before the first sentence,
 * hitPos stays 0 and nextTime is the second sentence's start.
 */
package com.cytevia.greenmusic.lyric;

import com.cytevia.greenmusic.model.Sentence;
import com.cytevia.greenmusic.util.MLog;

import java.util.List;

/**
 * 歌词高亮处理类
 */

public class LightSentence {
    public int hitPos;
    public int searchTimes;
    public int time;
    public int nextTime;

    /**
     * Each pass checks the neighbour on the other side of mi, so it stops once start[hit] <= time
     * < start[hit+1]; for example, starts [0,1000,3000] and time 2000 give mi=1, hitPos 1,
     * nextTime 3000, searchTimes 1.
     */
    public void binarySearch(List<Sentence> sentences, int time) {
        clear();
        if (sentences == null || sentences.size() < 1) {
            return;
        }
        this.time = time;
        int len = sentences.size();
        int lo = 0;
        int hi = len - 1;
        do {
            searchTimes++;
            int mi = (lo + hi) >>> 1;
            if (time < sentences.get(mi).getStartTime()) {
                hi = mi - 1;
                if ((hi >= 0) && (time >= sentences.get(hi).getStartTime())) {
                    hitPos = hi;
                    nextTime = sentences.get(mi).getStartTime();
                    break;
                }
                if (mi == 0) {
                    hitPos = mi;
                    if (mi < len - 1) {
                        nextTime = sentences.get(mi + 1).getStartTime();
                    } else {
                        // A one-sentence list has no next start, so Integer.MAX_VALUE means the
                        // highlight never advances.
                        nextTime = Integer.MAX_VALUE;
                    }
                    break;
                }
            } else {
                if (mi < len - 1 && time < sentences.get(mi + 1).getStartTime()) {
                    hitPos = mi;
                    nextTime = sentences.get(mi + 1).getStartTime();
                    break;
                }
                if (mi == len - 1) {
                    hitPos = mi;
                    // The last sentence stays highlighted from its start onward.
                    nextTime = Integer.MAX_VALUE;
                    break;
                }
                lo = mi + 1;
            }
        } while (lo <= hi);

        MLog.d(toString());
    }

    public void clear() {
        hitPos = 0;
        time = 0;
        nextTime = 0;
        searchTimes = 0;
    }

    @Override
    public String toString() {
        return "{" +
                "hitPos=" + hitPos +
                ", time=" + time +
                ", nextTime=" + nextTime +
                ", searchTimes=" + searchTimes +
                '}';
    }
}
