/*
 * Holds two bitmaps of one artist, a square image and a circle image.
 */
package com.cytevia.music.model;

import android.graphics.Bitmap;

/**
 * 艺术家不同样式的图片
 */
public class ArtistBitmap {
    public Bitmap squareArtist; // 方形大图
    public Bitmap circleArtist;
}
