/*
 * Draws an HSV color picker made of a hue/saturation wheel above a horizontal brightness slider,
 * both sized from the view width. The current selection lives in the shared colorHSV array:
 * touches write it, onDraw reads it to place the wheel ring and the slider line, and getColor and
 * setColor convert it to and from an ARGB int. onSizeChanged must run before the first onDraw,
 * because it sets the padding, the slider rectangle and the wheel bitmap that drawing uses. Each
 * touch that changes the selection triggers a redraw and reports the new ARGB color to the
 * optional listener.
 */
package com.cytevia.greenmusic.view;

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
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {

    /**
     * Sizes are in hundredths of the view width, and onSizeChanged multiplies each one by
     * width/100 to get pixels.
     */
    public final int paramOuterPadding = 2;
    public final int paramInnerPadding = 5;
    public final int paramSliderWidth = 15;

    public int innerPadding;
    public int outerPadding;

    public Paint wheelPaint;
    public Bitmap wheelBitmap;
    public int wheelRadius;
    /**
     * Holds hue in degrees plus saturation and value in 0..1, starting as white; the same array is
     * saved with instance state and replaced on restore.
     */
    public float[] colorHSV = new float[]{0.0F, 0.0F, 1.0F};

    public int sliderHeight;
    public Paint sliderPaint;
    public RectF sliderRect;

    public Paint sliderPointerPaint;// 滑块指针画笔

    public RectF wheelPointerCoords;// 颜色盘指针坐标
    public Paint wheelPointerPaint;// 颜色盘指针画笔

    public OnColorChangedListener listener;

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void init() {
        wheelPaint = new Paint();
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);

        sliderPaint = new Paint();

        wheelPointerPaint = new Paint();
        wheelPointerPaint.setStyle(Paint.Style.STROKE);
        wheelPointerPaint.setStrokeWidth(2);
        wheelPointerPaint.setARGB(128, 0x00, 0x00, 0x00);

        sliderPointerPaint = new Paint();
        sliderPointerPaint.setStyle(Paint.Style.STROKE);
        sliderPointerPaint.setStrokeWidth(4);

        sliderRect = new RectF();
        wheelPointerCoords = new RectF();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度比高度少20%
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // For example, spec sizes 600x500 give size 500, so the view measures 400 wide by 500
        // high, leaving room under the wheel for the slider.
        int heightPadding = (size * 20) / 100;
        setMeasuredDimension(size - heightPadding, size);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Integer division, so a width of 480 gives factor 4, and any width under 100 gives 0,
        // which makes every padding and the slider height zero.
        int factor = w / 100;

        innerPadding = paramInnerPadding * factor;
        outerPadding = paramOuterPadding * factor;

        sliderHeight = paramSliderWidth * factor;

        // 滑动条的位置随View的尺寸改变而改变
        sliderRect.set(outerPadding, h - sliderHeight, w - outerPadding, h);

        // With w=480 and outerPadding 8, the radius is 232 and the wheel bitmap is 464x464, so the
        // wheel fills the width inside the outer padding.
        wheelRadius = (w >> 1) - outerPadding;
        wheelBitmap = createColorWheelBitmap(wheelRadius << 1, wheelRadius << 1);
    }

    @Override
    public void onDraw(Canvas canvas) {

        canvas.drawBitmap(wheelBitmap, outerPadding, outerPadding, null);

        int centerX = outerPadding + wheelRadius;
        int centerY = outerPadding + wheelRadius;

        // 绘制颜色选择盘选择器
        double angle = (float) Math.toRadians(colorHSV[0]);
        // Both terms are negated to undo the 180° added to the hue in onTouchEvent, so the ring
        // lands where the finger was; hue 180 with full saturation puts it at +wheelRadius on x.
        double x1 = -Math.cos(angle) * colorHSV[1] * wheelRadius;
        double y1 = -Math.sin(angle) * colorHSV[1] * wheelRadius;
        float selectRadius = wheelRadius * 0.075f;
        float pointerRadius = selectRadius / 2.0f;
        // Subtracting half the ring size centres the ring's bounding box on the selected point.
        float left = (int) ((int) x1 + centerX - pointerRadius);
        float top = (int) ((int) y1 + centerY - pointerRadius);
        wheelPointerCoords.set(left, top, left + selectRadius, top + selectRadius);
        canvas.drawOval(wheelPointerCoords, wheelPointerPaint);

        // 绘制滑块
        float sv[] = new float[]{colorHSV[0], colorHSV[1], 1.0F};
        // The gradient runs from black to the current hue and saturation at full brightness, so a
        // position along the slider matches the value stored in colorHSV[2].
        LinearGradient lg = new LinearGradient(sliderRect.left, sliderRect.top, sliderRect.right, sliderRect.bottom,
                            0xff000000, Color.HSVToColor(sv), Shader.TileMode.CLAMP);
        sliderPaint.setShader(lg);
        canvas.drawRect(sliderRect, sliderPaint);

        // 绘制滑块指示线，Paint的颜色为和其当前的颜色相反
        float hsv2[] = new float[]{0.0F, 0.0F, 1.0F - colorHSV[2]};
        sliderPointerPaint.setColor(Color.HSVToColor(hsv2));

        // The line's x is value times the full width, clamped into the outer padding so it stays
        // visible at 0 and 1.
        float positionX = colorHSV[2] * getWidth();

        if (positionX < outerPadding) {
            positionX = outerPadding;
        } else if (positionX > getWidth() - outerPadding) {
            positionX = getWidth() - outerPadding;
        }

        float startY = getHeight() - sliderHeight;
        float stopY = getHeight();

        canvas.drawLine(positionX, startY, positionX, stopY, sliderPointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // getWidth()/2 is the wheel centre, since outerPadding + wheelRadius equals half the
            // width up to integer rounding.
            int cx = x - getWidth() / 2;
            int cy = y - wheelRadius - outerPadding;

            double distanceToCenter = Math.sqrt((cx * cx) + (cy * cy));

            //判断是否是滑动颜色盘区域（是否落在颜色盘区域）
            if (distanceToCenter <= wheelRadius) {

                // atan2 gives -180..180, so adding 180 yields 0..360; a touch right of the centre
                // (cy=0, cx>0) gives hue 180, which matches where createColorWheelBitmap paints
                // hue 180.
                colorHSV[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180F);
                // Saturation is distance divided by radius, so 0 at the centre and 1 at the rim.
                colorHSV[1] = Math.max(0.0F, Math.min(1.0F, (float) (distanceToCenter / wheelRadius)));

                invalidate();

                if (listener != null) {
                    listener.onColorChanged(Color.HSVToColor(colorHSV));
                }

            //其次判断条件高于滑块的Y坐标值，即手指落在滑块上，这样判定是因为避免手指划到View外面时，也会被认为在滑块上造成错误的改变
            } else if (y >= getHeight() - sliderHeight) {
                // Value is the fraction of the width touched; negative x is clamped to 0.
                colorHSV[2] = Math.max(0.0F, event.getX() / getWidth());

                invalidate();

                if (listener != null) {
                    listener.onColorChanged(Color.HSVToColor(colorHSV));
                }
            }

            // Returning true for down and move keeps later moves of the same gesture coming to
            // this view.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * 生成颜色盘的Bitmap
     */
    public final Bitmap createColorWheelBitmap(int width, int height) {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        // The loop builds thirteen stops 30° apart starting at hue 180, so sweep angle 0 (the
        // right side) shows hue 180, which agrees with the touch mapping.
        int colorCount = 13;
        int colorAngleStep = 360 / 12;
        int colors[] = new int[13];
        float hsv[] = new float[]{0, 1, 1};

        for(int i = 0; i < colorCount; i++) {
            hsv[0] = (colorAngleStep * i + 180) % 360;
            colors[i] = Color.HSVToColor(hsv);
        }

        // Making the last stop equal the first closes the ring with no seam where the sweep wraps.
        colors[colorCount - 1] = colors[0];

        float cx = width >> 1;
        float cy = height >> 1;

        SweepGradient sweepGradient = new SweepGradient(cx, cy, colors, null);
        // White at the centre fades to transparent at the rim and is drawn over the sweep, so the
        // centre is unsaturated and the rim is at full saturation.
        RadialGradient radialGradient =
                new RadialGradient(cx, cy, wheelRadius, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);

        wheelPaint.setShader(composeShader);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(cx, cy, wheelRadius, wheelPaint);

        return bitmap;
    }

    @Override
    public Parcelable onSaveInstanceState() {

        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", colorHSV);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            colorHSV = bundle.getFloatArray("color");
            Parcelable superStat = bundle.getParcelable("super");
            super.onRestoreInstanceState(superStat);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public int getColor() {
        return Color.HSVToColor(colorHSV);
    }

    public void setColor(int color) {
        // Only the array and the drawing are updated; the listener is not called here.
        Color.colorToHSV(color, colorHSV);
        invalidate();
    }


    /**
     * 颜色变化监听
     */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }
}
