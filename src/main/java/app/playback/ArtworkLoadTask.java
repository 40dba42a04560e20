/*
 * Loads album art for a song, resizes it with AppUtils against the owner's service, writes the
 * results into the shared ArtistPortrait, then passes that object to owner.scheduleProgressUpdate.
 * Mode 0 only fills customPortrait and, when blur is enabled, portrait. Every other mode also
 * decodes the artist image from localPortraitPath and chooses which bitmap becomes the blurred
 * portrait. The ArtistPortrait is changed in place, so anything holding it sees the new bitmaps
 * once the update is scheduled.
 */
package app.playback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.util.Pair;
import app.model.ArtistPortrait;
import app.model.Music;
import app.ui2.AppUtils;

import com.cytevia.music.service.MusicPlaybackService;

public final class ArtworkLoadTask implements Runnable {
    public final int mode;
    public final MediaPlayerController owner;
    public final ArtistPortrait songInfo;
    public final Music songMeta;

    public ArtworkLoadTask(MediaPlayerController owner, ArtistPortrait songInfo, Music songMeta, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.songInfo = songInfo;
        this.songMeta = songMeta;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MediaPlayerController owner = this.owner;
                Bitmap bigImg = MediaScanner.loadAlbumArt(songMeta);
                MusicPlaybackService service = owner.service;
                Bitmap resized = AppUtils.resizeArtwork(service, bigImg);
                ArtistPortrait songInfo = this.songInfo;
                songInfo.customPortrait = resized;
                // Blur is skipped when no album art came back, so portrait keeps its previous
                // value in that case.
                if (resized != null && AppUtils.isBlurEnabled(service)) {
                    songInfo.portrait = AppUtils.blurBitmap(service, songInfo.customPortrait);
                }
                owner.scheduleProgressUpdate(songInfo);
                break;
            default:
                owner = this.owner;
                songInfo = this.songInfo;
                // BitmapFactory.decodeFile returns null when the file is missing or can't be
                // decoded, and that null is what portrait and defaultBitmap then hold for the
                // steps below.
                Bitmap defaultBitmap = BitmapFactory.decodeFile(songInfo.localPortraitPath);
                songInfo.portrait = defaultBitmap;
                bigImg = MediaScanner.loadAlbumArt(songMeta);
                service = owner.service;
                Bitmap cropArtistImage = AppUtils.resizeArtwork(service, bigImg);
                // The assignment always stores the resized album art. A null result means no album
                // art, so the local artist image supplies the default and blurred pair as well as
                // the blurred portrait.
                if ((songInfo.customPortrait = cropArtistImage) == null) {
                    Pair pair = AppUtils.createPortraitPair(defaultBitmap);
                    songInfo.defaultPortrait = (Bitmap) pair.first;
                    songInfo.blurredPortrait = (Bitmap) pair.second;
                    songInfo.portrait = AppUtils.blurBitmap(service, songInfo.portrait);
                } else if (AppUtils.isBlurEnabled(service)) {
                    songInfo.portrait = AppUtils.blurBitmap(service, songInfo.customPortrait);
                } else {
                    songInfo.portrait = AppUtils.blurBitmap(service, songInfo.portrait);
                }
                boolean shouldCrop = AppUtils.isMIUI();
                if (shouldCrop) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (defaultBitmap != null) {
                            int min = Math.min(defaultBitmap.getWidth(), defaultBitmap.getHeight());
                            Bitmap.createBitmap(defaultBitmap, 0, 0, min, min);
                        }
                    }
                }
                owner.scheduleProgressUpdate(songInfo);
                break;
        }
    }
}
