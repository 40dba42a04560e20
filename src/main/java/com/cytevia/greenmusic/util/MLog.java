package com.cytevia.greenmusic.util;

import android.util.Log;

/**
 * The app's log: writes each message to logcat under one tag.
 */
public abstract class MLog {
    public static final String TAG = "GreenMusic";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
