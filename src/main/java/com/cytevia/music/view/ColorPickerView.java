/*
 * Draws a color wheel filling a circle whose radius is half the view's width, and reports a color
 * to a listener while a finger moves inside that circle. The touch angle around the center becomes
 * a 0-to-1 fraction. interpolateColor maps that fraction onto the same colors array the sweep
 * gradient paints with.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cytevia.greenmusic.view.ColorPicker.OnColorChangedListener;

public class ColorPickerView extends View {
	private Paint paint;
	private int radius;

	private OnColorChangedListener colorChangedListener;

	private int colors[];

	public ColorPickerView(Context context) {
		super(context);
		init();
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private int interpolateInt(int minValue, int maxValue, float proportion) {
		// Rounds the linear blend; for example, from 0 to 255 at 0.5 gives 128, because 127.5
		// rounds up.
		return Math.round((maxValue - minValue) * proportion) + minValue;
	}

	private int interpolateColor(int[] colors, float unit) {
		if (unit <= 0) {
			return colors[0];
		}
		if (unit >= 1) {
			return colors[colors.length - 1];
		}
		// Example with 7 colors: unit 0.5 gives p 3.0, so i is 3 and the blend fraction is 0. Unit
		// 0.25 gives p 1.5, blending colors 1 and 2 halfway. The unit >= 1 check above keeps i + 1
		// in range.
		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;

		int c0 = colors[i];
		int c1 = colors[i + 1];

		int alpha = interpolateInt(Color.alpha(c0), Color.alpha(c1), p);
		int red = interpolateInt(Color.red(c0), Color.red(c1), p);
		int green = interpolateInt(Color.green(c0), Color.green(c1), p);
		int blue = interpolateInt(Color.blue(c0), Color.blue(c1), p);
		return Color.argb(alpha, red, green, blue);
	}

	public void init() {
		// The first and last entries are equal, so the wheel closes without a seam where the angle
		// wraps around.
		colors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000, };
		// The gradient is centered at the origin, which is why onDraw moves the canvas origin to
		// the circle's center.
		Shader s = new SweepGradient(0, 0, colors, null);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(s);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate(radius, radius);
		canvas.drawOval(new RectF(-radius, -radius, radius, radius), paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The radius uses the width only, so in a view taller than it is wide the circle does not
		// fill the height.
		radius = w / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - radius;
		float y = event.getY() - radius;
		boolean inCircle = Math.hypot(x, y) <= radius;

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			if (inCircle) {
				// 触点角度换算为 0~1 的比例，在色环上取色
				float angle = (float) Math.atan2(y, x);
				// Dividing by 2π maps atan2's range of -π to π onto -0.5 to 0.5, and negatives
				// wrap by adding 1. For example, -0.25 becomes 0.75.
				float unit = angle / (2 * 3.1415926f);
				if (unit < 0) {
					unit += 1;
				}
				if (colorChangedListener != null) {
					colorChangedListener.onColorChanged(interpolateColor(colors, unit));
				}
			}
			break;
		}
		// Returning true for every action claims the gesture, so the later move events keep coming
		// to this view.
		return true;
	}

	public void setOnColorChangedListener(OnColorChangedListener l) {
		colorChangedListener = l;
	}
}
