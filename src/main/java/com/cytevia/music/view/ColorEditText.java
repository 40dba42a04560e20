/*
 * An edit text whose cursor, selection handles, highlight and background are tinted with the theme
 * color. Each setBackground call posts a TaskRunnable with code 27. The static applyTheme does the
 * tinting and reaches into private TextView and Editor fields by reflection to replace the cursor
 * drawable.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

import app.compat.TaskRunnable;

import app.ui2.AppUtils;
import app.ui2.ThemeTint;

public class ColorEditText extends AppCompatEditText {
    public ColorEditText(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        // Posting defers the runnable until after this call has returned and the new background is
        // in place.
        post(new TaskRunnable(27, this));
    }

    public static void applyTheme(ColorEditText colorEditText) {
        int themeColor = ThemeTint.cachedColor;

        // Private fields are looked up by name; if any is missing or inaccessible, the exception
        // is swallowed and only the cursor step is skipped, while the handle, highlight and
        // background steps below still run.
        try {
            Field cursorResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorResField.setAccessible(true);
            final int cursorResId = cursorResField.getInt(colorEditText);
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(colorEditText);
            Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorDrawableField.setAccessible(true);
            Context context = colorEditText.getContext();

            // A resource id of 0 or less means there is no cursor resource to tint, so the
            // editor's drawable is left alone.
            if (cursorResId > 0) {
                Drawable cursorDrawable = ContextCompat.getDrawable(context, cursorResId);
                if (cursorDrawable != null) {
                    Drawable tintedDrawable = ThemeTint.tintDrawable(context, cursorDrawable);
                    // The editor field holds an array, and both slots get the same tinted
                    // drawable.
                    Drawable[] drawables = new Drawable[]{tintedDrawable, tintedDrawable};
                    cursorDrawableField.set(editor, drawables);
                }
            }
        } catch (Throwable t) {
            // ignore errors
        }

        // On MIUI the highlight color and the three selection handles are left untouched.
        if (!AppUtils.isMIUI()) {
            colorEditText.setHighlightColor(ThemeTint.themeColor(colorEditText.getContext()));
            ThemeTint.tintTextCursor(colorEditText, "mSelectHandleLeft", "mTextSelectHandleLeftRes");
            ThemeTint.tintTextCursor(colorEditText, "mSelectHandleRight", "mTextSelectHandleRightRes");
            ThemeTint.tintTextCursor(colorEditText, "mSelectHandleCenter", "mTextSelectHandleRes");
        }

        Drawable background = colorEditText.getBackground();
        Drawable tinted = ThemeTint.tintDrawable(colorEditText.getContext(), background);
        // Goes through setBackgroundDrawable rather than this class's setBackground override, so
        // applying the tint does not post another runnable from here.
        colorEditText.setBackgroundDrawable(tinted);
    }
}
