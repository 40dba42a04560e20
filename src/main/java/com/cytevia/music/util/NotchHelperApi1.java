/*
 * Writes a cutout layout mode into window layout params; the field exists only from API 28, so
 * callers gate the call and must still apply the params.
 */
package com.cytevia.music.util;

import android.os.Build;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

public abstract class NotchHelperApi1 {

    @RequiresApi(api = Build.VERSION_CODES.P)
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int layoutInDisplayCutoutMode) {
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

}
