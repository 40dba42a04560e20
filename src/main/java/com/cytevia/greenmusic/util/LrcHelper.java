package com.cytevia.greenmusic.util;

import android.content.Context;
import android.text.TextUtils;

import com.cytevia.greenmusic.model.LyricFont;
import com.cytevia.greenmusic.model.Sentence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Lyric files and lyric fonts: where a song's .lrc file is, reading and saving it, and the font
 * size and colours of the player and desktop lyrics from the settings.
 */
public abstract class LrcHelper {

    /**
     * Largest step of the desktop lyric font size (the stored value runs from 0 up to this).
     */
    public static final int DESKTOP_LYRIC_FONT_MAX_SIZE = Utils.isAndroidWindowsSubsystem() ? 50 : 15;

    /**
     * Largest step of the player lyric font size.
     */
    public static final int LYRIC_FONT_MAX_SIZE = 15;

    /**
     * A new list holding the same sentences, so a caller may rewrap it; null stays null.
     */
    public static List<Sentence> getCopy(List<Sentence> sentences) {
        if (sentences == null) {
            return null;
        }
        return new ArrayList<>(sentences);
    }

    /**
     * The player lyric font: step 0 is 18 sp with a 32 sp gap, each step adds 1 sp and 2 sp.
     */
    public static LyricFont getLyricFontSize(Context context) {
        int step = Math.max(0, Math.min(SettingPreferences.getLyricFontSize(context), LYRIC_FONT_MAX_SIZE));
        return createLyricFont(context, step);
    }

    /**
     * The desktop lyric font, from its own size step.
     */
    public static LyricFont getDesktopLyricFontSize(Context context) {
        int step = Math.max(0, Math.min(SettingPreferences.getDesktopLyricFontSize(context), DESKTOP_LYRIC_FONT_MAX_SIZE));
        return createLyricFont(context, step);
    }

    public static LyricFont createLyricFont(Context context, int step) {
        LyricFont lyricFont = new LyricFont();
        lyricFont.size = 18 + step;
        lyricFont.gap = 32 + step * 2;
        lyricFont.highColor = SettingPreferences.getHighLineColor(context);
        lyricFont.normalColor = SettingPreferences.getNextLineColor(context);
        return lyricFont;
    }

    /**
     * The folder lyrics are saved in.
     */
    public static String getLyricDirectory(Context context) {
        return FileUtil.getPath(context, "lyric");
    }

    /**
     * The song's lyric file: an .lrc beside the audio file with the same base name, else one saved
     * under the lyric name; null when neither exists.
     */
    public static String getLyricPath(Context context, String musicPath, String name) {
        if (!TextUtils.isEmpty(musicPath)) {
            int dot = musicPath.lastIndexOf('.');
            int slash = musicPath.lastIndexOf('/');
            String base = dot > slash ? musicPath.substring(0, dot) : musicPath;
            File beside = new File(base + ".lrc");
            if (beside.isFile()) {
                return beside.getAbsolutePath();
            }
        }
        if (!TextUtils.isEmpty(name)) {
            File saved = new File(getLyricDirectory(context), name + ".lrc");
            if (saved.isFile()) {
                return saved.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Saves lyric text as UTF-8 under the lyric name in the lyric folder.
     */
    public static void saveLyric(Context context, String lyric, String name) {
        if (TextUtils.isEmpty(lyric) || TextUtils.isEmpty(name)) {
            return;
        }
        String directory = getLyricDirectory(context);
        FileUtil.createDirectory(directory);
        try (OutputStream out = new FileOutputStream(new File(directory, name + ".lrc"))) {
            out.write(lyric.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a lyric file as UTF-8, or as GBK when it is not valid UTF-8; null when it cannot be
     * read.
     */
    public static String readLyric(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int len;
            while ((len = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, len);
            }
            byte[] bytes = buffer.toByteArray();
            try {
                String text = StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes)).toString();
                // A byte order mark is not part of the text.
                return text.startsWith("\uFEFF") ? text.substring(1) : text;
            } catch (CharacterCodingException e) {
                return new String(bytes, Charset.forName("GBK"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
