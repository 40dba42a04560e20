/*
 * Draws a sliding page indicator under a ViewPager2: one filled rectangle whose width is the
 * view's width divided by the adapter's item count. setViewPager registers an inner callback. Its
 * scroll events update the selected position and fractional offset, then redraw, and all three
 * events are forwarded to one optional external callback.
 */
package com.cytevia.greenmusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.cytevia.greenmusic.R;

/**
 * 自定义TabStrip，遵循ViewPager2.OnPageChangeCallback
 */

public class TabStripView extends View {

    public ViewPager2.OnPageChangeCallback listener;
    public ViewPager2 mViewPager;
    public Paint mPaint;
    public int mSelectedPosition;
    public float mItemOffset;
    public int mItemWidth;

    public TabStripView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TabStripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.topTitleBg));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // mItemWidth is only recomputed here. While the pager has no adapter or no items, it keeps
        // its previous value, which starts at 0 and draws an empty rectangle.
        if (mViewPager != null && mViewPager.getAdapter() != null && mViewPager.getAdapter().getItemCount() > 0) {
            mItemWidth = getWidth() / mViewPager.getAdapter().getItemCount();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager != null) {
            // Worked example: with a width of 900 and 3 pages, mItemWidth is 300. At position 1
            // with an offset of 0.5, x is 450, so the strip covers 450 to 750.
            float x = mSelectedPosition * mItemWidth + mItemOffset;
            canvas.drawRect(x, 0f, x + mItemWidth, getHeight(), mPaint);
        }
    }

    /**
     * Holds a single callback, so a later call replaces the earlier one.
     */
    public void addOnPageChangeListener(ViewPager2.OnPageChangeCallback listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager2 viewPager) {
        mViewPager = viewPager;
        viewPager.registerOnPageChangeCallback(new PageChangeListener());
        invalidate();
    }

    public class PageChangeListener extends ViewPager2.OnPageChangeCallback {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null)
                listener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator's position comes only from scroll events. onPageSelected forwards the
            // event but leaves mSelectedPosition unchanged.
            mSelectedPosition = position;
            mItemOffset = mItemWidth * positionOffset;
            invalidate();
            if (listener != null)
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            if (listener != null)
                listener.onPageSelected(position);
        }
    }
}
