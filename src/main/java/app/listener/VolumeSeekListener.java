/*
 * A seek bar listener whose kind code picks the target. Kind 0 seeks the main activity's player
 * when a drag ends. Kind 1 sets the music stream volume for a volume dialog both during and at the
 * end of a drag. Other kinds pass the bar's value to a seek-bar dialog on every change and again
 * on release.
 */
package app.listener;

import android.media.AudioManager;
import android.widget.SeekBar;

import com.cytevia.music.activity.MainActivity;

import app.ui.CallbackDispatcher;
import app.ui.dialog.SeekBarDialog;
import app.ui.dialog.VolumeDialog;

public final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final Object target;

    public VolumeSeekListener(int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (kind) {

        // Kind 0 ignores changes during a drag and seeks only on release, in onStopTrackingTouch.
        case 0:
            break;

        // The dialog's dispatcher payload must be an AudioManager. FLAG_PLAY_SOUND plays a
        // feedback sound on every change.
        case 1:    
            ((AudioManager) ((VolumeDialog) target).audioContext.payload).setStreamVolume(
                    AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
            break;    
            
        default:    
            ((SeekBarDialog) target).setValue(seekBar.getProgress());
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (kind) {

        case 0:
            MainActivity activity = (MainActivity) target;
            // With no current song, the release does not seek.
            if (activity.playerController.getCurrentSong() != null) {
                activity.playerController.seekTo(seekBar.getProgress());
            }
            break;

        // On release, the final volume is set once more with the same call used during the drag.
        case 1:    
            CallbackDispatcher dispatcher = ((VolumeDialog) target).audioContext;
            int progress = seekBar.getProgress();
            ((AudioManager) dispatcher.payload).setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                    AudioManager.FLAG_PLAY_SOUND);
            break;
            
        // Other kinds report the value again on release, as they already did during the drag.
        default:
            ((SeekBarDialog) target).setValue(seekBar.getProgress());

        }
    }

    private void onVolumeProgress(SeekBar seekBar, int progress, boolean fromUser) {
    }

    private void onVolumeSeekStart(SeekBar seekBar) {
    }

    private void onVolumeSeekEnd(SeekBar seekBar) {
    }

    private void onVolumeSeekReset(SeekBar seekBar) {
    }
}
