/*
 * Describes the images of one artist. The constructor derives a local big-image path, a sibling
 * mini-image path and an online path from the artist name. Callers fill in the bitmap fields
 * later, and reset drops them all. getImage returns albumImage when it is set and otherwise
 * miniImage, which may also be null.
 */
package com.cytevia.music.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cytevia.music.util.ArtistHelper;
import com.cytevia.music.util.WordsTypeUtil;

/**
 * 艺术家图片相关属性
 */
public class ArtistInfo {
    public String name; // name of artist
    public String miniImagePath; // local path
    public String bigImagePath; // local path
    public String onlinePath; // online image url

    public Bitmap miniImage;
    public Bitmap bigImage;
    public Bitmap squareImage;
    public Bitmap miuiLockScreenImage;

    public Bitmap albumImage;

    public ArtistInfo(Context context, String artist) {
        name = artist;
        // A null or empty artist leaves name as an empty string, but the raw argument, not name,
        // is what goes through changeT2S below.
        if (TextUtils.isEmpty(artist)) {
            name = "";
        }

        String artistName = WordsTypeUtil.changeT2S(artist);

        bigImagePath = ArtistHelper.getLocalPath(context, artistName);
        // The mini path is the big path plus a suffix, so a big path ending in "x" gives one
        // ending in "x_mini".
        miniImagePath = bigImagePath + "_mini";
        onlinePath = ArtistHelper.getOnlinePath(artistName);
    }

    public Bitmap getImage() {
        return albumImage == null ? miniImage : albumImage;
    }

    /**
     * Clears every bitmap field but keeps name and the three paths, so images can be loaded again
     * from them.
     */
    public void reset() {
        miniImage = null;
        bigImage = null;
        squareImage = null;
        miuiLockScreenImage = null;
        albumImage = null;
    }
}
