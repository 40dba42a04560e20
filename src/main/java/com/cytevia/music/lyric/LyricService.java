/*
 * Loads the lyric for one Music item on background threads and reports it through a LyricListener.
 * load fills the lyric and music fields, then tries embedded lyrics, a local file, a download from
 * the music's own lrc address, and an online search by name and then by title. Results go through
 * updateLyric and failures through handleError. Both use the current lyric and music fields.
 * Remote text is saved locally before it is parsed.
 */
package com.cytevia.music.lyric;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.cytevia.music.model.Lyric;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.OnlineLyric;
import com.cytevia.music.provider.KugouLyricFetchProvider;
import com.cytevia.music.provider.KugouLyricSearchProvider;
import com.cytevia.music.provider.Provider;
import com.cytevia.music.provider.StringFetchProvider;
import com.cytevia.music.service.MusicScanner;
import com.cytevia.music.util.LrcHelper;
import com.cytevia.music.util.MLog;
import com.cytevia.music.util.Utils;

import java.util.List;

public class LyricService {

    public LyricListener listener;
    public Lyric lyric;
    public Music music;

    public LyricService(LyricListener listener) {
        super();
        this.listener = listener;
    }

    public void load(final Context context, final Music music) {
        if (music == null) return;

        this.music = music;
        // createLyric runs on the calling thread, so name and path are set before the worker
        // starts; the worker reads the lyric field when it runs.
        this.lyric = createLyric(context, music);

        new Thread(() -> {
            // -- check embedded -- A
            String lrcFile = MusicScanner.getEmbeddedLyrics(music);
            List sentences = LyricResolver.parse(lrcFile);
            if (!TextUtils.isEmpty(lrcFile) && sentences != null
                    && sentences.size() > 0) {
                MLog.d("Using embedded lyrics...");
                updateLyric(lrcFile, sentences);
                return;
            }
            // A remote fetch is tried only when getLyricPath gave an empty path; otherwise the
            // file at that path is read.
            if (TextUtils.isEmpty(lyric.path)) {
                if (Utils.isNetworkConnected(context)) {
                    if (!TextUtils.isEmpty(music.lrc)) {
                        // -- down -- B
                        download(context, new StringFetchProvider(), music.lrc);
                    } else {
                        // -- search -- C
                        searchLyricAddress(context, lyric.name, music.duration);
                    }
                } else {
                    // Without a network the listener is dropped, so no onLyric call follows unless
                    // listener is set again.
                    listener = null;
                    MLog.i("There is no network connected, then stop loadLyric");
                }
            } else {
                handleLocalLyric(lyric.path);
            }
        }).start();
    }

    /**
     * Create a new lyric of music.
     */
    public final Lyric createLyric(Context context, Music music) {
        Lyric lyric = new Lyric();
        lyric.title = getValue(music.title);
        lyric.artist = getValue(music.artist);
        // A blank artist makes the name the title alone, so it is "Song" instead of "Artist -
        // Song".
        if ("<unknown>".equals(lyric.artist)) {
            lyric.name = lyric.title;
        } else {
            lyric.name = lyric.artist + " - " + lyric.title;
        }
        lyric.path = LrcHelper.getLyricPath(context, music.data,
                lyric.name);
        return lyric;
    }

    /**
     * Use provider to fetch lyric string, when fetch finish, then
     * handle the string.
     */
    public final void download(Context context, Provider provider, String url) {
        provider.request(context, given -> {
            String str = (String) given;
            if (str != null) {
                handleRemoteLyric(context, str);
            } else {
                handleError("下载歌词失败");
            }
        }, url);
    }

    /**
     * parse may return null, for example when there are fewer than five sentences, and the
     * listener still receives the lyric with null sentences.
     */
    public final void updateLyric(String lrc, List sentences) {
        lyric.lrc = lrc;
        lyric.sentences = sentences;
        if (listener != null) {
            listener.onLyric(music, lyric);
        }
    }

    public final void handleError(String message) {
        MLog.d(message);
        if (listener != null) {
            // A null lyric tells listeners that loading failed.
            listener.onLyric(music, null);
        }
    }

    /**
     * Handle remote lyric.
     * 1. Save local.
     * 2. To resolve, set value and callback.
     */
    public final void handleRemoteLyric(final Context context, final String result) {
        new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The raw text is saved under lyric.name even if it later parses to null.
            LrcHelper.saveLyric(context, result, lyric.name);
            updateLyric(result, LyricResolver.parse(result));
        }).start();
    }

    /**
     * Handle local lyric.
     * 1. To resolve, set value and callback.
     */
    public final void handleLocalLyric(final String path) {
        MLog.d(path);
        new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            String result = LrcHelper.readLyric(path);
            updateLyric(result, LyricResolver.parse(result));
        }).start();
    }

    /**
     * Search lyric using name.
     * <p>
     * If not success, then search lyric using title.
     */
    public final void searchLyricAddress(final Context context, final String name, String duration) {
        MLog.d("歌词搜索：" + name);
        KugouLyricSearchProvider provider = new KugouLyricSearchProvider();
        provider.request(context, result -> {
            List lyrics = (List) result;
            if (lyrics != null && lyrics.size() > 0) {
                download(context, new KugouLyricFetchProvider(), ((OnlineLyric) lyrics.get(0)).url);
            } else {
                // Retries once with the title alone, and that retry's failure ends in handleError.
                // With an unknown artist the name already equals the title, so no retry happens.
                if (!name.equals(lyric.title)) {
                    searchLyricAddress(context, lyric.title, duration);
                } else {
                    handleError("搜索不到歌词");
                }
            }
        }, provider.createRequestUrl(name, duration, 1));
    }

    /**
     * Builds a fresh lyric for the music and compares it with the current one through
     * Lyric.equals.
     */
    public boolean isSameLyric(Context context, Music music) {
        if (music == null) return false;

        return createLyric(context, music).equals(lyric);
    }

    public final String getValue(String old) {
        // Null, empty and all-blank values become <unknown>; other values are returned untrimmed.
        if (TextUtils.isEmpty(old) || old.trim().equals("")) {
            old = "<unknown>";
        }
        return old;
    }

    /**
     * onLyric is called from the worker threads or from a provider callback, with a null lyric on
     * failure.
     */
    public interface LyricListener {
        void onLyric(Music music, Lyric lyric);
    }

}
