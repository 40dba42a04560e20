/*
 * ImageView that loads images asynchronously through the Universal Image Loader singleton, which
 * must be initialized before displayImage is called. Each instance builds two option sets in its
 * constructor, plain and circular. Both cache in memory and on disk, scale exactly to the view and
 * decode to RGB_565. Callers pass one of them, or the static skin options, to displayImage. The
 * static URL helpers prefix a path with the loader's file or assets scheme, so the loader reads
 * from the matching source.
 */
package com.cytevia.greenmusic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 异步加载图片的ImageView
 */
public class AsyncImageView extends AppCompatImageView {
    public DisplayImageOptions options;
    public DisplayImageOptions circleOptions;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        circleOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(1000)).build();
    }

    public void displayImage(String uri, DisplayImageOptions options, ImageLoadingListener
            imageLoadingListener) {
        ImageLoader.getInstance().displayImage(uri, this, options, imageLoadingListener);
    }

    /**
     * ARGB_8888 keeps alpha and full color depth, at twice the memory per pixel of RGB_565.
     */
    public static DisplayImageOptions getSkinOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    public static String getFileUrl(String url) {
        return ImageDownloader.Scheme.FILE.wrap(url);
    }

    public static String getAssetsUrl(String url) {
        return ImageDownloader.Scheme.ASSETS.wrap(url);
    }

}
