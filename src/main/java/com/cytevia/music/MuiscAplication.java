/*
 * Application subclass whose onCreate runs AppInitializer.init() and then initImageLoader, which
 * builds an h configuration from a j builder seeded with the application context and passes it to
 * g_2.a().
 */
package com.cytevia.music;

import android.app.Application;

import com.a.a.a.a.b.c;
import com.a.a.a.b.a.b;
import com.a.a.b.g_2;
import com.a.a.b.h;
import com.a.a.b.j;
import com.a.a.c.e;
import com.cytevia.music.util.AppInitializer;

public class MuiscAplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppInitializer.init();
		initImageLoader();
	}

	public void initImageLoader() {
		h config = new j(getApplicationContext()).a(Thread.NORM_PRIORITY - 2).a(new c())
				.a(new b(3 * 1024 * 1024)).a();
		g_2.a().a(config);
		e.b(false);
	}
}
