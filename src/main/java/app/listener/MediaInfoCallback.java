/*
 * Serves two flows through shared Object fields. After a song-info or tag edit, onComplete saves
 * the edited song, swaps the pre-edit copy held in info for it in the playback queue and asks the
 * lists to reload. For the player, deliver completes an ArtistPortrait and passes it to the
 * controller's scheduleProgressUpdate.
 */
package app.listener;

import android.graphics.Bitmap;

import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.service.MusicPlaybackService;

import response.ResponseCallback;
import app.model.ArtistPortrait;
import app.model.Music;
import app.music.MusicRepository;
import app.playback.MediaPlayerController;
import app.playback.MediaScanner;
import app.ui2.AppUtils;
import app.ui2.SongActions;
import app.ui2.MusicListener;

/**
 * The two constructors fill the Object fields differently. deliver works only with the
 * MediaPlayerController constructor, and onComplete only with the MainActivity one.
 */
public final class MediaInfoCallback implements MusicListener, ResponseCallback {

    public final Object info;
    public final Object activity;
    public final Music song;

    public MediaInfoCallback(MainActivity activity, Music song, Music previous) {
        this.activity = activity;
        this.song = song;
        this.info = previous;
    }

    @Override
    public void deliver(Object o) {
        ArtistPortrait resultInfo = (ArtistPortrait) o;
        MediaPlayerController controller = (MediaPlayerController) this.activity;
        ArtistPortrait fallback = (ArtistPortrait) this.info;
        // A null result falls back to the portrait given to the constructor.
        if (resultInfo == null) {
            resultInfo = fallback;
        }
        Bitmap customPortrait = resultInfo.customPortrait;
        MusicPlaybackService service = controller.service;
        // Without a custom portrait, the song's album art is loaded and resized to stand in for
        // it. A blurred portrait is made only when some image exists and blur is enabled for the
        // service.
        if (customPortrait == null) {
            resultInfo.customPortrait = AppUtils.resizeArtwork(service,
                    MediaScanner.loadAlbumArt(this.song));
        }
        if (resultInfo.customPortrait != null && AppUtils.isBlurEnabled(service)) {
            resultInfo.portrait = AppUtils.blurBitmap(service, resultInfo.customPortrait);
        }
        controller.scheduleProgressUpdate(resultInfo);
    }

    @Override
    public void onComplete() {
        MainActivity activity = (MainActivity) this.activity;
        MusicRepository.getInstance().updateMusic(activity, song);
        // replaceSong receives the pre-edit clone as the old song and the edited song as the new
        // one.
        activity.playerController.replaceSong((Music) info, song);
        SongActions.sendReloadBroadcast(activity, "MainActivity");
    }

    public MediaInfoCallback(MediaPlayerController controller, ArtistPortrait info, Music song) {
        this.activity = controller;
        this.info = info;
        this.song = song;
    }
}
