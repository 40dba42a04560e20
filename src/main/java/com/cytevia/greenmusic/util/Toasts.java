/*
 * Shows long-duration toasts one at a time: each show call cancels the previous toast held in the
 * static field before making a new one on the application context, and hide cancels the current
 * one.
 */
package com.cytevia.greenmusic.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public abstract class Toasts {

  public static Toast toast;

  public static void show(Context context, String msg) {
    if (toast != null) {
      toast.cancel();
    }
    toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
    toast.show();
  }

  public static void show(Context context, @StringRes int msgRes) {
    if (toast != null) {
      toast.cancel();
    }
    toast = Toast.makeText(context.getApplicationContext(), msgRes, Toast.LENGTH_LONG);
    toast.show();
  }

  public static void hide() {
    if (toast != null) {
      toast.cancel();
    }
  }
}
