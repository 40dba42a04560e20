/*
 * Shows images loaded asynchronously through Universal Image Loader and prepares that library's
 * display options and URI strings. Each constructor calls initOptions, which builds two option
 * sets held per view. These sets share the same caching, scaling and pixel format and differ only
 * in a fade-in displayer. Static helpers supply a separate option set for skin images and turn
 * file paths or asset paths into the URI strings the loader reads.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * 显示异步加载图片
 */
public class AsynImageView extends AppCompatImageView {
	private DisplayImageOptions plainOptions;
	private DisplayImageOptions fadeOptions;

	public AsynImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initOptions();
	}

	public AsynImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOptions();
	}

	public AsynImageView(Context context) {
		super(context);
		initOptions();
	}

	/**
	 * Both sets cache in memory and on disk, scale exactly to the target size and decode as
	 * RGB_565, which uses 2 bytes per pixel and has no alpha channel.
	 */
	private void initOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		plainOptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();

		//fade
		DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
		builder2.cacheInMemory(true);
		builder2.cacheOnDisk(true);
		builder2.imageScaleType(ImageScaleType.EXACTLY);
		DisplayImageOptions.Builder fadeBuilder = builder2.bitmapConfig(Bitmap.Config.RGB_565);
		// Built like plainOptions; the only difference between the two sets is the fade-in
		// displayer set here.
		fadeBuilder.displayer(new FadeInBitmapDisplayer(300));
		fadeOptions = fadeBuilder.build();
	}

	/**
	 * Caching and scaling match the view's own sets, but ARGB_8888 keeps the alpha channel at 4
	 * bytes per pixel. A new options object is built on each call.
	 */
	public static DisplayImageOptions getSkinOptions() {
		DisplayImageOptions.Builder builder2 = new DisplayImageOptions.Builder();
		builder2.cacheInMemory(true);
		builder2.cacheOnDisk(true);
		builder2.imageScaleType(ImageScaleType.EXACTLY);
		return builder2.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	public static String toFileUri(String path) {
		return ImageDownloader.Scheme.FILE.wrap(path);
	}

	public static String toAssetsUri(String path) {
		return ImageDownloader.Scheme.ASSETS.wrap(path);
	}
}
