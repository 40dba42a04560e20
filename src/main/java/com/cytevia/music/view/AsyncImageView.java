/*
 * Supplies Universal Image Loader display options for skin images through the static
 * getSkinOptions, and otherwise serves as an AppCompat image view in layouts. The constructor
 * passes a zero default style attribute to the superclass and prepares local decode options in
 * RGB_565.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class AsyncImageView extends AppCompatImageView {
    /**
     * Always 0, assigned once in the static initializer.
     */
    public static final int defaultIndex;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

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
     * Builds new DisplayImageOptions from a fresh builder on every call. ARGB_8888 keeps the alpha channel that
     * RGB_565 drops.
     */
    public static DisplayImageOptions getSkinOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // EXACTLY asks the loader to scale the decoded image to the target size rather than
        // stopping at a power-of-two subsample.
        builder.imageScaleType(ImageScaleType.EXACTLY);
        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        if (bitmapConfig == null) {
            throw new IllegalArgumentException("bitmapConfig can't be null");
        } else {
            builder.bitmapConfig(bitmapConfig);
            return builder.build();
        }
    }

    static {
        defaultIndex = 0;
    }
}
