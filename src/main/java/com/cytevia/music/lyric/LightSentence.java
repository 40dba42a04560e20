/*
 * Finds which lyric sentence is playing at a given progress time by binary searching a list of
 * Sentence objects ordered by start time, and keeps the result in public fields. Each binarySearch
 * call first resets every field, so the fields reflect only the latest search.
 */
package com.cytevia.music.lyric;

import com.cytevia.music.model.Sentence;
import com.cytevia.music.util.MLog;

import java.util.List;

public class LightSentence {
    /**
     * 当前音乐歌词中命中的句子在List中的位置
     */
    public int hitPos;

    /**
     * 本次命中是时播放进度
     */
    public int time;
    /**
     * 下一句歌词的开始时间，或当是最后一句时值为Integer.MAX_VALUE
     */
    public int nextTime;

    /**
     * binarySearch二分查找执行次数
     * 用于计数，统计每次查找的执行次数
     */
    public int searchTimes;

    public LightSentence() {

    }

    /**
     * Precondition: sentences is sorted ascending by start time and holds only Sentence objects.
     * Example with starts 0, 1000, 2500, 4000 and time 3000: mid 1 gives 1000, and the next start
     * 2500 is not above 3000, so start becomes 2; mid 2 gives 2500 and the next start 4000 is
     * above 3000, so hitPos is 2, nextTime is 4000 and searchTimes is 2.
     */
    public void binarySearch(List sentences, int time) {
        //重置
        clear();

        // On a null or empty list every field stays 0, time included.
        if (sentences == null || sentences.size() < 1) return;

        this.time = time;
        int start = 0;
        int end = sentences.size() - 1;

        do {
            searchTimes++;//计数统计

            // The unsigned shift keeps the midpoint correct even if end + start overflows int.
            int mid = (end + start) >>> 1;
            Sentence midSentence = (Sentence) sentences.get(mid);

            int midTime = midSentence.getStartTime();

            if (time < midTime) {
                end = mid - 1;
                if (end >= 0) {
                    Sentence beforeSentence = (Sentence) sentences.get(end);
                    if (time >= beforeSentence.getStartTime()) {
                        hitPos = end;
                        nextTime = midSentence.getStartTime();
                        break;
                    }
                }
                // Progress earlier than the first sentence's start still maps to index 0.
                if (mid == 0) {
                    hitPos = mid;
                    if (mid < sentences.size() - 1) {
                        nextTime = ((Sentence) sentences.get(mid + 1)).getStartTime();
                        break;
                    } else {
                        nextTime = Integer.MAX_VALUE;
                        break;
                    }
                }
            } else {
                if (mid < sentences.size() - 1) {
                    Sentence afterMidSentence = (Sentence) sentences.get(mid + 1);
                    if (time < afterMidSentence.getStartTime()) {
                        hitPos = mid;
                        nextTime = afterMidSentence.getStartTime();
                        break;
                    }
                }
                if (mid == sentences.size() - 1) {
                    hitPos = mid;
                    nextTime = Integer.MAX_VALUE;
                    break;
                }

                start = mid + 1;
            }
        } while (start <= end);

        //可用于 二分查找 性能测试调试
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
