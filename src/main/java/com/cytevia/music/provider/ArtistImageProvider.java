/*
 * Turns a downloaded artist bitmap into the image variants stored on the ArtistInfo given at
 * construction, then saves the bitmap. The request path hands asyncParse the decoded Bitmap or
 * null, and the same ArtistInfo object is filled in place and returned.
 */
package com.cytevia.music.provider;

import android.content.Context;
import android.graphics.Bitmap;

import com.cytevia.music.model.ArtistBitmap;
import com.cytevia.music.model.ArtistInfo;
import com.cytevia.music.util.ArtistHelper;
import com.cytevia.music.util.SettingPreferences;
import com.cytevia.music.util.Utils;
import com.cytevia.music.util.WordsTypeUtil;

public class ArtistImageProvider extends BitmapProvider {
    public ArtistInfo artistInfo;

    public ArtistImageProvider(ArtistInfo artistInfo) {
        this.artistInfo = artistInfo;
    }

    @Override
    public Object asyncParse(Context context, Object rawResult) {
        return asyncParse(context, (Bitmap) rawResult);
    }

    public ArtistInfo asyncParse(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            // The large adjusted image is built only when one of these two display settings is on;
            // otherwise bigImage keeps whatever it held before.
            if (SettingPreferences.isShowPortrait(context) || SettingPreferences.isShowAlbumBg(context)) {
                artistInfo.bigImage = ArtistHelper.adjust(context, bitmap);
            }
            ArtistBitmap artist = ArtistHelper.createMiniArtist(bitmap);
            artistInfo.miniImage = artist.circleArtist;
            artistInfo.squareImage = artist.squareArtist;
            if (Utils.isMIUI()) {
                //创建小米锁屏歌手图片
                artistInfo.miuiLockScreenImage = ArtistHelper.createMiuiLockScreenArtist(bitmap);
            }
            //保存歌手图片
            ArtistHelper.saveArtist(context, bitmap, WordsTypeUtil.changeT2S(artistInfo.name));
        }
        // A null bitmap, from missing or undecodable data, returns the ArtistInfo unchanged.
        return artistInfo;
    }
}
