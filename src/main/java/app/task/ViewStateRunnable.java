package app.task;

import com.cytevia.music.R;

import lyric.view.LyricControlView;

/**
 * Updates a view from a playback state on the view's thread. kind 2: the play/pause button of the
 * desktop lyric shows pause while playing (state 4) and play otherwise.
 */
public final class ViewStateRunnable implements Runnable {
    public final Object target;
    public final int state;
    public final int kind;

    public ViewStateRunnable(Object target, int state, int kind) {
        this.target = target;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                LyricControlView view = (LyricControlView) this.target;
                view.playPauseButton.setImageResource(
                        this.state == 4 ? R.drawable.ic_desktop_lyric_pause : R.drawable.ic_desktop_lyric_play);
                break;
        }
    }
}
