/*
 * Quick Settings tile that acts as a playback remote. onStartListening connects a PlaybackClient,
 * onStopListening disconnects it, and onClick reads the current song from it. With a song loaded,
 * taps are counted and each tap replaces the pending 300 ms TileTimerTask, while a third tap sends
 * the previous-track broadcast at once; without a song, a tap opens MainActivity. Removing the
 * tile also sends an ACTIVITY_FINISH broadcast and posts a delayed task on the player binding.
 */
package com.cytevia.music.service;

import app.compat.TaskRunnable;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.text.TextUtils;

import com.cytevia.music.activity.MainActivity;

import java.util.Timer;

import app.listener.PlayerCallbacks;

import app.ui.CallbackDispatcher;

import app.playback.control.PlaybackClient;

import app.model.Music;

import app.playback.PlaybackBinder;

import app.playback.TileTimerTask;

@TargetApi(Build.VERSION_CODES.N)
public class GreenMusicTileService extends TileService {

    public PlaybackClient player;

    public static final int STATE_IDLE = 0;

    public Timer clickTimer;

    public int clickCount = 0;

    public final PlayerCallbacks stopListener = new PlayerCallbacks(8, this);

    public final CallbackDispatcher startListener = new CallbackDispatcher(15, this);

    /**
     * getQsTile returns null when the tile is not bound, and then nothing is updated. The state is
     * set only when it differs, a null or empty label keeps the current one, and updateTile always
     * pushes the result.
     */
    public final void updateTile(int state, String label) {
        Tile tile = getQsTile();
        if (tile == null) {
            return;
        }

        if (state != tile.getState()) {
            tile.setState(state);
        }
        if (!TextUtils.isEmpty(label)) {
            tile.setLabel(label);
        }
        tile.updateTile();
    }

    private void cancelPendingClick() {
        if (clickTimer != null) {
            clickTimer.cancel();
            clickTimer = null;
        }
    }

    @Override
    public synchronized void onClick() {
        super.onClick();
        Music music = player.getCurrentSong();
        if (music != null) {
            // A count above 2 matches no case, so such a tap does nothing.
            switch (clickCount) {
                case 0:
                    clickCount++;
                    // Cancelling the earlier Timer discards its task, so two taps within 300 ms
                    // run only the second task.
                    cancelPendingClick();
                    clickTimer = new Timer();
                    clickTimer.schedule(new TileTimerTask(this, 0), 300);
                    break;
                case 1:
                    clickCount++;
                    cancelPendingClick();
                    clickTimer = new Timer();
                    clickTimer.schedule(new TileTimerTask(this, 1), 300);
                    break;
                case 2:
                    clickCount++;
                    cancelPendingClick();
                    // Only this third-tap path resets the counter here, right after the increment
                    // above.
                    clickCount = 0;
                    Intent intent = new Intent("com.cytevia.greenmusic.NOTIFY_PRE");
                    sendBroadcast(intent);
                    break;
            }
        } else {
            Intent activity = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // On Android 14 and later startActivityAndCollapse takes a PendingIntent, so the
            // Intent is wrapped here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                PendingIntent pending = PendingIntent.getActivity(this, 1, activity, PendingIntent.FLAG_IMMUTABLE);
                startActivityAndCollapse(pending);
            } else {
                startActivityAndCollapse(activity);
            }
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // The client is kept across listening cycles and only reconnected, so each start connects
        // startListener again.
        if (player == null) {
            player = new PlaybackClient(this);
        }
        player.connect(startListener);
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        if (player != null) {
            player.removeListener(stopListener);
            player.disconnect();
        }
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        updateTile(Tile.STATE_INACTIVE, null);
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        if (player != null) {
            player.removeListener(stopListener);
            player.disconnect();
            // The binding is used only when the client has one. The finish broadcast goes out
            // first, and the TaskRunnable follows 200 ms later on this thread's Handler.
            PlaybackBinder service = (PlaybackBinder) player.binding;
            if (service != null) {
                Intent intent = new Intent("com.cytevia.greenmusic.ACTIVITY_FINISH");
                service.service.sendBroadcast(intent);
                new Handler().postDelayed(new TaskRunnable(26, service), 200);
            }
        }
    }
}
