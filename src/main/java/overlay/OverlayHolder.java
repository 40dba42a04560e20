package overlay;

import app.playback.PlaylistReadyListener;
import com.cytevia.music.activity.ShortcutActivity;
import lyric.view.SlidingListener;

/**
 * Listener handed out by two screens, chosen by kind: 24 is MainActivity's sliding-panel listener
 * (SlidingUpLayout reads the activity back from target), 25 is ShortcutActivity's playback
 * connection, which closes the shortcut screen once the service is connected.
 */
public final class OverlayHolder implements SlidingListener, PlaylistReadyListener {
    public final int kind;
    public final Object target;

    public OverlayHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPlaylistReady() {
        switch (this.kind) {
            case 25:
                ShortcutActivity activity = (ShortcutActivity) this.target;
                // Connecting with sPaused set is all the shortcut needs; it leaves at once.
                activity.playbackClient.disconnect();
                activity.finish();
                break;
        }
    }
}
