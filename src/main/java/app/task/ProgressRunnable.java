package app.task;

import app.playback.DesktopLyricOverlay;
import app.playback.MediaPlayerController;

/**
 * Runnable keyed by kind: 16 hides the desktop lyric's controls (posted 5 s after a touch), 17 is
 * the player's progress tick, which reports position and duration and posts itself again every
 * 500 ms until removed.
 */
public final class ProgressRunnable implements Runnable {
    public final int kind;
    public final Object owner;

    public ProgressRunnable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 16:
                ((DesktopLyricOverlay) owner).lyricView.hideControls();
                break;
            case 17:
                MediaPlayerController controller = (MediaPlayerController) owner;
                controller.listener.onBufferChanged(controller.getCurrentPosition(), controller.getDuration());
                controller.handler.postDelayed(this, 500);
                break;
        }
    }
}
