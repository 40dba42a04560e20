/*
 * Turns LRC lyric text into a list of Sentence objects sorted by start time in milliseconds, each
 * with a duration that runs to the next sentence's start. It can also split sentences whose drawn
 * width exceeds a limit. parse reads each line, getTimestamp converts each bracketed time tag and
 * SortSentence orders the result. adjustSentences calls splitSentence repeatedly and edits the
 * given list in place.
 */
package com.cytevia.music.lyric;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.cytevia.music.model.Sentence;
import com.cytevia.music.util.MLog;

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
     * 解析lrc歌词，生成Sentence列表
     *
     * @param lrcString lrc歌词文本
     */
    public static List parse(String lrcString) {
        if (TextUtils.isEmpty(lrcString)) return null;
        // The text is encoded with the platform default charset and read back as UTF-8.
        return parse(new ByteArrayInputStream(lrcString.getBytes()), "utf-8");
    }

    public static List parse(InputStream lrcStream, String charset) {
        if (lrcStream == null) return null;
        List sentences = new ArrayList();

        try {
            //正则表达式获取解析时间
            Pattern lrcTimeRegexp = Pattern.compile("\\[([0-9:\\.]+)\\]");
            BufferedReader br = new BufferedReader(new InputStreamReader(lrcStream, charset));

            String line;

            while ((line = br.readLine()) != null) {
                Matcher matcher = lrcTimeRegexp.matcher(line);
                // Each time tag on a line yields its own sentence, so [00:10.00][01:20.00]text
                // gives two sentences with the same text; tags containing letters do not match the
                // pattern.
                while (matcher.find()) {
                    Sentence sentence = new Sentence();

                    String lrcTime = matcher.group();
                    lrcTime = lrcTime.substring(1, lrcTime.length() - 1);
                    int start = getTimestamp(lrcTime);
                    if (start == -1) continue;

                    String lrcContent = "";
                    if (!line.endsWith("]")) {
                        // The text after the last closing bracket becomes the lyric for every tag
                        // on the line, and a line with no text gets a single space.
                        lrcContent = line.substring(line.lastIndexOf("]") + 1);
                    }

                    sentence.setStartTime(start);

                    if (lrcContent.equals("")) {
                        sentence.setLyric(" ");
                    } else {
                        // Removes inline <mm:ss.xx> word timings and full-width spaces, and turns
                        // each pair of spaces into one.
                        lrcContent = lrcContent.trim().
                                replaceAll("<[0-9:.]+>", "").
                                replace("　", "").
                                replace("  ", " ");
                        sentence.setLyric(lrcContent);
                    }
                    sentences.add(sentence);
                }
            }
            br.close();//关闭资源

            //5行以下歌词无效
            if (sentences.size() < 5) return null;

            //sort sentences
            Collections.sort(sentences, new SortSentence());


            //每句歌词的duration为下一句开始时间与本句开始时间之差
            for (int i = 0, size = sentences.size(); i < size - 1; i++) {
                // Durations are taken after the stable sort, so each is a non-negative gap, and
                // equal start times give 0; this loop never sets the last sentence's duration.
                Sentence nSentence = (Sentence) sentences.get(i);
                Sentence nextSentence = (Sentence) sentences.get(i + 1);
                nSentence.setDuration(nextSentence.getStartTime() - nSentence.getStartTime());
            }

            // The first sentence is dropped if its lower-cased lyric contains any of these three
            // markers; this runs after the five-sentence check, so four sentences may remain.
            String tag = ((Sentence) sentences.get(0)).getLyric().toLowerCase();
            if (!TextUtils.isEmpty(tag) && (tag.contains("酷狗")
                    || tag.contains("yy") || tag.contains("qq"))) {
                sentences.remove(0);
            }

        } catch (Exception e) {
            // On an exception the sentences gathered so far are returned, possibly unsorted and
            // without durations.
            e.printStackTrace();
        }
        return sentences;
    }

    /**
     * 获取时间戳
     */
    public static int getTimestamp(String timeString) {
        try {
            String minuteS, secondS, millisecondS;
            String[] part = timeString.split(":");
            // In the mm:ss.f form the fraction is padded to three digits, so 01:02.5 gives 60000 +
            // 2000 + 500 = 62500 and 01:02.45 gives 62450; a missing fraction counts as 0.
            if (part.length == 2) {
                minuteS = part[0];
                part = part[1].split("\\.");
                secondS = part[0];
                millisecondS = (part.length == 2) ? (part[1] + "00").substring(0, 3) : "0";
            } else if (part.length == 3) {
                minuteS = part[0];
                secondS = part[1];
                millisecondS = part[2];
            } else {
                return -1;
            }
            int minute = Integer.parseInt(minuteS);
            int second = Integer.parseInt(secondS);
            int millisecond = Integer.parseInt(millisecondS);
            return minute * 60 * 1000 + second * 1000 + millisecond;
        } catch (Exception e) {
            // Non-numeric fields end here with -1, the same value returned for an unsupported
            // shape.
            MLog.e("lyric startTime parseLyric error : " + e.getMessage());
            return -1;
        }
    }

    /**
     * A sentence wider than width is split at the first space, comma or period found scanning from
     * its middle down to index 4, or else at its middle. i-- re-measures the first half, so it is
     * split again while it is still too wide. Example: a 20-character line with a space at 7 scans
     * 10, 9, 8, 7 and splits at 7. One-character lyrics are never split.
     */
    public static List adjustSentences(List sentences, int width, Paint paint) {
        MLog.i("正在调整歌词长度");
        if (sentences == null || paint == null || width < 0) return sentences;

        Rect rect = new Rect();
        for (int i = 0; i < sentences.size(); i++) {
            Sentence sentence = (Sentence) sentences.get(i);
            String lyric = sentence.getLyric();
            paint.getTextBounds(lyric, 0, lyric.length(), rect);
            if (rect.width() > width) {
                int l = lyric.length();
                for (int j = l >>> 1; j > 0; j--) {
                    char c = lyric.charAt(j);
                    if (c == ' ' || c == ',' || c == '.' || j < 4) {
                        splitSentence(sentences, i, j >= 4 ? j : l >>> 1);
                        i--;
                        break;
                    }
                }
            }
        }
        return sentences;
    }

    /**
     * Replaces sentences[i] with two trimmed halves cut at character pos and divides the old
     * duration by character share. Example: pos 7 of 20 with duration 4000 gives 1400 and 2600,
     * and the second half starts 1400 ms later.
     */
    public static void splitSentence(List sentences, int i, int pos) {
        Sentence sentence = (Sentence) sentences.get(i);
        String lyric = sentence.getLyric();
        int startTime = sentence.getStartTime();
        int duration = (int) (pos * 1.f / lyric.length() * sentence.getDuration());
        String lyric1 = lyric.substring(0, pos).trim();
        String lyric2 = lyric.substring(pos).trim();
        Sentence sentence1 = new Sentence();
        sentence1.setStartTime(startTime);
        sentence1.setLyric(lyric1);
        sentence1.setDuration(duration);
        Sentence sentence2 = new Sentence();
        sentence2.setStartTime(startTime + sentence1.getDuration());
        sentence2.setLyric(lyric2);
        sentence2.setDuration(sentence.getDuration() - sentence1.getDuration());

        sentences.remove(i);
        sentences.add(i, sentence1);
        sentences.add(i + 1, sentence2);
        MLog.d("splitSentence = " + lyric + "\n"
                + "split sentence1 = " + sentence1.toString() + "\n"
                + "split sentence2 = " + sentence2.toString());
    }

    /**
     * Orders sentences by ascending start time; equal times compare as 0.
     */
    public static class SortSentence implements Comparator<Sentence> {
        @Override
        public int compare(Sentence sentence, Sentence sentence1) {
            return sortUp(sentence, sentence1);
        }

        public final int sortUp(Sentence s1, Sentence s2) {
            if (s1.getStartTime() < s2.getStartTime()) {
                return -1;
            } else if (s1.getStartTime() > s2.getStartTime()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
