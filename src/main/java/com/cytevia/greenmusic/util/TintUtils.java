/*
 * Tints widgets, dialog buttons and drawables with the app's theme color, which getThemeColor
 * loads once from SettingPreferences and caches in a static field until resetColor clears it. The
 * direct helpers use public APIs: DrawableCompat tints, color filters and ColorStateList button
 * tints. The cursor, selection-handle and fast-scroll helpers reach private framework fields by
 * reflection and pick field names by API level. Their failures are caught and swallowed, and the
 * fast-scroll helpers report them by returning false. vectorToBitmap turns any drawable resource
 * into a bitmap.
 */
package com.cytevia.greenmusic.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;

import java.lang.reflect.Field;

/**
 * 工具类，主要处理部分控件的着色问题
 */
public abstract class TintUtils {

  /**
   * Cached theme color, where 0 marks it as not yet loaded, so a stored color of exactly 0 is
   * reread from preferences on every getThemeColor call.
   */
  public static int themeColor;

  /**
   * Reset to 0 together with themeColor by resetColor.
   */
  public static int statusBarColor;

  /**
   * Black at alpha 50 of 255, roughly 20 percent opacity.
   */
  public static final int FOREGROUND_COLOR = Color.argb(50, 0, 0, 0);

  public static void tintDrawable(ImageView imageView, @ColorInt int color) {
    if (imageView != null && imageView.getContext() != null) {
      Drawable drawable = DrawableCompat.wrap(imageView.getDrawable());
      DrawableCompat.setTint(drawable, color);
      // Clearing first matters because ImageView ignores setImageDrawable with the drawable it
      // already holds, and wrap can return that same instance, so the tint would otherwise not be
      // redrawn.
      imageView.setImageDrawable(null);
      imageView.setImageDrawable(drawable);
    }
  }

  public static Drawable getTintDrawable(Context context, Drawable drawable) {
    drawable = DrawableCompat.wrap(drawable);
    DrawableCompat.setTint(drawable, getThemeColor(context));
    return drawable;
  }

  public static void tintSwitch(final SwitchCompat switchCompat) {
    if (Build.VERSION.SDK_INT >= 16) {
      int themeColor = getThemeColor(switchCompat.getContext());
      boolean isChecked = switchCompat.isChecked();

      if (switchCompat.getThumbDrawable() != null) {
        // MULTIPLY with white leaves the thumb's colors unchanged; the color is chosen from
        // isChecked at this moment, so the method must run again after each toggle.
        switchCompat.getThumbDrawable().setColorFilter(isChecked ? themeColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
      }
      if (switchCompat.getTrackDrawable() != null) {
        switchCompat.getTrackDrawable().setColorFilter(isChecked ? themeColor : Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
      }
    }
  }

  public static void tintCheckBox(Context context, CheckBox checkBox) {
    // ColorStateList uses the first matching state set, and the empty set matches every state, so
    // it must stay last or the checked color would never apply.
    int[][] states = new int[][]{
        new int[]{android.R.attr.state_checked},
        new int[]{},
    };

    int[] colors = new int[]{
        getThemeColor(context),
        Color.WHITE,
    };

    CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(states, colors));
  }

  /**
   * Same as tintCheckBox, except that unchecked boxes are dark gray instead of white.
   */
  public static void tintCheckBox2(Context context, CheckBox checkBox) {
    int[][] states = new int[][]{
        new int[]{android.R.attr.state_checked},
        new int[]{}
    };
    int[] colors = new int[]{
        getThemeColor(context),
        Color.DKGRAY
    };

    CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(states, colors));
  }

  public static void tintAlertDialogBtnTextColor(AlertDialog dialog) {
    // getButton returns null until the dialog has been created, e.g. by show(), so this must run
    // afterwards or setTextColor throws.
    TextView negativeBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    TextView positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    TextView neutralBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

    int themeColor = getThemeColor(dialog.getContext());

    negativeBtn.setTextColor(themeColor);
    positiveBtn.setTextColor(themeColor);
    neutralBtn.setTextColor(themeColor);
  }

  public static void tintCursorDrawable(TextView textView) {
    try {
      Field textCursorDrawableField = TextView.class.getDeclaredField("mCursorDrawableRes");
      textCursorDrawableField.setAccessible(true);
      int res = textCursorDrawableField.getInt(textView);

      Field editorField = TextView.class.getDeclaredField("mEditor");
      editorField.setAccessible(true);
      Object editor = editorField.get(textView);

      // This lookup runs before the res check, so if the field is missing the method aborts even
      // when there is no cursor resource to tint.
      Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
      cursorDrawableField.setAccessible(true);

      if (res <= 0) {
        return;
      }
      Context context = textView.getContext();
      Drawable originDrawable = ContextCompat.getDrawable(context, res);
      if (originDrawable == null) {
        return;
      }
      Drawable drawable = getTintDrawable(context, originDrawable);
      // The Editor field holds a two-element array, and both slots get the same tinted drawable.
      cursorDrawableField.set(editor, new Drawable[]{drawable, drawable});
    } catch (Throwable ignore) {

    }
  }

  /**
   * handler names the Editor drawable field to overwrite and field names the TextView int field
   * that holds its resource id; if either name does not exist on the running platform, the catch
   * swallows the failure and nothing is replaced.
   */
  public static void tintSelectHandle(TextView textView, String handler, String field) {
    try {
      Field editorField = TextView.class.getDeclaredField("mEditor");
      editorField.setAccessible(true);
      Object editor = editorField.get(textView);

      Field driverField = editor.getClass().getDeclaredField(handler);
      driverField.setAccessible(true);

      Field textSelectHandleField = TextView.class.getDeclaredField(field);
      textSelectHandleField.setAccessible(true);
      int res = textSelectHandleField.getInt(textView);

      // A resource id of 0 or less means no handle drawable is set, so nothing is replaced.
      if (res <= 0) {
        return;
      }
      Context context = textView.getContext();
      Drawable originDrawable = ContextCompat.getDrawable(context, res);
      if (originDrawable == null) {
        return;
      }
      Drawable drawable = getTintDrawable(context, originDrawable);
      driverField.set(editor, drawable);
    } catch (Throwable ignore) {

    }
  }

  public static void tintFastScroll(Context context, AbsListView listView) {
    // Both boolean results are ignored, and either part can succeed without the other.
    tintFastScrollThumb(context, listView);
    tintFastScrollPreviewBackground(context, listView);
  }

  /**
   * 着色 fast scroll 拖动块
   *
   * @return 是否着色成功
   */
  public static boolean tintFastScrollThumb(Context context, AbsListView listView) {
    // From Android P on it returns false without touching the list.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return false;
    }
    try {
      context = context.getApplicationContext();

      Field field;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        field = AbsListView.class.getDeclaredField("mFastScroll");
      } else {
        field = AbsListView.class.getDeclaredField("mFastScroller");
      }
      field.setAccessible(true);

      // A null result makes the instance-field read below throw NullPointerException, which the
      // catch turns into false.
      Object fastScroll = field.get(listView);
      // From KitKat on, the thumb is held in an ImageView. Earlier versions keep a bare drawable in
      // mThumbDrawable.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        Field thumbField = field.getType().getDeclaredField("mThumbImage");
        thumbField.setAccessible(true);

        ImageView thumbImage = (ImageView) thumbField.get(fastScroll);
        thumbImage.setImageDrawable(getTintDrawable(context, thumbImage.getDrawable()));
      } else {
        Field thumbField = field.getType().getDeclaredField("mThumbDrawable");
        thumbField.setAccessible(true);
        thumbField.set(fastScroll, getTintDrawable(context, (Drawable) thumbField.get(fastScroll)));
      }
      return true;
    } catch (Exception ignore) {
      return false;
    }
  }

  public static boolean tintFastScrollPreviewBackground(Context context, AbsListView listView) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return false;
    }
    try {
      context = context.getApplicationContext();
      Field field;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        field = AbsListView.class.getDeclaredField("mFastScroll");
      } else {
        field = AbsListView.class.getDeclaredField("mFastScroller");
      }
      field.setAccessible(true);

      Object fastScroll = field.get(listView);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        Field previewField = field.getType().getDeclaredField("mPreviewImage");
        previewField.setAccessible(true);

        View view = (View) previewField.get(fastScroll);
        view.setBackground(getTintDrawable(context, view.getBackground()));
      } else {
        Field previewField = field.getType().getDeclaredField("mOverlayDrawable");
        previewField.setAccessible(true);
        previewField.set(fastScroll, getTintDrawable(context, (Drawable) previewField.get(fastScroll)));
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public static void tintView(View view, int color) {
    if (view != null) {
      // Replaces any background drawable with a solid color; a null view is ignored.
      view.setBackgroundColor(color);
    }
  }

  public static Bitmap vectorToBitmap(Context context, @DrawableRes int vectorId) {
    Drawable drawable = AppCompatResources.getDrawable(context, vectorId);
    // A BitmapDrawable's own bitmap is returned directly instead of being drawn into a new one.
    if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }
    // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, are drawn into a
    // 1 by 1 bitmap.
    int imageWidth = drawable.getIntrinsicWidth();
    if (imageWidth <= 0) {
      imageWidth = 1;
    }

    int imageHeight = drawable.getIntrinsicHeight();
    if (imageHeight <= 0) {
      imageHeight = 1;
    }

    Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
  }

  public static void resetColor() {
    // After a new theme color is saved, calling this makes the next getThemeColor reread
    // preferences.
    themeColor = 0;
    statusBarColor = 0;
  }

  public static int getThemeColor(Context context) {
    // Loads on first use; later calls return the cached value even after the stored preference
    // changes, until resetColor runs.
    if (themeColor == 0) {
      themeColor = SettingPreferences.getThemeColor(context);
    }
    return themeColor;
  }
}
