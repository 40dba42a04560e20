/*
 * Drives one Android MediaPlayer for the music service: it holds the play queue, the current
 * track, the play mode and an integer state, and it reports each change through mCallback.
 * Commands (play, pause, next, prev, seekTo) start work on the player. The MediaPlayer listener
 * methods (onPrepared, onSeekComplete, onCompletion, onError) then move mState forward and start
 * the 500 ms progress loop. Each track change also runs updateLyric and updateArtist. These load
 * lyrics and artist images on other threads, post the results back through mPlaybackHandler, and
 * check them against the current track before reporting. setCallback must be called before
 * anything that notifies, because mCallback is used without a null check.
 */
package com.cytevia.greenmusic.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.lyric.LyricService;
import com.cytevia.greenmusic.model.ArtistBitmap;
import com.cytevia.greenmusic.model.ArtistInfo;
import com.cytevia.greenmusic.model.Lyric;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.provider.ArtistImageProvider;
import com.cytevia.greenmusic.util.ArtistHelper;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.Toasts;
import com.cytevia.greenmusic.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaPlayback implements Playback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
    public final MusicPlaybackService mService;

    /**
     * Last known position in milliseconds. getCurrentPosition and onSeekComplete refresh it from
     * the player. configMediaPlayerState uses it as the seek target when it starts a prepared
     * player.
     */
    public volatile int mCurrentPosition;
    /**
     * Read by almost every method. Each start() in configMediaPlayerState and onSeekComplete sets
     * 4, onPrepared sets 2, a seek issued before starting sets 3, pause sets 5, release/next/prev
     * set 6, play sets 1 while a new source prepares, and only prepare sets 0.
     */
    public volatile int mState;
    /**
     * Created on demand by createMediaPlayerIfNeeded and nulled by releaseMediaPlayer, so callers
     * check it for null first.
     */
    public MediaPlayer mMediaPlayer;

    /**
     * Raw list; every read casts its entries to Music. It stays null until setQueue, insertQueue
     * or playNext supplies or creates one.
     */
    public volatile List mCurrentQueue; // 完整播放列表
    public volatile Music mCurrentQueueItem; // 当前播放歌曲
    /**
     * playNext and deleteQueueItem recompute this from the list's hashCode, while setQueue takes
     * the caller's value as given.
     */
    public int mQueueId; //当前播放列表的hash值
    /**
     * The next/prev switches handle 0 to 3, and any other value gives a null track, which makes
     * play release everything. onCompletion repeats the track in place only for 2.
     */
    public int mMode; //播放模式 顺序，随机，列表循环，单曲循环
    /**
     * onCompletion sets this just before next(). getNextQueueItem resets it in every mode.
     */
    public boolean isAutoNextOrPrev = false;  //自动切到下/上一首歌曲，不是手动切换


    public Callback mCallback;

    /**
     * Built once by createEmptyMusic and then reused.
     */
    public Music emptyMusic;
    /**
     * Single worker thread for artist image work. release(true) shuts it down and nulls it, and
     * the next updateArtist creates a fresh one.
     */
    public ExecutorService loadArtistImageService;
    /**
     * Both handlers use the no-argument constructor, so they bind to the looper of the
     * constructing thread; this object must be built on a thread that has a Looper.
     */
    public final Handler mPlaybackHandler = new Handler(); //用来更新ui操作
    public final Handler mProgressUpdateHandler = new Handler();
    /**
     * One runnable instance that reposts itself; removeCallbacks with this same instance is what
     * stops the progress loop.
     */
    public final PlaybackProgress mUpdateProgress = new PlaybackProgress();
    public Lyric lyric;
    /**
     * Kept so that updateLyric can ask whether the lyric already loaded belongs to the new track
     * and skip reloading it.
     */
    public LyricService lyricService;

    /**
     * Built only on API 21 and above. Below that it stays null and play uses setAudioStreamType
     * instead.
     */
    public AudioAttributes attributes;

    public MediaPlayback(MusicPlaybackService service) {
        this.mService = service;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
        }
    }

    /**
     * Sets state 0 and shows the current track, its progress, lyric and artist without starting
     * the player. mCurrentQueueItem must be non-null, since updateArtist and updateLyric
     * dereference it.
     */
    @Override
    public void prepare() {
        mState = 0;
        mCallback.onPlaybackQueueItemChanged(mCurrentQueueItem, false);
        mCallback.onPlaybackProgressChanged(getCurrentPosition(), getDuration());
        mCallback.onPlaybackStateChanged(mState);
        updateArtist();
        updateLyric();
    }

    @Override
    public void play() {
        // Without a current track it falls back to the last queue entry. With a null or empty
        // queue, play(null) releases the player.
        if (mCurrentQueueItem != null) {
            play(mCurrentQueueItem);
        } else if (mCurrentQueue != null && !mCurrentQueue.isEmpty()) {
            play((Music) mCurrentQueue.get(mCurrentQueue.size() - 1));
        } else { // 当前播放列表为空，重置应用
            play(null);
        }
    }

    @Override
    public void play(Music music) {
        // A null track releases the player and the executor, then selects the last queue entry as
        // current without starting it.
        if (music == null) {
            release(true);
            if (mCurrentQueue != null && !mCurrentQueue.isEmpty()) {
                mCurrentQueueItem = (Music) mCurrentQueue.get(mCurrentQueue.size() - 1);
            }
            return;
        }

        boolean mediaChanged = !music.equals(mCurrentQueueItem);
        // The same track with a live player acts as a toggle. In state 5 or 7 it resumes through
        // configMediaPlayerState, seeking back to mCurrentPosition if needed; in any other state
        // it pauses, so a track in state 4 goes to 5.
        if (mState != 0 && !mediaChanged && mMediaPlayer != null) {
            if (mState == 5 || mState == 7) {
                configMediaPlayerState();
            } else {
                pause();
            }
            return;
        }
        MLog.d("Now playing " + music.data);
        // Either creates the player or resets the existing one, so setDataSource below is called
        // on a reset player.
        createMediaPlayerIfNeeded();

        mCurrentQueueItem = music;
        // A non-zero state with a new track (next, prev or another list) starts from 0 and
        // notifies everything. A state of 0 with a new track only needs the track, lyric and
        // artist refreshed, because prepare already reported the state. The last branch keeps
        // mCurrentPosition: a restored position of 30000 makes configMediaPlayerState seek there
        // once the player is prepared.
        if (mState != 0 && mediaChanged) {
            MLog.d("播放上一首、下一首歌曲、或者切换其他列表");
            mCurrentPosition = 0;
            mState = 1;
            mCallback.onPlaybackQueueItemChanged(mCurrentQueueItem, false);
            mCallback.onPlaybackStateChanged(mState);
            mCallback.onPlaybackProgressChanged(0, 0);
            updateLyric();
            updateArtist();
        } else if (mediaChanged) { //第一次开始播放不是上次退出app记录的那首音乐，而是当前播放列表的其他音乐
            MLog.d("第一次开始播放不是上次退出app记录的那首音乐，而是当前播放列表的其他音乐");
            mCurrentPosition = 0;
            mCallback.onPlaybackQueueItemChanged(mCurrentQueueItem, false);
            updateLyric();
            updateArtist();
        } else { //第一次开始播放上次退出app记录的那首音乐或者对上次暂停继续播放或者播放在线歌曲
            MLog.d("第一次开始播放上次退出app记录的那首音乐或者对上次暂停继续播放或者播放在线歌曲");
            mState = 1;
            mCallback.onPlaybackStateChanged(mState);
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mMediaPlayer.setAudioAttributes(attributes);
            } else {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            mMediaPlayer.setDataSource(music.data);

            // Returns at once; onPrepared continues the start when the source is ready. The effect
            // broadcast follows so it carries this player's session id.
            mMediaPlayer.prepareAsync();
            applyAudioEffect();
        } catch (IOException e) {
            e.printStackTrace();
            MLog.e(music.data + " not exist");
            Toasts.show(mService, mService.getString(2131820806, music.data));
            MusicManager.getInstance().deleteMusicById(mService, music.id);
            deleteQueueItem(music);
        } catch (Exception e) {
            MLog.e("Playing " + music.data + " error");
            Toasts.show(mService, mService.getString(R.string.music_file_not_available, music.data));
            // Posted like the player's own errors, so a next track that fails the same way cannot recurse.
            mPlaybackHandler.post(() -> onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        }
    }

    @Override
    public void playNext(Music music) {
        if (music == null) return;
        // The copy gets its own id containing "insert". In mode 1, getNextQueueItem looks for that
        // marker to play inserted tracks in order before it shuffles.
        music = music.clone();
        music.id += "insert" + System.currentTimeMillis();
        if (mCurrentQueue == null) {
            mCurrentQueue = new ArrayList();
        }
        // Index is -1 when no track is current, so the copy then goes to position 0.
        int index = getCurrentQueuePosition();
        mCurrentQueue.add(index + 1, music);
        mQueueId = mCurrentQueue.hashCode();
    }

    @Override
    public void pause() {
        mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
        // The position is captured only if the player is really running in state 4 or 7.
        // release(false) keeps the player so a later play can resume, and its state 6 is
        // overwritten with 5 straight away.
        if (mState == 4 || mState == 7) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentPosition = mMediaPlayer.getCurrentPosition();
            }
        }
        release(false);
        mState = 5;
        mCallback.onPlaybackStateChanged(mState);
        mCallback.onPlaybackProgressChanged(mCurrentPosition, getDuration());
    }

    @Override
    public void next() {
        // getNextQueueItem runs before the current track is cleared, because it needs the current
        // index. Clearing it makes play see a changed track, so a random pick or a one-track queue
        // that yields the same track still restarts from 0. In mode 0 at the end of the queue
        // after a completion, nextMusic is null and play(null) releases everything.
        pause();
        mState = 6;
        mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
        Music nextMusic = getNextQueueItem();
        mCurrentQueueItem = null;
        mCurrentPosition = 0;
        play(nextMusic);
    }

    @Override
    public void prev() {
        // The previous track is also computed before the current track is cleared, for the same
        // index reason as next.
        mState = 6;
        mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
        Music prevMusic = getPrevQueueItem();
        mCurrentQueueItem = null;
        mCurrentPosition = 0;
        play(prevMusic);
    }

    @Override
    public void release(boolean isReleaseAll) {
        mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
        mState = 6;
        if (isReleaseAll) {
            if (loadArtistImageService != null) {
                loadArtistImageService.shutdown();
                loadArtistImageService = null;
            }
            releaseMediaPlayer();
        }
    }

    public final void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            // The player is reset before release, and the field is nulled so
            // createMediaPlayerIfNeeded builds a new player next time.
            mMediaPlayer.reset();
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
        // In states 1, 6 and 0 the player has no prepared source to ask, so the track's stored
        // duration string is used: "215000" gives 215000, and an empty string gives 0.
        if (mMediaPlayer != null
                && mState != 1
                && mState != 6
                && mState != 0) {
            return mMediaPlayer.getDuration();
        } else {
            if (mCurrentQueueItem != null) {
                String duration = mCurrentQueueItem.duration;
                return Integer.parseInt(TextUtils.isEmpty(duration) ? "0" : duration);
            }
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // In state 0 the stored (restored) position is kept rather than overwritten by the
        // player's 0.
        if (mMediaPlayer != null && mState != 0) {
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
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
        // In states 1, 5 and 0 the position is only stored and reported. For example, pausing at
        // 10000 and then calling seekTo(60000) makes the next play find the player at 10000, which
        // is not 60000, so it enters state 3 and seeks before starting.
        if (mMediaPlayer != null
                && mState != 1
                && mState != 5
                && mState != 0) {
            mMediaPlayer.seekTo(position);
        } else {
            mCurrentPosition = position;
            mCallback.onPlaybackProgressChanged(mCurrentPosition, getDuration());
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
        // Stops progress updates but keeps the player. With no current track, a following play()
        // starts at the last entry of the new queue.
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
    public void setCurrentQueueItem(Music music) {
        mCurrentQueueItem = music;
    }

    @Override
    public void updateQueueItem(Music cur, Music today) {
        if (mCurrentQueue == null || cur == null || today == null) {
            return;
        }

        // The entry is looked up by the new item, so Music.equals must match the old entry. Lyric
        // and artist are reloaded only if the current track's showLyric or showPortrait changed.
        int curIndex = mCurrentQueue.indexOf(today);
        if (curIndex == -1) {
            return;
        }
        mCurrentQueue.set(curIndex, today);

        // 更新相关信息
        if (mCurrentQueueItem == null || !today.id.equals(mCurrentQueueItem.id)) {
            return;
        }
        setCurrentQueueItem(today);
        mCallback.onPlaybackQueueItemChanged(today, true);

        if (cur.showLyric != today.showLyric) {
            updateLyric();
        }

        if (cur.showPortrait != today.showPortrait) {
            updateArtist();
        }
    }


    /**
     * 播放队列中的歌曲被删除时被调用
     *
     * @param music 被删除的歌曲
     */
    @Override
    public void deleteQueueItem(Music music) {
        if (mCurrentQueue == null || music == null) {
            return;
        }

        // 首先：正在播放某首歌曲，并删除的是正在播放歌曲
        if (music.equals(mCurrentQueueItem)) {
            // When the deleted track is in state 4, playback moves straight on to the neighbour;
            // otherwise that track is only prepared and shown.
            if (mState == 4) {
                mState = 6;
                mProgressUpdateHandler.removeCallbacks(mUpdateProgress);
                Music nextMusic = getNextQueueItemIgnorePlayMode();
                mCurrentQueue.remove(music);
                mCurrentQueueItem = null;
                mCurrentPosition = 0;

                if (nextMusic == null || nextMusic.equals(music)) {
                    ArtistCache.getCache().reset();
                    mCallback.onPlaybackQueueItemChanged(createEmptyMusic(), false);
                    mCallback.onPlaybackLyricChanged(null);
                    mCallback.onPlaybackArtistChanged(null);
                    mCallback.onPlaybackProgressChanged(0, 0);
                    mCallback.onPlaybackStateChanged(mState);
                    // release(true) would otherwise leave state 6 unreported; state was already
                    // sent just above, and the current track is cleared again after release.
                    release(true);
                    mCurrentQueueItem = null;
                    mCallback.onPlaybackQueueEmpty();
                    ArtistHelper.backgroundImageChanged(mService, false);
                } else {
                    play(nextMusic);
                }
            } else {
                // 其次：没有歌曲在播放(包括暂停), 失去焦点被暂停
                mCurrentQueueItem = getNextQueueItemIgnorePlayMode();
                mCurrentQueue.remove(music);
                mCurrentPosition = 0;
                if (mCurrentQueueItem == null || mCurrentQueueItem.equals(music)) {
                    ArtistCache.getCache().reset();
                    mCallback.onPlaybackQueueItemChanged(createEmptyMusic(), false);
                    mCallback.onPlaybackLyricChanged(null);
                    mCallback.onPlaybackArtistChanged(null);
                    mCallback.onPlaybackProgressChanged(0, 0);
                    release(true);
                    mCurrentQueueItem = null;
                    mCallback.onPlaybackQueueEmpty();
                    ArtistHelper.backgroundImageChanged(mService, false);
                } else {
                    prepare();
                }
            }
        } else {
            // Deleting any other track cannot change the current index, because positions are
            // always found with indexOf.
            mCurrentQueue.remove(music);
        }

        if (mCurrentQueue != null) {
            mQueueId = mCurrentQueue.hashCode();
        }
        MLog.d("从队列中删除" + music.data + "成功");
    }

    /**
     * 添加歌曲到播放列表末尾
     *
     * @param music 要添加的歌曲
     */
    @Override
    public void insertQueue(Music music) {
        if (mCurrentQueue == null) {
            mCurrentQueue = new ArrayList();
        }
        mCurrentQueue.add(music);
    }

    public final Music getNextQueueItemIgnorePlayMode() {
        List queue = getQueue();
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        // Wraps from last to first: with size 3 and index 2 it returns entry 0. With no current
        // track the index counts as 0, so it returns the second entry.
        int size = queue.size();
        int index = getCurrentQueuePosition();
        if (index == -1) {
            index = 0;
        }
        Music nextMusic;
        if (index == size - 1) {
            nextMusic = (Music) queue.get(0);
        } else {
            nextMusic = (Music) queue.get(index + 1);
        }
        return nextMusic;
    }

    @Override
    public int getCurrentQueuePosition() {
        // Also -1 when the current track is not in the list; this depends on Music.equals.
        if (mCurrentQueue == null || mCurrentQueueItem == null) {
            return -1;
        }
        return mCurrentQueue.indexOf(mCurrentQueueItem);
    }

    public Music getNextQueueItem() {
        Music nextTrack = null;
        List queue = getQueue();
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        int size = queue.size();
        int index = getCurrentQueuePosition();
        if (index == -1) {
            index = 0;
        }

        switch (mMode) {
            case 0:
                MLog.d("顺序播放");
                // After a completion on the last track in mode 0 it pauses and returns null; a
                // manual next wraps to the first track instead.
                if (isAutoNextOrPrev && index == size - 1) {
                    pause();
                } else {
                    if (index == size - 1) {
                        nextTrack = (Music) queue.get(0);
                    } else {
                        nextTrack = (Music) queue.get(index + 1);
                    }
                }
                isAutoNextOrPrev = false;
                break;
            // Case 2 has no break and falls into case 3, so a manual next in mode 2 steps forward
            // like list looping. Repeating the track itself is done in onCompletion.
            case 2:
                MLog.d("单曲播放");
            case 3:
                MLog.d("循环播放");
                if (index == size - 1) {
                    nextTrack = (Music) queue.get(0);
                } else {
                    nextTrack = (Music) queue.get(index + 1);
                }
                break;
            case 1:
                MLog.d("随机播放");
                // An inserted track right after the current one is played in order. Otherwise
                // nextInt(size) picks any index from 0 to size-1, which can be the current track.
                if (index < size - 1) {
                    nextTrack = (Music) queue.get(index + 1);
                    if (nextTrack != null && nextTrack.id.contains("insert")) {
                        break;
                    }
                }
                Random r = new Random();
                nextTrack = (Music) queue.get(r.nextInt(size));
                break;
            default:
                break;

        }

        isAutoNextOrPrev = false;
        return nextTrack;
    }

    public Music getPrevQueueItem() {
        Music prevTrack = null;
        List queue = getQueue();
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        int size = queue.size();
        int index = getCurrentQueuePosition();
        if (index == -1) {
            index = 0;
        }

        // Modes 0, 2 and 3 wrap from the first entry to the last, and mode 1 picks at random.
        // Unlike the next path, isAutoNextOrPrev is left untouched here.
        switch (mMode) {
            case 0:
                MLog.d("顺序播放");
                if (index == 0) {
                    prevTrack = (Music) queue.get(size - 1);
                } else {
                    prevTrack = (Music) queue.get(index - 1);
                }
                break;
            case 2:
                MLog.d("单曲播放");
            case 3:
                MLog.d("循环播放");
                if (index == 0) {
                    prevTrack = (Music) queue.get(size - 1);
                } else {
                    prevTrack = (Music) queue.get(index - 1);
                }
                break;
            case 1:
                MLog.d("随机播放");
                Random r = new Random();
                prevTrack = (Music) queue.get(r.nextInt(size));
                break;
            default:
                break;

        }

        return prevTrack;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public int getPlaybackMode() {
        return mMode;
    }

    @Override
    public void setPlaybackMode(int mode) {
        mMode = mode;
        mCallback.onPlaybackModeChanged(mMode);
        // Turns off in-place looping on the player in every state except 2, so leaving mode 2
        // stops the loop that onCompletion set up.
        if (mState != 2 && mMediaPlayer != null) {
            mMediaPlayer.setLooping(false);
        }
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void setState(int state) {
        mState = state;
    }

    @Override
    public void setVolume(float left, float right) {
        // Applied only while the player is running; a call while paused leaves the player's volume
        // unchanged.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.setVolume(left, right); // 用来设置左右声道
        }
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
        // The player is freed first, and the next track is tried only when a network connection
        // exists. Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        release(true);
        if (Utils.isNetworkConnected(mService)) {
            next();
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        MLog.e("onInfo what = " + what + "-----extra = " + extra);
        // For the listed codes, and for any other code whose extra is 0, it skips to the next
        // track. It returns true in every case.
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
        // If pause ran while the source was preparing (state 5), the player is left prepared and
        // not started; otherwise configMediaPlayerState starts it or seeks first.
        if (mState != 5) {
            mState = 2;
            configMediaPlayerState();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer what, int percent) {
        MLog.d("onBufferingUpdate from MediaPlayer");
        mCallback.onPlaybackBufferProgressChanged(percent, getDuration());
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        MLog.d("onSeekComplete from MediaPlayer");
        mCurrentPosition = mp.getCurrentPosition();
        // State 3 means configMediaPlayerState issued this seek before starting, so playback
        // begins now. Seeks made while running only report the new position.
        if (mState == 3) {
            mMediaPlayer.start();
            mState = 4;
            mProgressUpdateHandler.post(mUpdateProgress);
        }
        mCallback.onPlaybackStateChanged(mState);
        mCallback.onPlaybackProgressChanged(mCurrentPosition, getDuration());
    }

    public final void createMediaPlayerIfNeeded() {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                // A partial wake lock keeps the CPU running while playing with the screen off.
                // Listeners are attached only when a new player is created.
                mMediaPlayer.setWakeMode(mService.getApplicationContext(),
                        PowerManager.PARTIAL_WAKE_LOCK);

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

    /**
     * Does nothing and notifies nobody when there is no player. If the player already sits at
     * mCurrentPosition it starts now; otherwise it seeks, and onSeekComplete starts the player
     * when the seek is done.
     */
    public final void configMediaPlayerState() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mState = 4;
            } else {
                MLog.d("configMediaPlayerState seeking to " + mCurrentPosition);
                if (mCurrentPosition == mMediaPlayer.getCurrentPosition()) {
                    mMediaPlayer.start();
                    mState = 4;
                    mProgressUpdateHandler.post(mUpdateProgress);
                } else {
                    mState = 3;
                    mMediaPlayer.seekTo(mCurrentPosition);
                }
            }
            mCallback.onPlaybackStateChanged(mState);
        }
    }

    /**
     * mCurrentQueueItem must be non-null, since currentMusic is dereferenced straight away.
     */
    public final void updateArtist() {
        if (loadArtistImageService == null) {
            loadArtistImageService = Executors.newSingleThreadExecutor();
        }

        final Music currentMusic = getCurrentQueueItem();
        // The track has the same artist as the cached info and showPortrait is not positive, so
        // the cached info is reused and only the album images are rebuilt on the worker thread.
        if (currentMusic.showPortrait <= 0 && ArtistCache.getCache().isEquals(currentMusic.artist)) {
            loadArtistImageService.execute(() -> {
                final ArtistInfo info = ArtistCache.getCache().get();
                if (info != null) {
                    info.albumImage = ArtistHelper.createMiniAlbum(mService,
                            MusicScanner.getEmbeddedAlbum(currentMusic));
                    if (info.albumImage != null && SettingPreferences.isShowAlbumBg(mService)) {
                        info.bigImage = ArtistHelper.adjust(mService, info.albumImage);
                    }
                }
                doArtistChanged(info);
            });
            return;
        }

        // Clears any previous artist first, so the UI shows none while the new images load.
        ArtistCache.getCache().reset();
        mCallback.onPlaybackArtistChanged(null);

        final ArtistInfo info = new ArtistInfo(mService, currentMusic.artist);
        // There is no local artist image. The embedded album art is decoded on the worker while an
        // online lookup runs, and both end in doArtistChanged, so one track can be reported twice.
        if (TextUtils.isEmpty(info.bigImagePath)) {
            loadArtistImageService.execute(() -> {
                info.albumImage = ArtistHelper.createMiniAlbum(mService,
                        MusicScanner.getEmbeddedAlbum(currentMusic));
                if (info.albumImage != null && SettingPreferences.isShowAlbumBg(mService)) {
                    info.bigImage = ArtistHelper.adjust(mService, info.albumImage);
                }
                doArtistChanged(info);
            });

            ArtistImageProvider request = new ArtistImageProvider(info);
            request.request(mService, result -> {
                ArtistInfo artistInfo = (ArtistInfo) result;
                if (artistInfo == null) {
                    artistInfo = info;
                }

                if (artistInfo.albumImage == null) {
                    artistInfo.albumImage = ArtistHelper.createMiniAlbum(mService,
                            MusicScanner.getEmbeddedAlbum(currentMusic));
                }
                if (artistInfo.albumImage != null && SettingPreferences.isShowAlbumBg(mService)) {
                    info.bigImage = ArtistHelper.adjust(mService, artistInfo.albumImage);
                }
                doArtistChanged(artistInfo);
            }, info.onlinePath);

        } else {
            loadArtistImageService.execute(() -> {
                Bitmap bitmap = BitmapFactory.decodeFile(info.bigImagePath);
                info.bigImage = bitmap;
                info.albumImage = ArtistHelper.createMiniAlbum(mService,
                        MusicScanner.getEmbeddedAlbum(currentMusic));

                // Without embedded album art, circle and square artist images are cut from the
                // local artist photo.
                if (info.albumImage == null) {
                    ArtistBitmap artistBitmap = ArtistHelper.createMiniArtist(bitmap);
                    info.miniImage = artistBitmap.circleArtist;
                    info.squareImage = artistBitmap.squareArtist;
                    info.bigImage = ArtistHelper.adjust(mService,info.bigImage);
                } else if (SettingPreferences.isShowAlbumBg(mService)) {
                    info.bigImage = ArtistHelper.adjust(mService, info.albumImage);
                } else {
                    info.bigImage = ArtistHelper.adjust(mService,info.bigImage);
                }

                if (Utils.isMIUI() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    info.miuiLockScreenImage = ArtistHelper.createMiuiLockScreenArtist(bitmap);
                }

                doArtistChanged(info);
            });
        }
    }

    /**
     * Posted to the handler's thread after 50 ms. The info is cached only if its artist still
     * matches the current track; otherwise, including when info is null, only the current track's
     * artist name is reported.
     */
    public final void doArtistChanged(final ArtistInfo info) {
        mPlaybackHandler.postDelayed(() -> {
            Music music = getCurrentQueueItem();
            if (info != null && music != null && info.name.equals(music.artist)) {
                ArtistCache.getCache().put(info);
                mCallback.onPlaybackArtistChanged(info.name);
            } else if (music != null) {
                mCallback.onPlaybackArtistChanged(music.artist);
            }
        }, 50);
    }

    /**
     * Reports progress and reposts itself until removeCallbacks is called; each path that starts
     * the player posts it once.
     */
    public class PlaybackProgress implements Runnable {
        @Override
        public void run() {
            mCallback.onPlaybackProgressChanged(getCurrentPosition(), getDuration());
            // 500ms更新一次进度
            mProgressUpdateHandler.postDelayed(mUpdateProgress, 500);
        }
    }

    public final void updateLyric() {
        final Music curMusic = getCurrentQueueItem();

        // Reuses the loaded lyric when the track's showLyric is 0 and lyricService confirms it
        // belongs to this track.
        if (lyric != null && lyric.sentences != null
                && curMusic.showLyric == 0
                && lyricService != null
                && lyricService.isSameLyric(mService, curMusic)) {
            // 已经获取过歌词不用再次关联
            mCallback.onPlaybackLyricChanged(lyric);
            return;
        }

        lyric = null;
        mCallback.onPlaybackLyricChanged(null);

        // showLyric 1 leaves the lyric cleared and loads nothing.
        if (curMusic.showLyric == 1) {
            return;
        }

        // A new LyricService is made for each load. Its result is posted to the handler thread and
        // dropped if it is null or if its id no longer matches the current track.
        lyricService = new LyricService((music, lyric) ->
                mPlaybackHandler.post(() -> {
                    if (lyric == null || getCurrentQueueItem() == null) return;
                    if (music == null || !music.id.equals(getCurrentQueueItem().id)) return;

                    MediaPlayback.this.lyric = lyric;
                    mCallback.onPlaybackLyricChanged(lyric);

                    // In state 0 no progress loop runs, so progress is pushed once so that the new
                    // lyric lines up with the restored position.
                    if (mState == 0) {
                        mCallback.onPlaybackProgressChanged(getCurrentPosition(), getDuration());
                    }
                }));

        lyricService.load(mService, getCurrentQueueItem());
    }

    /**
     * 当播放列表删除，没有可以播放的列表时，创建空的music。
     */
    public final Music createEmptyMusic() {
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
        // Only when the setting is on, it broadcasts the standard audio-effect open-session intent
        // with this player's session id (0 if there is no player), so effect apps can attach to
        // it.
        if (!SettingPreferences.isApplyAudioEffect(mService))
            return;

        Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, mService.getPackageName());
        mService.sendBroadcast(intent);
    }
}
