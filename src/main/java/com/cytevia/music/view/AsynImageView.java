package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.p;
import android.util.AttributeSet;

import com.b.a.b.c.b;
import com.b.a.b.c_2;

/**
 * 显示异步加载图片
 */
public class AsynImageView extends p {
	private c_2 plainOptions;
	private c_2 fadeOptions;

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
	 * Every constructor calls this, so both option sets exist however the view is created or
	 * inflated.
	 */
	private void initOptions() {
		c_2.a_2 builder = new c_2.a_2();
		builder.h = true;
		builder.i = true;
		builder.j = com.b.a.b.a.d.e;
		// RGB_565 drops the alpha channel and uses 2 bytes per pixel instead of 4.
		plainOptions = builder.a(Bitmap.Config.RGB_565).a();

		//fade
		c_2.a_2 builder2 = new c_2.a_2();
		builder2.h = true;
		builder2.i = true;
		builder2.j = com.b.a.b.a.d.e;
		c_2.a_2 fadeBuilder = builder2.a(Bitmap.Config.RGB_565);
		// Built like plainOptions; the only difference between the two sets is q, set here to a
		// new b.
		fadeBuilder.q = new b();
		fadeOptions = fadeBuilder.a();
	}

	/**
	 * Returns a new set on every call. Unlike the view's own sets it decodes as ARGB_8888, keeping
	 * alpha.
	 */
	public static c_2 getSkinOptions() {
		c_2.a_2 builder2 = new c_2.a_2();
		builder2.h = true;
		builder2.i = true;
		builder2.j = com.b.a.b.a.d.e;
		return builder2.a(Bitmap.Config.ARGB_8888).a();
	}

	public static String toFileUri(String path) {
		return com.b.a.b.d.b.a_2.FILE.b(path);
	}

	public static String toAssetsUri(String path) {
		return com.b.a.b.d.b.a_2.ASSETS.b(path);
	}
}
