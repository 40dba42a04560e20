package f;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cytevia.music.service.GeenMusicDuduPlayerService;
import com.cytevia.music.service.MusicPlaybackService;

import java.lang.ref.WeakReference;

import app.playback.PlaybackBinder;
import app.playback.VolumeSetter;

/**
 * Runs the dudu host's player commands (C2SMusicCmd codes, sent as message codes) on the main
 * thread against the bound playback service, the way the media session runs them: 100 previous,
 * 101 next, 102 and 104 play, 103 pause; other codes are ignored. The service is held weakly, so
 * commands that arrive after it is gone, or before the player is bound, are dropped.
 */
public final class SessionManager extends Handler {
    public final WeakReference<GeenMusicDuduPlayerService> serviceRef;

    public SessionManager(GeenMusicDuduPlayerService service) {
        super(Looper.getMainLooper());
        serviceRef = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        GeenMusicDuduPlayerService service = serviceRef.get();
        if (service == null) {
            return;
        }
        PlaybackBinder binder = (PlaybackBinder) service.player.binding;
        if (binder == null) {
            return;
        }
        switch (msg.what) {
            case 102:
            case 104:
                binder.play();
                break;
            case 103:
                if (service.player.isPlaying()) {
                    service.player.stopPlayback();
                }
                break;
            case 101: {
                MusicPlaybackService s = binder.service;
                s.playbackEngine.playNext();
                s.scheduler.fadeIn(new VolumeSetter(binder, 0));
                break;
            }
            case 100:
                // PlaybackBinder.playNext steps back one entry.
                binder.playNext();
                break;
        }
    }
}
