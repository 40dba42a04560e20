/*
 * Process-wide setup. It applies Material dynamic colors to activities where the device supports
 * them, and configures the Universal Image Loader singleton with 3 threads, a 2,097,152-byte (2 ×
 * 1024 × 1024) LRU memory cache and logging turned off. It also installs CrashLogger as the
 * default handler for uncaught exceptions, all before any activity starts.
 */
package com.cytevia.music;

import android.app.Application;

import androidx.multidex.MultiDexApplication;

import com.google.android.material.color.DynamicColors;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import app.playback.CrashLogger;

public class MusicApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        DynamicColors.applyToActivitiesIfAvailable(this);
        initImageLoader(this);
        // 全局捕获异常
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(this));
    }

    /**
     * 配置图片加载器,关闭日志
     */
    public void initImageLoader(Application _Application) {
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(_Application)
                        .threadPoolSize(3)
                        .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                        .build();
        // The loader must be initialised before any screen uses ImageLoader.getInstance(), and
        // Application.onCreate guarantees that.
        ImageLoader.getInstance().init(config);
        L.writeLogs(false);
    }
}
