package app.lyrics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.mozilla.intl.chardet.FileCharsetDetector;

import app.model.Folder;
import app.model.Music;
import app.runner.LyricsCallback;
import app.ui.util.ViewUtils;
import app.ui2.AppUtils;
import com.cytevia.greenmusic.util.LrcHelper;

/**
 * Finds the lyric of one song: the tag embedded in the file, then the .lrc file LrcHelper finds
 * (beside the song, else saved earlier), then the song's own lyric URL or a Kugou lyric search;
 * what is downloaded and parses is saved for next time.
 * The callback gets a Folder (coverPath = the LRC text, musicList = the timed sentences), or null.
 */
public final class LyricsLoader {
    /**
     * Base address of the Kugou lyric search and download service (reached through
     * AppUtils.serverUrl, so the server_base_url setting can point it at another server).
     */
    public static String kugouBase = "http://lyrics.kugou.com";

    public final LyricsCallback callback;
    public Music music;
    /**
     * The key of the song the lyric is loaded for (getLyricsKey).
     */
    public String lyricsFolder;

    public LyricsLoader(LyricsCallback callback) {
        this.callback = callback;
    }

    /**
     * "artist - title", or the title alone for an unknown artist; it also names the saved file.
     */
    public static String getLyricsKey(Context context, Music music) {
        String title = valueOrUnknown(music.title);
        String artist = valueOrUnknown(music.artist);
        return "<unknown>".equals(artist) ? title : artist + " - " + title;
    }

    private static String valueOrUnknown(String value) {
        return TextUtils.isEmpty(value) || value.trim().isEmpty() ? "<unknown>" : value;
    }

    /**
     * Runs the whole lookup on the calling thread.
     */
    public void load(Context context, Music music) {
        if (music == null) {
            return;
        }
        this.music = music;
        String key = getLyricsKey(context, music);
        String saved = LrcHelper.getLyricPath(context, music.data, key.replace('/', '_'));
        String lrc = readEmbedded(music);
        if (TextUtils.isEmpty(lrc) || ViewUtils.parseLyrics(lrc) == null) {
            lrc = null;
            if (saved != null) {
                lrc = readFile(new File(saved));
            } else if (isNetworkConnected(context)) {
                lrc = !TextUtils.isEmpty(music.lrc) ? get(music.lrc) : searchKugou(context, key, music);
                if (ViewUtils.parseLyrics(lrc) != null) {
                    LrcHelper.saveLyric(context, lrc, key.replace('/', '_'));
                }
            }
        }
        ArrayList sentences = ViewUtils.parseLyrics(lrc);
        if (sentences == null) {
            callback.onLyric(music, null);
            return;
        }
        Folder lyric = new Folder();
        lyric.name = key;
        lyric.path = saved;
        lyric.coverPath = lrc;
        lyric.musicList = sentences;
        callback.onLyric(music, lyric);
    }

    private static String readEmbedded(Music music) {
        try {
            Tag tag = AudioFileIO.read(new File(music.data)).getTag();
            return tag != null ? tag.getFirst(FieldKey.LYRICS) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Searches by "artist - title", then by the title alone, and downloads the first candidate.
     */
    private String searchKugou(Context context, String key, Music music) {
        String[] names = key.equals(valueOrUnknown(music.title)) ? new String[]{key} : new String[]{key, valueOrUnknown(music.title)};
        for (String name : names) {
            try {
                String search = get(AppUtils.serverUrl(context, kugouBase + "/search?ver=1&man=yes&client=pc&keyword=" + URLEncoder.encode(name, "UTF-8")
                        + "&duration=" + music.duration));
                if (search == null) {
                    continue;
                }
                JSONArray candidates = new JSONObject(search).getJSONArray("candidates");
                if (candidates.length() == 0) {
                    continue;
                }
                JSONObject first = candidates.getJSONObject(0);
                String reply = get(AppUtils.serverUrl(context, kugouBase + "/download?ver=1&client=pc&id=" + first.getString("id")
                        + "&accesskey=" + first.getString("accesskey") + "&fmt=lrc&charset=utf8"));
                if (reply == null) {
                    continue;
                }
                return new String(Base64.decode(new JSONObject(reply).getString("content"), Base64.DEFAULT), StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads a saved lyric in the charset FileCharsetDetector finds (UTF-8, or GB2312 read as GBK,
     * its superset); text it cannot tell apart, such as plain ASCII, is read as UTF-8.
     */
    private static String readFile(File file) {
        try {
            String charset = new FileCharsetDetector().guessFileEncoding(file);
            return new String(Files.readAllBytes(file.toPath()), charset == null ? "UTF-8" : "GB2312".equals(charset) ? "GBK" : charset);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
