/*
 * Answers the playback screen's dialogs for one song: delete choices, completion of the speed or
 * pitch dialog, and blur value changes. Saving the song runs on BackgroundExecutor's executor. For
 * speed and pitch, the new value is also pushed to the bound player when one is playing.
 */
package app.listener;

import android.media.PlaybackParams;
import android.os.Build;

import com.cytevia.music.activity.MainActivity;

import app.playback.control.PlaybackClient;
import app.ui.dialog.ValueCallback;
import job.BackgroundAction;
import app.media.PlaybackParamsUtil;
import app.model.Music;
import app.music.MusicRepository;
import app.playback.BackgroundExecutor;
import app.playback.MediaPlayerController;
import app.playback.PlaybackBinder;
import app.playback.PlaybackPitchUtil;
import app.ui2.DeleteCallback;
import app.ui2.SongActions;
import app.ui2.MusicListener;

/**
 * kind selects the onComplete work: 1 applies speed, and any other value applies pitch. onDeleted
 * and onValueChanged ignore kind.
 */
public final class MainPlaybackHandler implements DeleteCallback, MusicListener, ValueCallback {
    public final int kind;

    public final MainActivity activity;
    public final Music song;

    public MainPlaybackHandler(MainActivity activity, Music song, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.song = song;
    }

    @Override
    public void onDeleted(boolean whichButton) {
        MainActivity activity = this.activity;
        Music song = this.song;
        // true deletes the song record itself, while false removes only its playlist details and
        // saves the record again. In both cases the song then leaves the queue and the lists
        // reload.
        if (whichButton) {
            MusicRepository.getInstance().deleteMusic(activity, song.musicId);
        } else {
            MusicRepository.getInstance().deletePlaylistDetails(activity, song.musicId);
            MusicRepository.getInstance().updateMusic(activity, song);
        }
        activity.playerController.remove(song);
        SongActions.sendReloadBroadcast(activity, "MainActivity");
    }

    @Override
    public void onComplete() {
        switch (this.kind) {
            case 1: {
                MainActivity activity = this.activity;
                BackgroundExecutor.instance.executor.execute(new MainRefreshTask(activity, song, 0));
                PlaybackClient client = activity.playerController;
                // playSpeed must hold an integer percentage here, or parseInt throws; for example,
                // "150" gives 1.5f.
                float speed = Integer.parseInt(song.playSpeed) / 100f;
                PlaybackBinder binder = (PlaybackBinder) client.binding;
                if (binder != null) {
                    MediaPlayerController controller = binder.service.playbackEngine;
                    // PlaybackParams needs API 23. The live change is skipped when the service is
                    // unbound, there is no player or playbackState is 0, which leaves only the
                    // saved value.
                    if (controller.player != null && Build.VERSION.SDK_INT >= 23 && controller.playbackState != 0) {
                        PlaybackParams params = controller.player.getPlaybackParams();
                        PlaybackParamsUtil.setPlaybackSpeed(params, speed);
                        controller.player.setPlaybackParams(params);
                    }
                }
                break;
            }
            default: {
                MainActivity activity2 = this.activity;
                BackgroundExecutor.instance.executor.execute(new MainRefreshTask(activity2, song, 1));
                PlaybackClient client = activity2.playerController;
                // onlineData carries the pitch percentage here and must be an integer string; for
                // example, "80" gives 0.8f.
                float pitch = Integer.parseInt(song.onlineData) / 100f;
                PlaybackBinder binder = (PlaybackBinder) client.binding;
                if (binder != null) {
                    MediaPlayerController controller = binder.service.playbackEngine;
                    if (controller.player != null && Build.VERSION.SDK_INT >= 23 && controller.playbackState != 0) {
                        PlaybackParams params = controller.player.getPlaybackParams();
                        PlaybackPitchUtil.setPlaybackPitch(params, pitch);
                        controller.player.setPlaybackParams(params);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onValueChanged(int change) {
        MainActivity activity = this.activity;
        // Each value change is handed to BackgroundAction kind 2 on the executor, along with the
        // new value and the song.
        BackgroundExecutor.instance.executor.execute(new BackgroundAction(activity, change, song, 2));
    }
}
