package app.task;

import android.graphics.Bitmap;

import com.cytevia.greenmusic.util.ArtistHelper;
import com.cytevia.music.service.GeenMusicDuduPlayerService;
import com.torlarex.dudu.commonBridge.warp.DuduBridgeRunException;
import com.torlarex.dudu.commonBridge.warp.dcmusic.s2c.S2CMusicCover;

import app.model.ArtistPortrait;
import app.model.Music;
import app.playback.MediaPlayerController;
import app.playback.MediaScanner;
import app.ui.CallbackDispatcher;
import app.ui2.AppUtils;

/**
 * Runnable keyed by kind around the shared artist portrait (CallbackDispatcher.getInstance()):
 * 4 sends the portrait of the song in arg to the dudu host as its cover, 5 publishes the loaded
 * portrait in arg when it still belongs to the current song, 6 refreshes the album art of the
 * already loaded portrait for the song in arg.
 */
public final class DelayedTask implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public DelayedTask(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                GeenMusicDuduPlayerService service = (GeenMusicDuduPlayerService) owner;
                Music music = (Music) arg;
                S2CMusicCover cover = new S2CMusicCover().setTitle(music.title).setZuozhe(music.artist);
                ArtistPortrait portrait = CallbackDispatcher.getInstance().getSessionState();
                // A cover is sent only when the portrait holds some picture.
                if (portrait != null && portrait.getDisplayPortrait() != null) {
                    cover.setMsg(ArtistHelper.bitmapToBase64(portrait.getDisplayPortrait()));
                    try {
                        service.server.notice(cover);
                    } catch (DuduBridgeRunException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 5: {
                MediaPlayerController controller = (MediaPlayerController) owner;
                ArtistPortrait portrait = (ArtistPortrait) arg;
                Music music = controller.currentSong;
                // A portrait whose artist is no longer current is not kept, but the current
                // artist is always reported.
                if (portrait != null && music != null && portrait.singer.equals(music.artist)) {
                    CallbackDispatcher dispatcher = CallbackDispatcher.getInstance();
                    synchronized (dispatcher) {
                        dispatcher.payload = portrait;
                    }
                    controller.listener.onErrorOccurred(portrait.singer);
                } else if (music != null) {
                    controller.listener.onErrorOccurred(music.artist);
                }
                break;
            }
            case 6: {
                MediaPlayerController controller = (MediaPlayerController) owner;
                ArtistPortrait portrait = CallbackDispatcher.getInstance().getSessionState();
                if (portrait != null) {
                    Bitmap albumArt = AppUtils.resizeArtwork(controller.service, MediaScanner.loadAlbumArt((Music) arg));
                    portrait.customPortrait = albumArt;
                    if (albumArt != null && AppUtils.isBlurEnabled(controller.service)) {
                        portrait.portrait = AppUtils.blurBitmap(controller.service, albumArt);
                    }
                }
                controller.scheduleProgressUpdate(portrait);
                break;
            }
        }
    }
}
