/*
 * A hue-saturation wheel with a brightness bar under it, holding the picked color in the hsv
 * array. onMeasure makes the view four-fifths as wide as it is tall, onSizeChanged renders the
 * wheel once into wheelBitmap and lays out the bar, and onDraw paints the bitmap, a ring at the
 * current hue and saturation, and the bar with its marker. Touches on the wheel set hue and
 * saturation, touches on the bar set brightness, and with a listener set each change is written
 * straight into its ColorActivity. The hsv array is kept across recreation in a Bundle.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cytevia.music.activity.ColorActivity;

import callback.OnColorChangedListener;

import app.listener.ColorMenuListener;

public class ColorPicker extends View {

    public OnColorChangedListener listener;

    /**
     * Hue in degrees and saturation and value in 0..1; the starting value is white.
     */
    public float[] hsv = {0, 0, 1};

    public int radius;
    public int margin;
    public int barHeight;

    public Bitmap wheelBitmap;

    public final RectF barRect;
    public final RectF thumbRect;

    public final Paint wheelPaint = new Paint();
    public final Paint barPaint;
    public final Paint circlePaint;
    public final Paint linePaint;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);

        barPaint = new Paint();

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2f);
        circlePaint.setARGB(0x80, 0, 0, 0);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4f);

        barRect = new RectF();
        thumbRect = new RectF();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle made by onSaveInstanceState carries the color under "color"; any other
        // state goes to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle savedState = (Bundle) state;
            hsv = savedState.getFloatArray("color");
            super.onRestoreInstanceState(savedState.getParcelable("super"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putFloatArray("color", hsv);
        state.putParcelable("super", super.onSaveInstanceState());
        return state;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Integer division truncates first: for w = 400, margin is 8, bar height 60, bar from y =
        // h - 60 to h, radius 192 and the wheel bitmap 384 by 384.
        margin = (w / 100) * 2;
        barHeight = (w / 100) * 15;

        barRect.set(margin, h - barHeight, w - margin, h);

        radius = (w >> 1) - margin;

        int rw = radius << 1;
        int rh = radius << 1;
        Bitmap bitmap = Bitmap.createBitmap(rw, rh, Bitmap.Config.ARGB_4444);

        // Twelve hue stops 30 degrees apart start at 180, and the thirteenth repeats the first so
        // the sweep closes without a seam. The sweep starts on the positive x axis, so hue 180
        // sits at the right, matching the atan2 + 180 mapping in onTouchEvent.
        int[] colors = new int[13];
        float[] hsv = {0f, 1f, 1f};
        for (int i = 0; i < colors.length; i++) {
            hsv[0] = (i * 30 + 180) % 360;
            colors[i] = Color.HSVToColor(hsv);
        }
        colors[12] = colors[0];

        Shader sweepGradient = new SweepGradient(rw >> 1, rh >> 1, colors, null);
        // White at the center fading to transparent at the rim, drawn over the sweep, gives zero
        // saturation at the center and full saturation at the edge.
        Shader radialGradient = new RadialGradient(rw >> 1, rh >> 1, radius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader shader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
        wheelPaint.setShader(shader);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(rw >> 1, rh >> 1, radius, wheelPaint);
        wheelBitmap = bitmap;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int min = Math.min(width, height);

        // Width is 80% of the smaller spec size and height the full smaller size, leaving room
        // under the wheel for the bar; specs of 500 by 800 give 400 by 500.
        width = min - (20 * min) / 100;
        height = min;

        setMeasuredDimension(width, height);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Depends on onSizeChanged having built wheelBitmap before the first draw.
        canvas.drawBitmap(wheelBitmap, margin, margin, null);

        int center = radius + margin;
        // Negating cos and sin undoes the 180-degree shift applied in onTouchEvent: hue 180 at
        // saturation 1 puts the ring radius pixels right of the center.
        double angle = (float) Math.toRadians(hsv[0]);

        // The ring is 7.5% of the radius wide; for radius 192 that is 14.4 pixels, shifted back by
        // 7.2 so it is centered on the point.
        float circleWidth = radius * 0.075f;
        float offset = circleWidth / 2;

        // the thumb is snapped to whole pixels
        float thumbX = (int) ((int) (-Math.cos(angle) * hsv[1] * radius) + center - offset);
        float thumbY = (int) ((int) (-Math.sin(angle) * hsv[1] * radius) + center - offset);

        thumbRect.set(thumbX, thumbY, thumbX + circleWidth, circleWidth + thumbY);

        canvas.drawOval(thumbRect, circlePaint);

        // The gradient runs from black to the current hue and saturation at full brightness, so
        // the bar previews every brightness for the chosen hue.
        Shader shader = new LinearGradient(barRect.left, barRect.top, barRect.right, barRect.bottom, 0xFF000000,
                Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f}), Shader.TileMode.CLAMP);
        barPaint.setShader(shader);
        canvas.drawRect(barRect, barPaint);

        // The marker's gray is the inverse of the brightness so it contrasts with the bar: black
        // at brightness 1, white at 0.
        linePaint.setColor(Color.HSVToColor(new float[]{0f, 0f, 1f - hsv[2]}));
        // Brightness maps across the whole view width, and the marker is then clamped inside the
        // margins.
        float lineX = hsv[2] * getWidth();
        if (lineX < margin) {
            lineX = margin;
        } else if (lineX > getWidth() - margin) {
            lineX = getWidth() - margin;
        }
        canvas.drawLine(lineX, getHeight() - barHeight, lineX, getHeight(), linePaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int touchY = (int) event.getY();
                // Coordinates relative to the wheel center, which lies at half the width and at
                // radius + margin from the top.
                int x = ((int) event.getX()) - getWidth() / 2;
                int y = touchY - radius - margin;

                double d = Math.sqrt(x * x + y * y);

                // Points on or inside the radius set hue and saturation; points outside it but
                // within the bar's rows set brightness; other points change nothing but are still
                // consumed.
                if (d <= radius) {
                    // atan2 gives -180..180, so adding 180 yields 0..360; a touch straight to the
                    // right gives 0 + 180 = hue 180.
                    hsv[0] = (float) (Math.toDegrees(Math.atan2(y, x)) + 180f);
                    hsv[1] = Math.max(0f, Math.min(1f, (float) (d / radius)));

                    invalidate();

                    // Only a ColorMenuListener works here, since the cast fails for any other
                    // listener type; the activity's selected color, picked flag and preview are
                    // set directly.
                    if (listener != null) {
                        int color = getColor();
                        ColorMenuListener colorListener = (ColorMenuListener) listener;
                        int defaultIndex = ColorActivity.defaultIndex;
                        ColorActivity activity = colorListener.activity;
                        activity.selectedColor = color;
                        activity.colorPicked = true;
                        activity.colorPreview.setImageDrawable(new ColorDrawable(color));
                    }
                } else if (touchY >= getHeight() - barHeight) {
                    // Brightness is the touch x over the full width, clamped only at the lower
                    // end.
                    hsv[2] = Math.max(0f, event.getX() / getWidth());

                    invalidate();

                    if (listener != null) {
                        int color = getColor();
                        ColorMenuListener colorListener = (ColorMenuListener) listener;
                        int defaultIndex = ColorActivity.defaultIndex;
                        ColorActivity activity = colorListener.activity;
                        activity.selectedColor = color;
                        activity.colorPicked = true;
                        activity.colorPreview.setImageDrawable(new ColorDrawable(color));
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setColor(int color) {
        // Writes into the existing hsv array and redraws, without updating the listener's
        // activity.
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }
}
