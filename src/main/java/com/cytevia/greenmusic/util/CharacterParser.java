package com.cytevia.greenmusic.util;

import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import com.cytevia.greenmusic.model.Music;

import java.util.Comparator;

/**
 * Turns names into sort strings: Chinese characters become their pinyin (platform ICU, API 29 and
 * later; below that the text is only lowercased), so names sort alphabetically in either script.
 */
public class CharacterParser {
    private static CharacterParser instance;

    private Transliterator toPinyin;

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    private CharacterParser() {
        if (Build.VERSION.SDK_INT >= 29) {
            toPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
    }

    /**
     * The lowercase pinyin spelling of the text; null or empty gives "".
     */
    public synchronized String getCompareStr(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return toPinyin != null ? toPinyin.transliterate(text) : text.toLowerCase();
    }

    /**
     * Orders songs by one key: "title", "artist", "album", "data" (the file name) or
     * "date_added" (newest first); any other key keeps the order.
     */
    public static class MusicsComparator implements Comparator<Music> {
        public String order;

        public MusicsComparator(String order) {
            this.order = order;
        }

        @Override
        public int compare(Music music1, Music music2) {
            CharacterParser parser = getInstance();
            switch (order) {
                case "date_added":
                    return Long.compare(music2.dateAdded, music1.dateAdded);
                case "album":
                    return parser.getCompareStr(music1.album).compareTo(parser.getCompareStr(music2.album));
                case "artist":
                    return parser.getCompareStr(music1.artist).compareTo(parser.getCompareStr(music2.artist));
                case "title":
                    return parser.getCompareStr(music1.title).compareTo(parser.getCompareStr(music2.title));
                case "data":
                    return parser.getCompareStr(fileName(music1.data)).compareTo(parser.getCompareStr(fileName(music2.data)));
                default:
                    return 0;
            }
        }

        public static String fileName(String path) {
            return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        }
    }
}
