/*
 * Applies the app's theme color to drawables, dialog buttons, switches and a text cursor, tints
 * images white, and renders drawable resources to bitmaps. The theme color is read once through
 * AppUtils and cached in cachedColor, which all the theme-colored helpers share.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.lang.reflect.Field;

import app.alert.AppDialog;

public abstract class ThemeTint {
    public static int cachedColor;

    static {
        Color.argb(50, 0, 0, 0);
    }

    public static int themeColor(Context context) {
        // Zero also marks "not loaded yet", so a theme color of fully transparent black would be
        // fetched again on every call.
        if (cachedColor == 0) {
            cachedColor = AppUtils.getThemeColor(context);
        }
        return cachedColor;
    }

    public static Drawable tintDrawable(Context context, Drawable original) {
        Drawable unwrapped = DrawableCompat.wrap(original);
        DrawableCompat.setTint(unwrapped, themeColor(context));
        return unwrapped;
    }

    public static void tintDialogButtons(AppDialog dialog) {
        // -2, -1 and -3 match DialogInterface's negative, positive and neutral button constants;
        // all three buttons get the same color.
        TextView negativeButton = dialog.getButton(-2);
        TextView positiveButton = dialog.getButton(-1);
        TextView neutralButton = dialog.getButton(-3);
        int color = themeColor(dialog.getContext());
        negativeButton.setTextColor(color);
        positiveButton.setTextColor(color);
        neutralButton.setTextColor(color);
    }

    public static void tintImage(ImageView imageView) {
        if (imageView == null || imageView.getContext() == null) return;
        Drawable drawable = DrawableCompat.wrap(imageView.getDrawable());
        DrawableCompat.setTint(drawable, Color.WHITE);
        // Clearing the drawable first makes the ImageView take the tinted one even when wrap
        // returns the same instance.
        imageView.setImageDrawable(null);
        imageView.setImageDrawable(drawable);
    }

    // Replaces a drawable of the TextView's editor, read via reflection, with a tinted copy
    public static void tintTextCursor(TextView textView, String field, String resField) {
        // field names a drawable field inside TextView's private mEditor object, and resField
        // names an int field on TextView holding a drawable resource id. Any failure, such as a
        // field missing on the running platform, is swallowed and the cursor is left unchanged.
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(textView);
            Field cursorField = editor.getClass().getDeclaredField(field);
            cursorField.setAccessible(true);
            Field resIdField = TextView.class.getDeclaredField(resField);
            resIdField.setAccessible(true);
            int resId = resIdField.getInt(textView);
            // A resource id of 0 means no drawable is set, so nothing is replaced.
            if (resId > 0) {
                Context context = textView.getContext();
                Drawable drawable = ContextCompat.getDrawable(context, resId);
                if (drawable != null) {
                    drawable = tintDrawable(context, drawable);
                    cursorField.set(editor, drawable);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static void tintSwitch(SwitchCompat sw) {
        if (Build.VERSION.SDK_INT < 16) return;
        int color = themeColor(sw.getContext());
        // Checked parts take the theme color, while unchecked thumbs get white and unchecked
        // tracks dark gray, multiplied over the existing colors. The filter reflects the state at
        // call time only.
        boolean checked = sw.isChecked();
        if (sw.getThumbDrawable() != null) {
            sw.getThumbDrawable().setColorFilter(checked ? color : Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
        if (sw.getTrackDrawable() != null) {
            sw.getTrackDrawable().setColorFilter(checked ? color : Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }
    }

    public static void setViewBackground(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static Bitmap drawableToBitmap(Context context, int resId) {
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Non-bitmap drawables such as vectors are drawn into a new ARGB_8888 bitmap at their
        // intrinsic size. A size of -1, reported by drawables that have none, becomes 1 so
        // createBitmap gets valid dimensions.
        int width = drawable.getIntrinsicWidth();
        if (width <= 0) {
            width = 1;
        }
        int height = drawable.getIntrinsicHeight();
        if (height <= 0) {
            height = 1;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
