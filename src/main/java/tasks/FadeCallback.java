package tasks;

import app.playback.PlaybackBinder;
import app.playback.ValueListener;

/**
 * Volume fade target keyed by kind. Kind 17 is PlaybackBinder's fade-out: each step sets the
 * player volume, and the end pauses the player.
 */
public final class FadeCallback implements ValueListener {
    public final int kind;
    public final Object owner;

    public FadeCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(float value) {
        switch (kind) {
            case 17:
                ((PlaybackBinder) owner).service.playbackEngine.setVolume(value, value);
                break;
        }
    }

    public final void onFadeEnd() {
        switch (kind) {
            case 17:
                ((PlaybackBinder) owner).service.playbackEngine.pause();
                break;
        }
    }
}
