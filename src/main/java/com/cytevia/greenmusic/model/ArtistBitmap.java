/*
 * Holds an artist's small circular bitmap and square bitmap together.
 */
package com.cytevia.greenmusic.model;

import android.graphics.Bitmap;

public class ArtistBitmap {

    /**
     * 小圆形艺术家图片
     */
    public Bitmap circleArtist;

    /**
     * 正方形艺术家图片
     */
    public Bitmap squareArtist;
}
