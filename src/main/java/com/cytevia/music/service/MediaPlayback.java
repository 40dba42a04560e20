/*
 * Controls a single Android MediaPlayer for the music service: it holds the play queue, the
 * current item, the playback mode and a numeric state, and reports every change through a
 * Callback. play() routes each request three ways: toggling pause on the current track, first
 * fetching a stream link for an online song, or creating or resetting the player and preparing it
 * asynchronously. The MediaPlayer listener methods then move the state forward. onPrepared starts
 * or seeks, onSeekComplete starts, and onCompletion and onError advance to the next track. Artist
 * images and lyrics load off the main thread and are posted back through mPlaybackHandler, where
 * results for a track that is no longer current are dropped.
 */
package com.cytevia.music.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.cytevia.greenmusic.R;
import com.cytevia.music.db.MusicManager;
import com.cytevia.music.lyric.LyricService;
import com.cytevia.music.model.ArtistBitmap;
import com.cytevia.music.model.ArtistInfo;
import com.cytevia.music.model.BaiduSongInfo;
import com.cytevia.music.model.Lyric;
import com.cytevia.music.model.Music;
import com.cytevia.music.provider.ArtistImageProvider;
import com.cytevia.music.provider.BaiduSongInfoProvider;
import com.cytevia.music.util.ArtistHelper;
import com.cytevia.music.util.MLog;
import com.cytevia.music.util.SettingPreferences;
import com.cytevia.music.util.StringUtils;
import com.cytevia.music.util.Toasts;
import com.cytevia.music.util.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaPlayback implements Playback,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener {

    // 0 未开始, 1 缓冲中, 2 已准备, 3 跳转中, 4 播放中, 5 暂停, 6 已释放
    public volatile int mState;

    /**
     * Owning service, used as the Context for system services, preferences, toasts and broadcasts.
     */
    public MusicPlaybackService mService;

    /**
     * Raw list whose elements are cast to Music throughout. Positions in it are found with
     * indexOf, so they depend on Music.equals.
     */
    public volatile List mCurrentQueue;

    /**
     * Remembered playback position in milliseconds, used while no prepared player exists. After a
     * new player is prepared, configMediaPlayerState seeks to this value.
     */
    public volatile int mCurrentPosition;
    public volatile Music mCurrentQueueItem;
    /**
     * Queue identifier given by setQueue. After any deletion it is replaced by the list's
     * hashCode.
     */
    public int mQueueId;
    // 0 顺序播放, 1 随机播放, 2 单曲播放, 3 循环播放
    public int mMode;
    public MediaPlayer mMediaPlayer;
    /**
     * Must be set through setCallback before prepare, play, pause or any seek, because those
     * methods call it without a null check.
     */
    public Callback mCallback;
    /**
     * Held only while an online item is playing. Local playback and release drop it.
     */
    public WifiManager.WifiLock mWifiLock;

    /**
     * Set only by onCompletion so that sequential mode (0) stops at the end of the queue instead
     * of wrapping. getNextQueueItem clears it on every call.
     */
    public boolean isAutoNextOrPrev = false;
    /**
     * Lazily built placeholder returned by createEmptyMusic.
     */
    public Music emptyMusic;

    // 网络连接重试次数
    public int retryNum;

    /**
     * Both handlers bind to the looper of the thread that constructs this object, so progress
     * ticks and async results run on that thread.
     */
    public Handler mPlaybackHandler = new Handler();
    public Handler mProgressUpdateHandler = new Handler();
    /**
     * One shared Runnable instance, so removeCallbacks(mUpdateProgress) stops the whole tick loop.
     */
    public PlaybackProgress mUpdateProgress = new PlaybackProgress();

    /**
     * Single-thread executor, so image jobs run one at a time in submission order. release(true)
     * shuts it down and updateArtist recreates it on demand.
     */
    public ExecutorService loadArtistImageService;

    public Lyric lyric;
    public LyricService lyricService;

    /**
     * Self-rescheduling progress tick: each run reports position and duration, then posts itself
     * again 500 ms later until pause, next, prev, release or deleteQueueItem removes it.
     */
    public class PlaybackProgress implements Runnable {
        @Override
        public void run() {
            mCallback.onPlaybackProgressChanged(getCurrentPosition(), getDuration());
            mProgressUpdateHandler.postDelayed(mUpdateProgress, 500);
        }
    }

    /**
     * Creates the Wi-Fi lock once. Only its acquire and release are toggled afterwards.
     */
    public MediaPlayback(MusicPlaybackService service) {
        mService = service;
        WifiManager wifiManager = (WifiManager) service.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MediaPlaybackLock");
    }

    @Override
    public void prepare() {
        mState = 0;
        mCallback.onPlaybackQueueItemChanged(mCurrentQueueItem, false);
        mCallback.onPlaybackProgressChanged(getCurrentPosition(), getDuration());
        mCallback.onPlaybackStateChanged(mState);
        // 加载歌手图像、歌词
        updateArtist();
        updateLyric();
    }

    @Override
    public void play() {
        // Falls back to the last queue element when no item is current. With an empty queue,
        // play(null) releases everything.
        if (mCurrentQueueItem != null) {
            play(mCurrentQueueItem);
        } else if (mCurrentQueue != null && mCurrentQueue.size() > 0) {
            Music music = (Music) mCurrentQueue.get(mCurrentQueue.size() - 1);
            play(music);
        } else {
            play(null);
        }
    }

    @Override
    public void play(Music item) {
        // A null item stops everything and re-selects the queue's last element as current, so a
        // later play() has something to start.
        if (item == null) {
            release(true);
            if (mCurrentQueue != null && mCurrentQueue.size() > 0) {
                mCurrentQueueItem = (Music) mCurrentQueue.get(mCurrentQueue.size() - 1);
            }
            return;
        }
        // True when the requested item is the current one. It decides between toggling, resuming
        // from the remembered position and a full track switch.
        final boolean isPlayPreviewSong = item.equals(mCurrentQueueItem);
        // Toggle path: a live player on the same track resumes from pause (state 5) or pauses
        // otherwise. Local pause releases the player, so a later resume skips this path and
        // re-prepares below.
        if (mState != 0 && isPlayPreviewSong
                && mMediaPlayer != null) {
            if (mState == 5) {
                configMediaPlayerState();
            } else {
                pause();
            }
            return;
        }

        // 播放网络歌曲，先获取歌曲信息
        if (item.online && TextUtils.isEmpty(item.onlineData)) {
            // The online branch stops here. queryOnlineSongInfo fills data and onlineData, then
            // calls play again with the same object. That second call sees isPlayPreviewSong true
            // and mMediaPlayer null, so it skips the toggle and falls through to prepare.
            releaseMediaPlayer();
            // UI is reset only when switching tracks. A retry of the same item keeps the displayed
            // state.
            if (!isPlayPreviewSong) {
                mCurrentQueueItem = item;
                mCurrentPosition = 0;
                mState = 1;
                mCallback.onPlaybackQueueItemChanged(mCurrentQueueItem, false);
                mCallback.onPlaybackStateChanged(mState);
                mCallback.onPlaybackProgressChanged(0, 0);
                updateLyric();
                updateArtist();
            } else {
                mCurrentQueueItem = item;
            }
            MLog.d("正在获取在线歌曲信息 " + item.title);
            queryOnlineSongInfo(item);
            return;
        }
        MLog.d("Now playing " + item.data);
        // Either builds a new player with listeners or resets the existing one to idle, which
        // setDataSource requires.
        createMediaPlayerIfNeeded();
        // Keeps Wi-Fi awake only for streams and drops the lock when switching to a local file.
        if (item.online) {
            if (!mWifiLock.isHeld()) {
                mWifiLock.acquire();
            }
        } else {
            if (mWifiLock.isHeld()) {
                mWifiLock.release();
            }
        }
        mCurrentQueueItem = item;
        // There are three starts. Switching tracks mid-session resets position and UI. On first
        // play of a different item after startup, state stays 0 and the position starts at 0.
        // Replaying the remembered item keeps mCurrentPosition, so onPrepared seeks back to it.
        if (mState != 0 && !isPlayPreviewSong) {
            MLog.d("播放上一首、下一首歌曲、或者切换其他列表");
            mCurrentPosition = 0;
            mState = 1;
            mCallback.onPlaybackQueueItemChanged(mCurrentQueueItem, false);
            mCallback.onPlaybackStateChanged(mState);
            mCallback.onPlaybackProgressChanged(0, 0);
            updateLyric();
            updateArtist();
        } else if (!isPlayPreviewSong) {
            MLog.d("第一次开始播放不是上次退出app记录的那首音乐，而是当前播放列表的其他音乐");
            mCurrentPosition = 0;
            mCallback.onPlaybackQueueItemChanged(mCurrentQueueItem, false);
            updateLyric();
            updateArtist();
        } else {
            MLog.d("第一次开始播放上次退出app记录的那首音乐或者对上次暂停继续播放或者播放在线歌曲");
            mState = 1;
            mCallback.onPlaybackStateChanged(mState);
        }

        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(item.data);
            mMediaPlayer.prepareAsync();
            // Runs after prepareAsync on the same player, so the broadcast carries that player's
            // audio session id.
            applyAudioEffect();
        } catch (IOException e) {
            e.printStackTrace();
            MLog.e(item.data + " not exist");
            Toasts.show(mService, mService.getString(R.string.music_not_exist, item.data));
            MusicManager.getInstance().deleteMusicById(mService, item.id);
            deleteQueueItem(item);
        }
    }

    @Override
    public void pause() {
        mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
        if (mState == 4) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
            }
        }
        // Local tracks release the player fully, while online streams keep it, so the stream need
        // not be fetched and prepared again. The Wi-Fi lock is dropped either way.
        release(mCurrentQueueItem == null || !mCurrentQueueItem.online);
        mState = 5;
        mCallback.onPlaybackStateChanged(mState);
        mCallback.onPlaybackProgressChanged(mCurrentPosition, getDuration());
    }

    @Override
    public void next() {
        pause();
        mState = 6;
        mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
        Music music = getNextQueueItem();
        mCurrentQueueItem = null;
        mCurrentPosition = 0;
        play(music);
    }

    @Override
    public void prev() {
        mState = 6;
        mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
        Music music = getPrevQueueItem();
        mCurrentQueueItem = null;
        mCurrentPosition = 0;
        play(music);
    }

    @Override
    public void release(boolean realse) {
        mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
        mState = 6;
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
        if (realse) {
            if (loadArtistImageService != null) {
                loadArtistImageService.shutdown();
                loadArtistImageService = null;
            }
            releaseMediaPlayer();
        }
    }

    /**
     * Nulls the field after release so later calls create a fresh player instead of touching a
     * released one.
     */
    public final void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        if (mMediaPlayer != null && mState != 1
                && mState != 6 && mState != 0) {
            return mMediaPlayer.getDuration();
        } else if (mCurrentQueueItem != null) {
            String duration = mCurrentQueueItem.duration;
            if (TextUtils.isEmpty(duration)) {
                duration = "0";
            }
            return Integer.parseInt(duration);
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mMediaPlayer != null && mState != 0) {
            return mMediaPlayer.getCurrentPosition();
        }
        return mCurrentPosition;
    }

    @Override
    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    @Override
    public void seekTo(int position) {
        MLog.d("seekTo is called with " + position);
        if (mMediaPlayer == null || mState == 1
                || mState == 5 || mState == 0) {
            mCurrentPosition = position;
            mCallback.onPlaybackProgressChanged(mCurrentPosition, getDuration());
        } else {
            // A seek during playback switches to state 3, so onSeekComplete restarts the player
            // and the progress tick. A seek while not playing leaves the state unchanged.
            if (mMediaPlayer.isPlaying()) {
                mState = 3;
                mCallback.onPlaybackStateChanged(mState);
            }
            mMediaPlayer.seekTo(position);
        }
    }

    @Override
    public int getQueueId() {
        return mQueueId;
    }

    @Override
    public void setQueue(List queue, int queueId) {
        MLog.d("Preparing play new queue " + queueId);
        mQueueId = queueId;
        release(false);
        mCurrentQueue = queue;
        mCurrentQueueItem = null;
    }

    @Override
    public List getQueue() {
        return mCurrentQueue;
    }

    @Override
    public Music getCurrentQueueItem() {
        return mCurrentQueueItem;
    }

    @Override
    public void setCurrentQueueItem(Music queueItem) {
        mCurrentQueueItem = queueItem;
    }

    @Override
    public void updateQueueItem(Music oldItem, Music newItem) {
        if (mCurrentQueue == null || oldItem == null || newItem == null) return;
        int index = mCurrentQueue.indexOf(newItem);
        if (index != -1) {
            mCurrentQueue.set(index, newItem);
            if (mCurrentQueueItem != null && newItem.id.equals(mCurrentQueueItem.id)) {
                setCurrentQueueItem(newItem);
                mCallback.onPlaybackQueueItemChanged(newItem, true);
                if (oldItem.showLyric != newItem.showLyric) {
                    updateLyric();
                }
                if (oldItem.showPortrait != newItem.showPortrait) {
                    updateArtist();
                }
            }
        }
    }

    @Override
    public void deleteQueueItem(Music item) {
        if (mCurrentQueue == null || item == null) return;
        if (item.equals(mCurrentQueueItem)) {
            // While playing, it jumps straight to the replacement track. Otherwise it only selects
            // and prepares it without starting.
            if (mState == 4) {
                mState = 6;
                mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
                Music music = getNextQueueItem();
                mCurrentQueue.remove(item);
                // If the chosen replacement is the deleted item itself (possible in random mode),
                // it picks randomly among the remaining items instead.
                if (music != null && music.equals(item) && !mCurrentQueue.isEmpty()) {
                    music = (Music) mCurrentQueue.get(new Random().nextInt(mCurrentQueue.size()));
                }
                mCurrentQueueItem = null;
                mCurrentPosition = 0;
                if (music == null || music.equals(item)) {
                    ArtistCache.getCache().reset();
                    mCallback.onPlaybackQueueItemChanged(createEmptyMusic(), false);
                    mCallback.onPlaybackLyricChanged(null);
                    mCallback.onPlaybackArtistChanged(null);
                    mCallback.onPlaybackProgressChanged(0, 0);
                    mCallback.onPlaybackStateChanged(mState);
                    release(true);
                    mCallback.onPlaybackQueueEmpty();
                } else {
                    play(music);
                }
            } else {
                mCurrentQueueItem = getNextQueueItem();
                mCurrentQueue.remove(item);
                if (mCurrentQueueItem != null && mCurrentQueueItem.equals(item) && !mCurrentQueue.isEmpty()) {
                    mCurrentQueueItem = (Music) mCurrentQueue.get(new Random().nextInt(mCurrentQueue.size()));
                }
                mCurrentPosition = 0;
                if (mCurrentQueueItem == null || mCurrentQueueItem.equals(item)) {
                    ArtistCache.getCache().reset();
                    mCallback.onPlaybackQueueItemChanged(createEmptyMusic(), false);
                    mCallback.onPlaybackLyricChanged(null);
                    mCallback.onPlaybackArtistChanged(null);
                    mCallback.onPlaybackProgressChanged(0, 0);
                    release(true);
                    mCallback.onPlaybackQueueEmpty();
                } else {
                    prepare();
                }
            }
        } else {
            mCurrentQueue.remove(item);
        }
        if (mCurrentQueue != null) {
            // Refreshes the queue id so it reflects the changed contents.
            mQueueId = mCurrentQueue.hashCode();
        }
        MLog.d("从队列中删除" + item.data + "成功");
    }

    @Override
    public int getCurrentQueuePosition() {
        if (mCurrentQueue != null && mCurrentQueueItem != null) {
            return mCurrentQueue.indexOf(mCurrentQueueItem);
        } else {
            return -1;
        }
    }

    /**
     * Chooses the item after the current one by mode; an unknown position counts as 0. Example
     * with size 5 and pos 4: manual next wraps to index 0, but an automatic advance in mode 0
     * pauses and returns null.
     */
    public Music getNextQueueItem() {
        List queue = getQueue();

        Music next = null;
        if (queue == null || queue.size() == 0) return null;

        int size = queue.size();
        int pos = getCurrentQueuePosition();
        if (pos == -1) {
            pos = 0;
        }
        switch (mMode) {
            case 0:
                MLog.d("顺序播放");
                if (isAutoNextOrPrev && pos == size - 1) {
                    // 顺序播放自动播放到最后一首时停止
                    pause();
                } else {
                    // Manual next in sequential mode wraps from the last item to the first.
                    next = (Music) queue.get(pos == size - 1 ? 0 : pos + 1);
                }
                isAutoNextOrPrev = false;
                break;
            case 1:
                MLog.d("随机播放");
                // Random mode may return the current item again.
                next = (Music) queue.get(new Random().nextInt(size));
                break;
            case 2:
                // Mode 2 has no break, so it shares the mode 3 wrap-around rule. Single-track
                // repeat itself is handled in onCompletion.
                MLog.d("单曲播放");
            case 3:
                MLog.d("循环播放");
                next = pos == size - 1 ? (Music) queue.get(0) : (Music) queue.get(pos + 1);
                break;
        }
        isAutoNextOrPrev = false;
        return next;
    }

    /**
     * Mirror of getNextQueueItem, without the stop-at-end rule. Example with size 5 and pos 0:
     * modes 0, 2 and 3 all wrap to index 4.
     */
    public Music getPrevQueueItem() {
        List queue = getQueue();
        Music prev = null;
        if (queue == null || queue.size() == 0) return null;
        int size = queue.size();
        int pos = getCurrentQueuePosition();
        if (pos == -1) {
            pos = 0;
        }
        switch (mMode) {
            case 0:
                MLog.d("顺序播放");
                prev = pos == 0 ? (Music) queue.get(size - 1) : (Music) queue.get(pos - 1);
                break;
            case 1:
                MLog.d("随机播放");
                prev = (Music) queue.get(new Random().nextInt(size));
                break;
            case 2:
                MLog.d("单曲播放");
            case 3:
                MLog.d("循环播放");
                prev = pos == 0 ? (Music) queue.get(size - 1) : (Music) queue.get(pos - 1);
                break;
        }
        return prev;
    }

    @Override
    public int getAudioSessionId() {
        // Returns 0 when no player exists, which applyAudioEffect then sends as the session id.
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public int getPlaybackMode() {
        return mMode;
    }

    @Override
    public void setPlaybackMode(int mode) {
        mMode = mode;
        mCallback.onPlaybackModeChanged(mode);
        if (mState != 2) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setLooping(false);
            }
        }
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public Lyric getLyric() {
        return lyric;
    }

    @Override
    public void setLyricOffset(int offset) {
        if (mCurrentQueueItem != null) {
            mService.onPlaybackLyricOffsetChanged(offset);
        }
    }

    @Override
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MLog.d("onCompletion from MediaPlayer");
        if (mMode != 2) {
            mp.setLooping(false);
            isAutoNextOrPrev = true;
            next();
        } else {
            mp.setLooping(true);
            mp.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        MLog.e("Media player error: what=" + what + ", extra=" + extra);
        release(true);
        if (Utils.isNetworkConnected(mService)) {
            next();
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        MLog.e("onInfo what = " + what + "-----extra = " + extra);
        switch (what) {
            case 1:
            case 700:
            case 703:
            case 800:
            case 804:
            case 901:
                next();
                break;
            default:
                if (extra == 0) {
                    next();
                }
                break;
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        MLog.d("Prepared from MediaPlayer");
        if (mState != 5) {
            mState = 2;
            configMediaPlayerState();
        }
        // Fills a missing duration from the prepared player. For online tracks without lyric text,
        // it then reloads lyrics.
        if (mCurrentQueueItem != null && TextUtils.isEmpty(mCurrentQueueItem.duration)) {
            mCurrentQueueItem.duration = mp.getDuration() + "";
            if (mCurrentQueueItem.online && TextUtils.isEmpty(mCurrentQueueItem.lrc)) {
                updateLyric();
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        MLog.d("onBufferingUpdate from MediaPlayer");
        mCallback.onPlaybackBufferProgressChanged(percent, getDuration());
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        MLog.d("onSeekComplete from MediaPlayer");
        mCurrentPosition = mp.getCurrentPosition();
        if (mState == 3) {
            mMediaPlayer.start();
            mState = 4;
            mProgressUpdateHandler.post(mUpdateProgress);
        }
        mCallback.onPlaybackStateChanged(mState);
        mCallback.onPlaybackProgressChanged(mCurrentPosition, getDuration());
    }

    /**
     * 查询在线音乐的链接 Start
     */
    public final void queryOnlineSongInfo(Music music) {
        BaiduSongInfoProvider provider = new BaiduSongInfoProvider();
        String url = "http://tingapi.ting.baidu.com/v1/restserver/ting?from=android&version=5.9.9.1&" +
                "method=baidu.ting.song.getInfo&format=json&songid=%s";
        // Inserts the song id into the request template.
        url = StringUtils.format(url, music.id);
        provider.request(mService, given -> {
            BaiduSongInfo songInfo = (BaiduSongInfo) given;
            // Reference comparison: a response for a song that is no longer current is ignored.
            if (getCurrentQueueItem() != null && getCurrentQueueItem() != music) {
                MLog.d("正在播放另外一首歌 " + getCurrentQueueItem().title
                        + "\n取消播放 " + music.title);
                return;
            }
            if (songInfo != null) {
                retryNum = 0;
                music.onlineData = songInfo.fileLink;
                music.data = songInfo.fileLink;
                music.size = songInfo.fileSize;
                // The player is released so the follow-up play() re-prepares with the new link
                // instead of toggling pause.
                releaseMediaPlayer();
                play(music);
            } else {
                ++retryNum;
                // One initial request plus up to three retries. The counter goes 1, 2 and 3 with
                // retries, and on reaching 4 gives up and resets to 0.
                if (retryNum < 4) {
                    MLog.d("retry queryOnlineSongInfo " + retryNum);
                    queryOnlineSongInfo(music);
                } else {
                    retryNum = 0;
                    mState = 6;
                    mCallback.onPlaybackStateChanged(mState);
                    // Skips to the next track only when the network is up. When offline it just
                    // reports a network error and stays stopped.
                    if (Utils.isNetworkConnected(mService)) {
                        Toasts.show(mService, mService.getString(R.string.unsupport_the_audio_file));
                        next();
                    } else {
                        Toasts.show(mService, mService.getString(R.string.network_error));
                    }
                }
            }
        }, url);
    }
    /**
     * 查询在线音乐的链接 End
     */


    public final void createMediaPlayerIfNeeded() {
        try {
            // The first call creates the player and registers this object for prepare, completion,
            // error, buffering and seek events. Later calls reuse the player after reset(). Any
            // exception is logged and swallowed.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();

                // Keeps the CPU awake while the player is playing, even with the screen off.
                mMediaPlayer.setWakeMode(mService.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnSeekCompleteListener(this);
            } else {
                mMediaPlayer.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void configMediaPlayerState() {
        // Starts directly when the player already sits at the remembered position. Otherwise it
        // seeks and enters state 3, and onSeekComplete then starts playback. Example:
        // mCurrentPosition 42000 on a freshly prepared player at 0 leads to a seek first.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            MLog.d("configMediaPlayerState seeking to " + mCurrentPosition);
            if (mCurrentPosition == mMediaPlayer.getCurrentPosition()) {
                mMediaPlayer.start();
                mState = 4;
                mProgressUpdateHandler.post(mUpdateProgress);
            } else {
                mState = 3;
                mMediaPlayer.seekTo(mCurrentPosition);
            }
            mCallback.onPlaybackStateChanged(mState);
        }
    }

    /**
     * 音乐信息加载，歌手、图像
     * Start
     */
    public final void updateArtist() {
        // Recreated here after release(true) has shut it down.
        if (loadArtistImageService == null) {
            loadArtistImageService = Executors.newSingleThreadExecutor();
        }

        Music music = getCurrentQueueItem();
        // Cache hit: when showPortrait is 0 or less and the cached artist matches, only the album
        // art is rebuilt on the cached info.
        if (music.showPortrait <= 0 && ArtistCache.getCache().isEquals(music.artist)) {
            Runnable thread = () -> {
                ArtistInfo info = ArtistCache.getCache().get();
                if (info != null) {
                    info.albumImage = ArtistHelper.createMiniAlbum(mService, MusicScanner.getEmbeddedAlbum(music));
                    if (info.albumImage != null && SettingPreferences.isShowAlbumBg(mService)) {
                        info.bigImage = ArtistHelper.adjust(mService, info.albumImage);
                    }
                }
                doArtistChanged(info);
            };
            loadArtistImageService.execute(thread);
            return;
        }
        // Clears the cache and shows no artist until one of the jobs below reports.
        ArtistCache.getCache().reset();
        mCallback.onPlaybackArtistChanged(null);

        final ArtistInfo info = new ArtistInfo(mService, music.artist);
        // No local large image path: an embedded-album job is queued, and an online image request
        // also runs. Both report through doArtistChanged, so the artist may be announced twice.
        if (TextUtils.isEmpty(info.bigImagePath)) {
            Runnable thread = () -> {
                info.albumImage = ArtistHelper.createMiniAlbum(mService, MusicScanner.getEmbeddedAlbum(music));
                if (info.albumImage != null && SettingPreferences.isShowAlbumBg(mService)) {
                    info.bigImage = ArtistHelper.adjust(mService, info.albumImage);
                }
                doArtistChanged(info);
            };
            loadArtistImageService.execute(thread);

            ArtistImageProvider provider = new ArtistImageProvider(info);
            provider.request(mService, given -> {
                ArtistInfo artistInfo = (ArtistInfo) given;
                if (artistInfo == null) {
                    artistInfo = info;
                }
                if (artistInfo.albumImage == null) {
                    artistInfo.albumImage = ArtistHelper.createMiniAlbum(mService, MusicScanner.getEmbeddedAlbum(music));
                }
                if (artistInfo.albumImage != null && SettingPreferences.isShowAlbumBg(mService)) {
                    info.bigImage = ArtistHelper.adjust(mService, artistInfo.albumImage);
                }
                doArtistChanged(artistInfo);
            }, info.onlinePath);
        } else {
            Runnable thread = () -> {
                // A local artist image exists: it is decoded and used for the circle, square and
                // background images when the track has no embedded album art. With album art, the
                // background image comes from whichever source the album-background setting
                // selects.
                Bitmap bitmap = BitmapFactory.decodeFile(info.bigImagePath);
                info.bigImage = bitmap;
                info.albumImage = ArtistHelper.createMiniAlbum(mService, MusicScanner.getEmbeddedAlbum(music));
                if (info.albumImage == null) {
                    ArtistBitmap artistBitmap = ArtistHelper.createMiniArtist(bitmap);
                    info.miniImage = artistBitmap.circleArtist;
                    info.squareImage = artistBitmap.squareArtist;
                    info.bigImage = ArtistHelper.adjust(mService, info.bigImage);
                } else {
                    if (SettingPreferences.isShowAlbumBg(mService)) {
                        info.bigImage = ArtistHelper.adjust(mService, info.albumImage);
                    } else {
                        info.bigImage = ArtistHelper.adjust(mService, info.bigImage);
                    }
                }

                // Extra lock-screen image, built only when Utils.isMIUI() is true and the SDK
                // level is below Q.
                if (Utils.isMIUI() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    info.miuiLockScreenImage = ArtistHelper.createMiuiLockScreenArtist(bitmap);
                }

                doArtistChanged(info);
            };
            loadArtistImageService.execute(thread);
        }
    }

    public final void doArtistChanged(final ArtistInfo artistInfo) {
        // Hops back to the handler thread after 50 ms. The info is cached only if its name still
        // matches the current track's artist, so results for an earlier track are not stored.
        mPlaybackHandler.postDelayed(() -> {
            Music newMusic = getCurrentQueueItem();
            if (artistInfo != null && newMusic != null &&
                    artistInfo.name.equals(newMusic.artist)) {
                ArtistCache.getCache().put(artistInfo);
                mCallback.onPlaybackArtistChanged(artistInfo.name);
            }
            // Notifies with the current track's artist even when the loaded info did not match or
            // was null.
            if (newMusic != null) {
                mCallback.onPlaybackArtistChanged(newMusic.artist);
            }
        }, 50);
    }
    /**
     * 音乐信息加载，歌手、图像
     * End
     */

    /**
     * 歌词加载
     * Start
     */
    public final void updateLyric() {
        // Keeps the loaded lyric when showLyric is 0 and the lyric service confirms it belongs to
        // the same song. Otherwise it clears the lyric and starts a new load unless showLyric is
        // 1.
        Music music = getCurrentQueueItem();
        if (lyric != null && lyric.sentences != null) {
            if (music.showLyric == 0) {
                if (lyricService != null && lyricService.isSameLyric(mService, music)) {
                    mCallback.onPlaybackLyricChanged(lyric);
                    return;
                }
            }
        }
        lyric = null;
        mCallback.onPlaybackLyricChanged(null);
        if (music.showLyric != 1) {
            LyricService.OnLyricLoaded loaded = (music1, adjustLyric) -> {
                // Load results are posted to the handler thread and dropped unless the loaded
                // song's id still matches the current track. In state 0, progress is also re-sent
                // so the lyric view lines up with the restored position.
                Runnable thread = () -> {
                    if (adjustLyric != null && getCurrentQueueItem() != null &&
                            music1 != null && music1.id.equals(getCurrentQueueItem().id)) {
                        lyric = adjustLyric;
                        mCallback.onPlaybackLyricChanged(adjustLyric);
                        if (mState == 0) {
                            mCallback.onPlaybackProgressChanged(getCurrentPosition(), getDuration());
                        }
                    }
                };
                mPlaybackHandler.post(thread);
            };
            // A new LyricService is created for each load, and it is the one later asked
            // isSameLyric.
            lyricService = new LyricService(loaded);
            lyricService.load(mService, getCurrentQueueItem());
        }
    }

    /**
     * 歌词加载
     * End
     */

    public final Music createEmptyMusic() {
        // Built once and reused. Fields are filled with empty strings and zeros so UI callbacks
        // receive a non-null item when the queue empties.
        if (emptyMusic == null) {
            emptyMusic = new Music();
            emptyMusic.id = "000000000";
            emptyMusic.title = "";
            emptyMusic.artist = "";
            emptyMusic.album = "";
            emptyMusic.duration = "0";
            emptyMusic.data = "";
            emptyMusic.dateAdded = 0;
            emptyMusic.dateModified = 0;
            emptyMusic.favourite = 0;
            emptyMusic.lrc = "";
            emptyMusic.size = 0;
        }
        return emptyMusic;
    }

    public final void applyAudioEffect() {
        // Broadcasts the open-session intent only when the setting is enabled, passing this
        // player's session id and the package name.
        if (SettingPreferences.isApplyAudioEffect(mService)) {
            Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
            intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, mService.getPackageName());
            mService.sendBroadcast(intent);
        }
    }
}
