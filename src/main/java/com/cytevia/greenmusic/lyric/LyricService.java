/*
 * Finds lyrics for a Music item and delivers them to a LyricListener. load builds a Lyric
 * descriptor into the shared lyric field, then a background thread tries embedded lyrics, then the
 * local path from LrcHelper, and then the network. Over the network, a direct lrc URL is
 * downloaded, or else a Kugou search runs and its first result is downloaded. Downloaded text is
 * saved, parsed by LyricResolver and passed through updateLyric. Failures report null through
 * handleError. The callbacks write to whatever music and lyric the service holds when they run,
 * and they notify on worker or provider threads.
 */
package com.cytevia.greenmusic.lyric;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.cytevia.greenmusic.model.Lyric;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.model.OnlineLyric;
import com.cytevia.greenmusic.model.Sentence;
import com.cytevia.greenmusic.provider.KugouLyricFetchProvider;
import com.cytevia.greenmusic.provider.KugouLyricSearchProvider;
import com.cytevia.greenmusic.provider.Provider;
import com.cytevia.greenmusic.provider.StringFetchProvider;
import com.cytevia.greenmusic.service.MusicScanner;
import com.cytevia.greenmusic.util.LrcHelper;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.util.Utils;

import java.util.List;

public class LyricService {

    public LyricListener listener;

    public Music music;

    public Lyric lyric;

    public LyricService(LyricListener listener) {
        this.listener = listener;
    }

    /**
     * The fields are set synchronously before the thread starts, so isSameLyric can compare
     * against this load straight away.
     */
    public void load(final Context context, final Music music) {
        if (music == null) {
            return;
        }
        this.music = music;
        lyric = createLyric(context, music);
        new Thread(() -> {
            String embeddedLyrics = MusicScanner.getEmbeddedLyrics(music);
            if (!TextUtils.isEmpty(embeddedLyrics)) {
                List<Sentence> sentences = LyricResolver.parse(embeddedLyrics);
                // Embedded text is used only if it parses to five or more sentences; otherwise
                // loading falls through to the file or network.
                if (sentences != null && sentences.size() > 0) {
                    MLog.d("Using embedded lyrics...");
                    updateLyric(embeddedLyrics, sentences);
                    return;
                }
            }
            if (TextUtils.isEmpty(lyric.path)) {
                if (Utils.isNetworkConnected(context)) {
                    if (!TextUtils.isEmpty(music.lrc)) {
                        download(context, new StringFetchProvider(), music.lrc);
                    } else {
                        searchLyricAddress(context, lyric.name, music.duration);
                    }
                } else {
                    // With no network, no onLyric is sent, and clearing listener also silences any
                    // later callback on this service.
                    listener = null;
                    MLog.i("There is no network connected, then stop loadLyric");
                }
            } else {
                handleLocalLyric(lyric.path);
            }
        }).start();
    }

    /**
     * The name is "artist - title", or the title alone when the artist is unknown; the search and
     * the saved file both use it.
     */
    public final Lyric createLyric(Context context, Music music) {
        Lyric lyric = new Lyric();
        lyric.title = getValue(music.title);
        lyric.artist = getValue(music.artist);
        if ("<unknown>".equals(lyric.artist)) {
            lyric.name = lyric.title;
        } else {
            lyric.name = lyric.artist + " - " + lyric.title;
        }
        lyric.path = LrcHelper.getLyricPath(context, music.data, lyric.name);
        return lyric;
    }

    public final void download(Context context, Provider provider, String url) {
        // A non-null payload is treated as the lyric text; null is reported as a download failure.
        provider.request(context, data -> {
            if (data != null) {
                handleRemoteLyric(context, (String) data);
            } else {
                handleError("下载歌词失败");
            }
        }, url);
    }

    /**
     * The sentences may be null when parsing found too few lines, and the listener is still called
     * with the descriptor.
     */
    public final void updateLyric(String lyric, List<Sentence> sentences) {
        this.lyric.lrc = lyric;
        this.lyric.sentences = sentences;
        if (listener != null) {
            listener.onLyric(music, this.lyric);
        }
    }

    public final void handleError(String msg) {
        MLog.d(msg);
        if (listener != null) {
            listener.onLyric(music, null);
        }
    }

    public final void handleRemoteLyric(final Context context, final String lyric) {
        new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The text is saved under the descriptor's name before it is parsed and delivered.
            LrcHelper.saveLyric(context, lyric, this.lyric.name);
            updateLyric(lyric, LyricResolver.parse(lyric));
        }).start();
    }

    public final void handleLocalLyric(final String path) {
        MLog.d(path);
        new Thread(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            String lyric = LrcHelper.readLyric(path);
            updateLyric(lyric, LyricResolver.parse(lyric));
        }).start();
    }

    /**
     * The first search uses the full name. If it finds nothing, one more search uses only the
     * title, and the recursion ends because the name then equals lyric.title.
     */
    public final void searchLyricAddress(final Context context, final String name, final String duration) {
        MLog.d("歌词搜索：" + name);
        KugouLyricSearchProvider provider = new KugouLyricSearchProvider();
        provider.request(context, data -> {
            List<OnlineLyric> lyrics = (List<OnlineLyric>) data;
            if (lyrics != null && lyrics.size() > 0) {
                download(context, new KugouLyricFetchProvider(), lyrics.get(0).url);
            } else {
                // 带歌手名搜索失败时，改用歌名重新搜索
                if (!name.equals(lyric.title)) {
                    searchLyricAddress(context, lyric.title, duration);
                } else {
                    handleError("搜索不到歌词");
                }
            }
        }, provider.createRequestUrl(name, duration, 1));
    }

    /**
     * Builds a fresh descriptor for the given music and compares it with the current one using
     * Lyric.equals.
     */
    public boolean isSameLyric(Context context, Music music) {
        if (music == null) {
            return false;
        }
        Lyric lyric = createLyric(context, music);
        return lyric.equals(this.lyric);
    }

    /**
     * Null, empty or whitespace-only values become "<unknown>", which createLyric checks to decide
     * whether to include the artist.
     */
    public final String getValue(String value) {
        if (TextUtils.isEmpty(value) || value.trim().equals("")) {
            return "<unknown>";
        }
        return value;
    }

    public interface LyricListener {
        void onLyric(Music music, Lyric lyric);
    }
}
