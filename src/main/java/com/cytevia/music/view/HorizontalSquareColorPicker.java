/*
 * Shows a horizontal strip filled with an evenly spaced gradient through the nine ARGB stops in
 * colors, and reports the color under the finger to a ColorChangedListener. onSizeChanged must run
 * before drawing, since it sizes bounds and installs the shader that onDraw paints with.
 * onTouchEvent works out the picked color itself, by the same linear interpolation the gradient
 * uses, rather than reading pixels.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lyric.view.ColorChangedListener;

public class HorizontalSquareColorPicker extends View {

    public final int[] colors = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00,
            0xFFFF0000, 0xFFFFFFFF, 0xFF000000};
    public final Paint paint = new Paint();
    public final RectF bounds = new RectF();
    public ColorChangedListener colorListener;

    public HorizontalSquareColorPicker(Context context, AttributeSet attr) {
        super(context, attr, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawRect(bounds, this.paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        bounds.set(0, 0, w, h);
        // The gradient uses pixel coordinates, so it is rebuilt for each new size. A null
        // positions array spaces the stops evenly, and CLAMP repeats the end colors past either
        // edge.
        Shader shader = new LinearGradient(0, h / 2, w, h / 2,
                colors, null, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // x as a fraction of the width; a touch past the right edge gives p above 1 and
                // picks the last stop.
                float p = event.getX() / getWidth();
                // A negative x clamps to the first stop, as the gradient does at the left edge.
                if (p < 0) {
                    p = 0;
                }
                int c;
                if (colorListener != null) {
                    final int length = colors.length;
                    if (p <= 0) {
                        c = colors[0];
                    } else if (p >= 1) {
                        c = colors[length - 1];
                    } else {
                        // interpolate between the two neighbouring gradient colors
                        p *= length - 1;
                        int i = (int) p;
                        p -= i;
                        int c0 = colors[i];
                        int c1 = colors[i + 1];
                        int a = Color.alpha(c0);
                        int r = Color.red(c0);
                        int g = Color.green(c0);
                        int b = Color.blue(c0);
                        a += Math.round(p * (Color.alpha(c1) - a));
                        r += Math.round(p * (Color.red(c1) - r));
                        g += Math.round(p * (Color.green(c1) - g));
                        b += Math.round(p * (Color.blue(c1) - b));
                        c = Color.argb(a, r, g, b);
                    }
                    colorListener.onColorChanged(c);
                }
                // The gesture is consumed even without a listener, so later MOVE events keep
                // arriving.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setOnColorChangedListener(ColorChangedListener listener) {
        this.colorListener = listener;
    }
}
