package job;

import android.content.Context;

import com.cytevia.music.activity.MainActivity;

import app.model.ArtistPortrait;
import app.model.Music;
import app.music.MusicRepository;
import app.ui.CallbackDispatcher;
import app.ui2.AppUtils;

/**
 * Work run on the background executor for the play panel. kind 2 stores the song's own background
 * blur picked in the blur dialog (0 there means no blur, kept as -1), blurs the current picture
 * again and makes the screens redraw their background.
 */
public final class BackgroundAction implements Runnable {
    public final MainActivity activity;
    public final int value;
    public final Music song;
    public final int kind;

    public BackgroundAction(MainActivity activity, int value, Music song, int kind) {
        this.activity = activity;
        this.value = value;
        this.song = song;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                MainActivity activity = this.activity;
                song.backgroundBlur = value == 0 ? -1 : value;
                AppUtils.currentBackgroundBlur = song.backgroundBlur;
                MusicRepository.getInstance().updateMusic(activity, song);
                ArtistPortrait albumInfo = CallbackDispatcher.getInstance().getSessionState();
                // The same picture choice as the global blur setting: the album art when
                // show_album_bg is on, else the portrait when show_portrait is on.
                if (activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("show_album_bg", true)
                        && albumInfo != null && albumInfo.customPortrait != null) {
                    albumInfo.portrait = AppUtils.blurBitmap(activity, albumInfo.customPortrait);
                } else if (activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("show_portrait", true)
                        && albumInfo != null && albumInfo.portrait != null) {
                    albumInfo.portrait = AppUtils.blurBitmap(activity, albumInfo.portrait);
                }
                AppUtils.refreshBackground(activity, true);
                break;
        }
    }
}
