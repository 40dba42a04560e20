/*
 * Turns a downloaded artist picture into the image variants an ArtistInfo carries and saves the
 * picture locally. Provider.request decodes the bytes to a Bitmap through BitmapProvider, then
 * calls asyncParse, which fills the ArtistInfo given at construction and returns that same object.
 */
package com.cytevia.greenmusic.provider;

import android.content.Context;
import android.graphics.Bitmap;

import com.cytevia.greenmusic.model.ArtistBitmap;
import com.cytevia.greenmusic.model.ArtistInfo;
import com.cytevia.greenmusic.util.ArtistHelper;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.Utils;
import com.cytevia.greenmusic.util.WordsTypeUtil;

/**
 * 异步返回带有艺术家图像的ArtistInfo实例
 */

public class ArtistImageProvider extends BitmapProvider {
    public ArtistInfo artistInfo;

    public ArtistImageProvider(ArtistInfo artistInfo) {
        this.artistInfo = artistInfo;
    }

    @Override
    public Object asyncParse(Context context, Object data) {
        // Connects the generic callback to the typed overload: data is the Bitmap that
        // BitmapProvider decoded, and it may be null.
        return asyncParse(context, (Bitmap) data);
    }

    public ArtistInfo asyncParse(Context context, Bitmap bitmap) {
        // With no bitmap the ArtistInfo is returned unchanged, so the caller still receives the
        // object.
        if (bitmap != null) {
            if (SettingPreferences.isShowPortrait(context) || SettingPreferences.isShowAlbumBg(context)) {
                artistInfo.bigImage = ArtistHelper.adjust(context, bitmap);
            }

            ArtistBitmap artistBitmap = ArtistHelper.createMiniArtist(bitmap);
            artistInfo.miniImage = artistBitmap.circleArtist;
            artistInfo.squareImage = artistBitmap.squareArtist;

            if (Utils.isMIUI()) {
                artistInfo.miuiLockScreenImage = ArtistHelper.createMiuiLockScreenArtist(bitmap);
            }
            ArtistHelper.saveArtist(context, bitmap, WordsTypeUtil.changeT2S(artistInfo.name));
        }
        return artistInfo;
    }
}
