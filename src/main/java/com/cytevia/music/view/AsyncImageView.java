package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import b1.b_2;
import b1.c;

public class AsyncImageView extends AppCompatImageView {
    public static final int defaultIndex;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // RGB_565 keeps no alpha channel and stores two bytes per pixel, half of ARGB_8888.
        BitmapFactory.Options defaultOptions = new BitmapFactory.Options();
        Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
        if (bitmapConfig == null) {
            throw new IllegalArgumentException("bitmapConfig can't be null");
        } else {
            defaultOptions.inPreferredConfig = bitmapConfig;
            new BitmapFactory.Options().inPreferredConfig = bitmapConfig;
        }
    }

    /**
     * Builds a new c from a fresh b_2 on every call. ARGB_8888 keeps the alpha channel that
     * RGB_565 drops.
     */
    public static c getSkinOptions() {
        b_2 builder = new b_2();
        builder.a = true;
        builder.b = true;
        builder.c = 5;
        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        if (bitmapConfig == null) {
            throw new IllegalArgumentException("bitmapConfig can't be null");
        } else {
            builder.d.inPreferredConfig = bitmapConfig;
            return new c(builder);
        }
    }

    static {
        defaultIndex = 0;
    }
}
