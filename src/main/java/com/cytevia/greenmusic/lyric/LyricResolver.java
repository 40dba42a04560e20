/*
 * Turns LRC text into a time-sorted list of Sentence objects with durations, and can split lines
 * too wide for a given Paint and width into shorter timed parts. parse reads every bracketed time
 * tag and turns it into a start time through getTimestamp. It sorts the sentences with
 * SortSentence and sets each duration from the gap to the next start. adjustSentences relies on
 * those durations, because splitSentence shares a sentence's duration between its two halves in
 * proportion to their character counts.
 */
package com.cytevia.greenmusic.lyric;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.cytevia.greenmusic.model.Sentence;
import com.cytevia.greenmusic.util.MLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LyricResolver {

    /**
     * getBytes() encodes with the platform default charset, which is UTF-8 on Android, so decoding
     * as "utf-8" matches; empty or null text gives null.
     */
    public static List<Sentence> parse(String lyric) {
        if (TextUtils.isEmpty(lyric))
            return null;
        return parse(new ByteArrayInputStream(lyric.getBytes()), "utf-8");
    }

    /**
     * Returns null for a null stream or when fewer than five timed entries are found. If an
     * exception is caught, the sentences gathered so far are returned unsorted and without
     * durations.
     */
    public static List<Sentence> parse(InputStream inputStream, String charset) {
        if (inputStream == null)
            return null;

        List<Sentence> sentences = new ArrayList<>();
        try {
            // Only digits, colons and dots may appear inside the brackets, so metadata tags such
            // as [ar:...] never match.
            Pattern parseStartTime = Pattern.compile("\\[([0-9:\\.]+)\\]");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, charset));
            String line;
            while ((line = br.readLine()) != null) {
                Matcher matcher = parseStartTime.matcher(line);
                // A line with several time tags yields one sentence per tag, all sharing the text
                // after the last ']'; for example, "[00:01.00][00:30.00]hi" gives "hi" at 1000 and
                // at 30000.
                while (matcher.find()) {
                    int time;
                    Sentence sentence = new Sentence();
                    String time_str = matcher.group();
                    time_str = time_str.substring(1, time_str.length() - 1);
                    time = getTimestamp(time_str);
                    // A tag getTimestamp cannot read is skipped, but other tags on the same line
                    // are still used.
                    if (time == -1) {
                        continue;
                    }
                    String text = "";
                    if (!line.endsWith("]")) {
                        text = line.substring(line.lastIndexOf("]") + 1);
                    }
                    sentence.setStartTime(time);
                    // Lines with no text get a single space, so every sentence has non-empty lyric
                    // text.
                    if (text.equals("")) {
                        sentence.setLyric(" ");
                    } else {
                        // Removes inline word-timing tags like <00:01.20> and full-width spaces,
                        // then collapses double spaces in one pass.
                        text = text.trim().replaceAll("<[0-9:.]+>", "");
                        sentence.setLyric(text.replace("　", "").replace("  ", " "));
                    }
                    sentences.add(sentence);
                }
            }
            br.close();
            if (sentences.size() < 5) {
                return null;
            }
            // Sorting must come before the duration loop, because durations are differences
            // between neighbouring start times.
            Collections.sort(sentences, new SortSentence());
            // The last sentence's duration is left unset, as it has no following start.
            for (int i = 0; i < sentences.size() - 1; i++) {
                Sentence sentence = sentences.get(i);
                sentence.setDuration(sentences.get(i + 1).getStartTime() - sentence.getStartTime());
            }
            // The first sentence is dropped if its lowercase text contains one of these markers;
            // the other durations were already computed and stay as they are.
            String first = sentences.get(0).getLyric().toLowerCase();
            if (!TextUtils.isEmpty(first) && (first.contains("酷狗") || first.contains("yy") || first.contains("qq"))) {
                sentences.remove(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sentences;

    }

    /**
     * 解析字符串时间为时间戳
     *
     * @param time 字符串时间
     * @return 返回int类型的时间戳 计算错误返回-1
     */
    public static int getTimestamp(String time) {
        try {
            String[] times;
            int min;
            int sec;
            int mill = 0;

            times = time.split(":");
            if (times.length == 2) {
                min = Integer.parseInt(times[0]);
                String[] longs = times[1].split("\\.");
                sec = Integer.parseInt(longs[0]);
                if (longs.length == 2) {
                    // The fraction is padded and cut to three digits, so ".5" becomes 500 and
                    // ".1234" becomes 123.
                    mill = Integer.parseInt((longs[1] + "00").substring(0, 3));
                }
            } else if (times.length == 3) {
                min = Integer.parseInt(times[0]);
                sec = Integer.parseInt(times[1]);
                mill = Integer.parseInt(times[2]);
            } else {
                return -1;
            }
            // Minutes and seconds are added with the part after the dot read as a fraction of a
            // second, and a third colon part as plain milliseconds. For example
            // "01:02.50" gives 60000+2000+500 = 62500, and "01:02:03" gives 62003.
            return (min * 60000) + (sec * 1000) + mill;
        } catch (Exception e) {
            // Any parse failure, such as a non-numeric field, returns -1, which parse treats as a
            // tag to skip.
            MLog.e("lyric startTime parseLyric error : " + e.getMessage());
            return -1;
        }
    }

    /**
     * 按开始时间升序排列歌词
     */
    public static class SortSentence implements Comparator<Sentence> {
        @Override
        public int compare(Sentence arg0, Sentence arg1) {
            return sortUp(arg0, arg1);
        }

        /**
         * Equal start times compare as 0, and Collections.sort is stable, so lines with the same
         * time keep their file order.
         */
        public final int sortUp(Sentence arg0, Sentence arg1) {
            if (arg0.getStartTime() < arg1.getStartTime()) {
                return -1;
            } else if (arg0.getStartTime() > arg1.getStartTime()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Changes the given list in place and returns it; null sentences or paint, or a negative
     * width, leave it unchanged. A line wider than width is cut at the nearest space, comma or dot
     * at or before its middle index. For example, "hello world foo" (length 15) scans down from
     * index 7 and splits at the space at 5.
     */
    public static List<Sentence> adjustSentences(List<Sentence> sentences, int width, Paint paint) {
        MLog.i("正在调整歌词长度");
        if (sentences == null || paint == null || width < 0) {
            return sentences;
        }
        Rect rect = new Rect();
        for (int i = 0; i < sentences.size(); i++) {
            Sentence sentence = sentences.get(i);
            paint.getTextBounds(sentence.lyric, 0, sentence.lyric.length(), rect);
            if (rect.width() > width) {
                String lyric = sentence.lyric;
                int len = lyric.length() >>> 1;
                int endIndex = len;
                // 从中间向前寻找分隔符，找不到则在中间拆分
                for (; endIndex > 0; endIndex--) {
                    char ch = lyric.charAt(endIndex);
                    // Once the scan gets below index 4 with no separator found, the split happens
                    // at the middle instead; lyrics of one character have middle 0 and are never
                    // split.
                    if ((ch == ' ' || ch == ',' || ch == '.' || endIndex < 4)) {
                        if (endIndex < 4) {
                            endIndex = len;
                        }
                        splitSentence(sentences, i, endIndex);
                        // Stepping back re-measures the first half, which may be split again until
                        // it fits.
                        i--;
                        break;
                    }
                }
            }
        }
        return sentences;
    }

    public static void splitSentence(List<Sentence> sentences, int position, int splitIndex) {
        Sentence sentence = sentences.get(position);
        String lyric = sentence.lyric;
        int startTime = sentence.startTime;
        // Splitting at 5 of 15 characters with duration 3000 gives the first part 1000 ms and the
        // second 2000 ms, starting at startTime+1000; the float result is truncated toward zero.
        int duration = (int) ((splitIndex * 1.0f / lyric.length()) * sentence.duration);
        String lyric1 = lyric.substring(0, splitIndex).trim();
        String lyric2 = lyric.substring(splitIndex).trim();

        Sentence sentencePart = new Sentence();
        sentencePart.startTime = startTime;
        sentencePart.lyric = lyric1;
        sentencePart.duration = duration;

        Sentence nextPart = new Sentence();
        nextPart.startTime = startTime + sentencePart.duration;
        nextPart.lyric = lyric2;
        nextPart.duration = sentence.duration - sentencePart.duration;

        // The list must be mutable, because the original entry is replaced by its two parts at the
        // same position.
        sentences.remove(position);
        sentences.add(position, sentencePart);
        sentences.add(position + 1, nextPart);
        MLog.d("splitSentence = " + lyric + "\n" +
                "split sentence1 = " + sentencePart.toString() + "\n" +
                "split sentence2 = " + nextPart.toString());
    }

}
