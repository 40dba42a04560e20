/*
 * Collects static helpers that turn LRC-style lyric text into timed Sentence entries and fit them
 * to a display width, next to abstract accessors that subclasses supply. parseLyrics reads each
 * time tag through parseLrcTime, sorts the entries and derives durations. wrapLyricLines then
 * splits over-wide entries in place. The static helpers keep no state of their own.
 */
package app.ui.util;

import sorting.LyricTimeComparator;
import app.model.Sentence;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ViewUtils {
    public abstract int[] getRanges();

    public abstract int getCount();

    public abstract void onReset();

    public abstract String getName();

    public abstract int[] getValues();

    /**
     * Each over-wide entry is replaced by two entries whose durations sum to the original, so
     * later start times are unaffected.
     */
    public static void wrapLyricLines(ArrayList<Sentence> sentenceList, int maxWidth, Paint paint) {
        if (sentenceList == null || paint == null || maxWidth < 0)
            return;

        Rect rect = new Rect();
        for (int i = 0; i < sentenceList.size(); i++) {
            String lyric = sentenceList.get(i).lyric;
            paint.getTextBounds(lyric, 0, lyric.length(), rect);
            if (rect.width() <= maxWidth)
                continue;

            int middle = lyric.length() >>> 1;
            // Scans back from the middle for a space, comma or period at index 4 or more, falling
            // back to the middle at index 3; lines of length 0 or 1 have middle 0 and stay
            // unsplit.
            for (int p = middle; p > 0; p--) {
                char c = lyric.charAt(p);
                if (c != ' ' && c != ',' && c != '.' && p >= 4)
                    continue;
                // Split at the separator, or in the middle when none was found far enough in
                int splitPos = middle;
                if (p >= 4)
                    splitPos = p;

                Sentence sentence = sentenceList.get(i);
                String s = sentence.lyric;
                int t1 = sentence.startTime;
                // Duration is shared by character position: a 20-character, 4000 ms line split at
                // 8 gives 1600 ms and 2400 ms.
                int d1 = (int) (splitPos * 1.f / s.length() * sentence.duration);

                String lyric1 = s.substring(0, splitPos).trim();
                String lyric2 = s.substring(splitPos).trim();

                Sentence sentence1 = new Sentence();
                sentence1.startTime = t1;
                sentence1.lyric = lyric1;
                sentence1.duration = d1;

                Sentence sentence2 = new Sentence();
                sentence2.startTime = sentence1.startTime + sentence1.duration;
                sentence2.lyric = lyric2;
                sentence2.duration = sentence.duration - sentence1.duration;

                sentenceList.remove(i);
                sentenceList.add(i, sentence1);
                sentenceList.add(i + 1, sentence2);
                sentence1.toString();
                sentence2.toString();

                // Steps back so the first half is measured again and split further if still too
                // wide; the second half comes on the next iteration.
                i--;
                break;
            }
        }
    }

    /**
     * Parses lyric time in format "00:38.46" or "00:04:38"
     * to a value in milliseconds
     */
    public static int parseLrcTime(String time) {
        try {
            String[] s = time.split(":");
            int ms = 0, s1, s2 = 0;

            if (s.length == 2) {
                ms = Integer.parseInt(s[0]);
                String[] s1s = s[1].split("\\.");
                s1 = Integer.parseInt(s1s[0]);
                // Fraction digits are rounded to milliseconds, so "38.46" adds 460.
                if (s1s.length == 2)
                    s2 = (int) Math.round(Double.parseDouble("0." + s1s[1]) * 1000);
            }
            else if (s.length == 3) {
                ms = Integer.parseInt(s[0]);
                s1 = Integer.parseInt(s[1]);
                s2 = Integer.parseInt(s[2]);
            }
            else
                return -1;

            // Fraction digits are read as a decimal fraction of a second: "01:02.500" gives 62500,
            // "01:02.5" gives 62500, and "00:04:38" gives 4038.
            return ms * 60000 + s1 * 1000 + s2;
        } catch (Exception e) {
            // Any parse failure, including null or non-numeric input, yields -1.
            e.getMessage();
            return -1;
        }
    }

    public static ArrayList<Sentence> parseLyrics(String lyrics) {
        if (TextUtils.isEmpty(lyrics))
            return null;

        InputStream is = new ByteArrayInputStream(lyrics.getBytes());
        ArrayList<Sentence> sentenceList = new ArrayList<>();
        try {
            // Only tags of digits, colons and dots match, so tags like "[ar:...]" are skipped; a
            // line with several time tags yields one entry per tag, sharing the text after the
            // last "]".
            Pattern p = Pattern.compile("\\[([0-9:\\.]+)\\]");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String lyricLine;
            while ((lyricLine = reader.readLine()) != null) {
                Matcher m = p.matcher(lyricLine);

                while (m.find()) {
                    String lyric = "";
                    Sentence sentence = new Sentence();
                    String startTime = m.group();
                    int t = ViewUtils.parseLrcTime(startTime.substring(1, startTime.length() - 1));
                    // Tags without one or two colons parse to -1 and are skipped.
                    if (t == -1)
                        continue;

                    if (!lyricLine.endsWith("]"))
                        lyric = lyricLine.substring(lyricLine.lastIndexOf("]") + 1);

                    sentence.startTime = t;
                    // Tag-only lines keep a single-space lyric so the entry still marks a time.
                    if (lyric.isEmpty())
                        sentence.lyric = " ";
                    else
                        sentence.lyric = lyric.trim().replaceAll("<[0-9:.]+>", "").replace("　", "").replace("  ", " ");
                    sentenceList.add(sentence);
                }
            }
            reader.close();

            // Fewer than five timed entries gives null, as does empty input.
            if (sentenceList.size() < 5)
                return null;

            Collections.sort(sentenceList, new LyricTimeComparator(5));

            // Each duration is the gap to the next start, so starts 1000 and 3500 give 2500; the
            // last entry gets none here.
            for (int i = 0; i < sentenceList.size() - 1; i++)
                sentenceList.get(i).duration = sentenceList.get(i + 1).startTime - sentenceList.get(i).startTime;

            String lyric = sentenceList.get(0).lyric.toLowerCase();
            // Drops the first entry when its lowercased text contains any listed marker.
            if (!TextUtils.isEmpty(lyric) && (lyric.contains("酷狗") || lyric.contains("yy") || lyric.contains("qq")))
                sentenceList.remove(0);
        }
        catch (Exception e) { e.printStackTrace(); }

        // After an exception the partly built list is returned, possibly unsorted and without
        // durations.
        return sentenceList;

    }

    /**
     * Accepts null and swallows any exception from close.
     */
    public static void closeQuietly(final Closeable en) {
        if (en != null) {
            try {
                en.close();
            } catch (final Exception ign) {
            }
        }
    }

    public void reset() {}
    public abstract void release();
    public boolean isSupported() {
        return false;
    }
}
