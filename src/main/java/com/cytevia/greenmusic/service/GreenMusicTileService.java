/*
 * Backs a Quick Settings tile that mirrors playback and works as a remote. While the tile is
 * listening, it connects a MediaService, and on connect it registers playbackCallback and seeds
 * the tile from the live player state. Later playback events keep the tile's state and label in
 * step. onClick counts taps in 300 ms windows and sends play/pause, next or previous broadcasts,
 * or opens MainActivity when nothing is queued. release detaches the callback when listening stops
 * and also calls exit when the tile is removed; the MediaService object is kept and reused on the
 * next onStartListening.
 */
package com.cytevia.greenmusic.service;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.text.TextUtils;

import com.cytevia.music.activity.MainActivity;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.util.MLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通知栏锁屏的快速控制面板
 */
@TargetApi(Build.VERSION_CODES.N)
public class GreenMusicTileService extends TileService {

    public MediaService mMediaService;
    public Timer timer;
    // 当前点击次数，单次点击时长均设置为300毫秒，用来实现单击暂停/继续，双击下一曲，三击上一曲
    public int clickCount;

    /**
     * A new queue item updates the label, while a state change only flips active or inactive and
     * keeps the current label.
     */
    public Playback.Callback playbackCallback = new Playback.Callback() {
        @Override
        public void onPlaybackQueueItemChanged(Music music, boolean queueItemChanged) {
            if (music != null) {
                updateTile(Tile.STATE_ACTIVE, music.title);
            }
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            // States 3 and 4 both mark the tile active; every other state value sets it inactive.
            if (state == 3 || state == 4) {
                updateTile(Tile.STATE_ACTIVE, null);
            } else {
                updateTile(Tile.STATE_INACTIVE, null);
            }
        }
    };

    /**
     * Runs once the connection is up, so the callback is registered only against a connected
     * service.
     */
    public MediaService.ConnectionListener connectionListener = new MediaService.ConnectionListener() {
        @Override
        public void onConnected() {
            MLog.i("MediaService connected successfully");
            mMediaService.addCallback(playbackCallback);
            int state = mMediaService.isPlaying() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
            Music music = mMediaService.getCurrentQueueItem();
            // With no current queue item, the label falls back to a string resource.
            String title = music != null ? music.title : getString(2131820631);
            updateTile(state, title);
        }
    };

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        // A newly added tile starts inactive; the null title leaves any existing label untouched.
        updateTile(Tile.STATE_INACTIVE, null);
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        // Removal passes true so the MediaService is also told to exit, unlike onStopListening.
        release(true);
    }


    @Override
    public void onStartListening() {
        super.onStartListening();
        // The MediaService is created once and kept across listen cycles; each start reconnects it
        // with the same listener.
        if (mMediaService == null) {
            mMediaService = new MediaService(this);
        }
        mMediaService.connectService(connectionListener);
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        release(false);
    }

    @Override
    public void onClick() {
        super.onClick();
        // 根据点击次数分别处理单击、双击、三击
        if (mMediaService.getCurrentQueueItem() != null) {
            if (clickCount == 0) {
                // 第一次点击
                clickCount++;
                cancelClickCountTimer();
                // The task holds its own timer so it can cancel itself. If a second tap arrives
                // first, cancelClickCountTimer stops this timer and clickCount is no longer 1.
                final Timer clickTimer = new Timer();
                timer = clickTimer;
                clickTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        clickTimer.cancel();
                        if (clickCount == 1) {
                            clickCount = 0;
                            // A lone tap sends play/pause followed by close.
                            sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE"));
                            sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_CLOSE"));
                        }
                    }
                }, 300);
            } else if (clickCount == 1) {
                // 第二次点击
                clickCount++;
                cancelClickCountTimer();
                // Replaces the first-tap timer, so a third tap must come within 300 ms of the
                // second.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        cancelClickCountTimer();
                        if (clickCount == 2) {
                            clickCount = 0;
                            sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_NEXT"));
                        }
                    }
                }, 300);
            } else if (clickCount == 2) {
                // 第三次点击
                clickCount++;
                cancelClickCountTimer();
                // The third tap acts at once without a timer and resets the count, so the next tap
                // starts a fresh sequence.
                clickCount = 0;
                sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_PRE"));
            }
        } else {
            Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android 14, the PendingIntent overload is used with request code 1 and
            // FLAG_IMMUTABLE; older versions pass the Intent itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_IMMUTABLE);
                startActivityAndCollapse(pendingIntent);
            } else {
                startActivityAndCollapse(intent);
            }
        }
    }

    /**
     * 更新面板状态
     *
     * @param state Tile.STATE_UNAVAILABLE: 不可用 Tile.STATE_INACTIVE: 未激活状态 Tile.STATE_ACTIVE: 激活状态
     * @param title 面板显示的文字，如果为空，则不更新
     */
    public final void updateTile(int state, String title) {
        Tile tile = getQsTile();
        if (tile != null) {
            // State is set only when it differs, but tile.updateTile always runs, so a label
            // change still reaches the tile.
            if (state != tile.getState()) {
                tile.setState(state);
            }
            if (!TextUtils.isEmpty(title)) {
                tile.setLabel(title);
            }
            tile.updateTile();
        }
    }

    public final void cancelClickCountTimer() {
        // Does nothing when no timer is pending; clearing the field lets the next tap start a
        // fresh timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void release(boolean withExit) {
        if (mMediaService != null) {
            // The callback is removed before disconnecting so the tile gets no more playback
            // events; the reference is kept for reuse.
            mMediaService.removeCallback(playbackCallback);
            mMediaService.disConnectService();
            if (withExit) {
                mMediaService.exit();
            }
        }
    }
}
