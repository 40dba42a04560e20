package app.cover;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.util.Pair;

import com.cytevia.greenmusic.provider.BitmapProvider;
import com.cytevia.greenmusic.util.ArtistHelper;

import app.model.ArtistPortrait;
import app.ui2.AppUtils;

import response.ResponseCallback;

/**
 * Downloads an artist's portrait from its remote address, fills the ArtistPortrait with it and
 * keeps the picture where ArtistPortrait finds it next time.
 */
public final class CoverFetcher extends BitmapProvider {
    public final ArtistPortrait portrait;

    public CoverFetcher(ArtistPortrait portrait) {
        this.portrait = portrait;
    }

    /**
     * The callback gets the filled portrait, or null when the download failed.
     */
    public final void fetch(Context context, ResponseCallback callback, String url) {
        request(context, new Callback() {
            @Override
            public void onResult(Object result) {
                callback.deliver(result);
            }
        }, AppUtils.serverUrl(context, url));
    }

    /**
     * Runs on the request thread. Without a picture the portrait comes back unchanged.
     */
    @Override
    public Object asyncParse(Context context, Object data) {
        Bitmap bitmap = (Bitmap) data;
        if (bitmap != null) {
            if (AppUtils.isLockScreenCoverEnabled(context) || AppUtils.isBlurEnabled(context)) {
                portrait.portrait = AppUtils.blurBitmap(context, bitmap);
            }
            Pair pair = AppUtils.createPortraitPair(bitmap);
            portrait.defaultPortrait = (Bitmap) pair.first;
            portrait.blurredPortrait = (Bitmap) pair.second;
            ArtistHelper.saveArtist(context, bitmap, AppUtils.toPortraitName(AppUtils.normalizeSinger(portrait.singer)));
        }
        return portrait;
    }
}
