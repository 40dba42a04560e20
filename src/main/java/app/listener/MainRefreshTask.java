/*
 * Runnable that saves one song's record through MusicRepository.updateMusic on whatever thread
 * runs it. Kind 0 and every other kind take the same path; MainPlaybackHandler queues it after
 * speed (0) and pitch (1) changes.
 */
package app.listener;

import com.cytevia.music.activity.MainActivity;

import app.model.Music;
import app.music.MusicRepository;

public final class MainRefreshTask implements Runnable {
    public final int kind;

    public final MainActivity activity;
    public final Music song;

    public MainRefreshTask(MainActivity activity, Music song, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.song = song;
    }

    @Override
    public final void run() {
        Music song = this.song;
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                MusicRepository.getInstance().updateMusic(activity, song);
                break;
            default:
                MusicRepository.getInstance().updateMusic(activity, song);
                break;
        }
    }
}
