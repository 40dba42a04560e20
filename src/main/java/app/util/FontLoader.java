/*
 * Loads typefaces for font requests, with a static LRU cache created with size 16 and keyed by the
 * caller's string. fetchTypeface returns a cached typeface when it has one. Otherwise it asks
 * FontProvider.fetchFonts for the fonts, reduces the provider status and each font's result code
 * to one status, and builds a Typeface through TypefaceHelper.impl only when that status is 0. The
 * static lock and pendingRequests map are shared with FontLoadCallback, which uses them to pass
 * one result to every listener waiting on a key. The executor has at most one worker thread and an
 * unbounded queue.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import collection.ArrayMap;
import collection.LruCache;
import typeface.TypefaceHelper;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class FontLoader {
    public static final ArrayMap pendingRequests;
    public static final Object lock;
    public static final LruCache typefaceCache = new LruCache(16);
    /**
     * Core size 0 and maximum 1, so at most one task runs at a time and the rest wait in the
     * deque; an idle worker ends after 10000 ms.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 10000, TimeUnit.MILLISECONDS,
            new LinkedBlockingDeque(), new SongFileUtils());

    static {
        executor.allowCoreThreadTimeOut(true);
        lock = new Object();
        pendingRequests = new ArrayMap();
    }

    /**
     * Returns either a typeface or a status code: -1 when the provider package is not found, -2 or
     * -3 for provider or font failures, a positive font code, or 1 when the provider returned no
     * fonts.
     */
    public static TypefaceResult fetchTypeface(String lruKey, Context applicationContext, FontRequest params, int index) {
        LruCache lruCache;
        lruCache = typefaceCache;
        Typeface cachedTypeface = (Typeface) lruCache.get(lruKey);
        if (cachedTypeface != null) {
            return new TypefaceResult(cachedTypeface);
        }
        MusicLibrary fontProviderResult;
        try {
            fontProviderResult = FontProvider.fetchFonts(applicationContext, params);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing provider package is reported as -1, and no further work is done.
            return new TypefaceResult(-1);
        }
        // Collapse the provider result into one status; 0 means the fonts can be loaded
        int statusCode = 1;
        DeleteCallback[] fcArr = (DeleteCallback[]) fontProviderResult.target;
        int resultCode = fontProviderResult.count;

        // Worked cases: provider code 0 with font codes [0, 0] gives 0; [0, 3] gives 3; [0, -5]
        // gives -3; a null or empty font array keeps 1; provider code 1 gives -2; any other
        // provider code gives -3.
        if (resultCode == 0) {
            if (fcArr != null && fcArr.length != 0) {
                statusCode = 0;
                for (DeleteCallback fontRequestResult : fcArr) {
                    int e = fontRequestResult.resultCode;
                    if (e == 0) {
                        continue;
                    }
                    // The first nonzero font code decides the status: any negative code collapses
                    // to -3, while a positive code is passed on unchanged.
                    if (e < 0) {
                        statusCode = -3;
                    }
                    else {
                        statusCode = e;
                    }
                    break;
                }
            }

        }
        else if (resultCode == 1) {
            statusCode = -2;
        }
        else {
            statusCode = -3;
        }
        if (statusCode != 0) {
            return new TypefaceResult(statusCode);
        }

        Typeface fontCallbackResult = TypefaceHelper.impl.createFromFonts(applicationContext, fcArr, index);
        if (fontCallbackResult != null) {
            // Only a successful build is cached, so a failed key is fetched again on its next
            // call.
            lruCache.put(lruKey, fontCallbackResult);
            return new TypefaceResult(fontCallbackResult);
        } else {
            return new TypefaceResult(-3);
        }
    }
}
