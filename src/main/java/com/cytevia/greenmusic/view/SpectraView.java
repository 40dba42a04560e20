/*
 * Draws a bar spectrum: each value in the fft array becomes a white bar rising from a baseline
 * two-thirds down the view, with a half-height, half-transparent copy hanging below it. Each bar
 * also has a thin floating cap above and below it. The caps jump out when the bar passes them,
 * hold for a moment, then drift back 40 pixels per draw until they rest on the baseline.
 * updateSpectra supplies the data. onSizeChanged then runs init and initArray to lay out the bars
 * and reset the caps. Each onDraw pass positions a bar and hands it to four helpers that share the
 * per-bar cap arrays.
 */
package com.cytevia.greenmusic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.util.Utils;

/**
 * 波形效果View
 */

public class SpectraView extends View {

    /**
     * Pixel sizes shared by every SpectraView through static fields. ITEM is the horizontal pitch
     * of one bar, its width plus the gap. SPECTRA_SCOPE is the pixel height given to a value of
     * 127.
     */
    public static int SPECTRA_ITEM_WIDTH;
    public static int SPECTRA_ITEM_HIGHT;
    public static int SPECTRA_ITEM_GAP;
    public static int SPECTRA_GAP;
    public static int SPECTRA_SCOPE;
    public static int ITEM;

    public Paint upPaint = new Paint();
    public Paint downPaint = new Paint();

    public int upLeftX;
    public int downLeftX;
    public int upTopY;
    public int downTopY;
    public Rect upRect;
    public Rect downRect;
    public Rect topRect;
    public Rect bottomRect;

    public int mSpectraNum;
    public int mLeftOffset;
    public int mBaseLineY;
    public int upBaseLineBottomY;
    public int downBaseLineTopY;

    /**
     * Per-bar cap state: the Coords arrays hold each cap's current top Y, and the noChange arrays
     * count the draws the cap still holds before it starts moving back.
     */
    public int[] upTopYCoords;
    public int[] downTopYCoords;
    public int[] noChangeUpTopY;
    public int[] noChangeDownTopY;

    public float[] fft;

    //波形效果初始尺寸
    static {
        SPECTRA_ITEM_WIDTH = 5;
        SPECTRA_ITEM_HIGHT = 1;
        SPECTRA_ITEM_GAP = 2;
        SPECTRA_GAP = 2;
        ITEM = SPECTRA_ITEM_WIDTH + SPECTRA_ITEM_GAP;
        SPECTRA_SCOPE = 200;
    }

    public SpectraView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SpectraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SpectraView);
        array.recycle();

        upRect = new Rect();
        downRect = new Rect();
        topRect = new Rect();
        bottomRect = new Rect();
        initDip2Px();
    }

    /**
     * 将波形效果View大小转化为实际像素
     */
    public final void initDip2Px() {
        SPECTRA_ITEM_WIDTH = Utils.dip2px(getContext(), 4);
        SPECTRA_ITEM_HIGHT = Utils.dip2px(getContext(), 1);
        SPECTRA_ITEM_GAP = Utils.dip2px(getContext(), 1);
        SPECTRA_GAP = Utils.dip2px(getContext(), 1.3f);
        ITEM = SPECTRA_ITEM_WIDTH + SPECTRA_ITEM_GAP;
        SPECTRA_SCOPE = Utils.dip2px(getContext(), 200);
    }

    /**
     * 更新波形数据
     *
     * @param fft 波形数据
     */
    public void updateSpectra(float[] fft) {
        // Only the reference is stored and nothing here invalidates the view. Because init reads
        // fft.length, data must be supplied before the view is first sized.
        this.fft = fft;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        init();
    }

    public final void init() {
        // Worked example: with a width of 700 and an ITEM of 7 there is room for 100 bars. For 64
        // values, the spare 700 - 448 = 252 pixels are split, giving mLeftOffset 126, and only 64
        // bars are drawn so the group is centred.
        mSpectraNum = getWidth() / ITEM;
        if (mSpectraNum > fft.length) { //波形效果View宽度大于波形数据数目
            int totalWidth = mSpectraNum * ITEM;
            int dataWidth = fft.length * ITEM;
            int offsetWidth = totalWidth - dataWidth;
            mLeftOffset = offsetWidth / 2; //左侧偏移位置
            mSpectraNum = fft.length; //将项目数量设置为波形数据数量
        } else {
            mLeftOffset = 0;
        }
        mBaseLineY = (int) (getHeight() * 0.6667f); //基线位置
        // Half the cap height is taken off each side of the baseline, so the upper and lower
        // halves start just above and below it.
        int baseLineOffset = (SPECTRA_ITEM_HIGHT >> 1);
        upBaseLineBottomY = mBaseLineY - baseLineOffset; //上半部分波形基线底部位置
        downBaseLineTopY = mBaseLineY + baseLineOffset; //下半部分波形效果基线顶部位置
        upPaint.setARGB(0xff, 0xff, 0xff, 0xff); //上半部分波形效果画笔
        downPaint.setARGB(0x7f, 0xff, 0xff, 0xff); //下半部分波形效果画笔
        initArray();
    }

    public final void initArray() {
        // The arrays are rebuilt on every size change, so all caps restart at rest on the baseline
        // with a hold count of 0.
        upTopYCoords = new int[mSpectraNum];
        noChangeUpTopY = new int[mSpectraNum];
        downTopYCoords = new int[mSpectraNum];
        noChangeDownTopY = new int[mSpectraNum];
        for (int i = 0; i < mSpectraNum; i++) {
            upTopYCoords[i] = upBaseLineBottomY;
            downTopYCoords[i] = downBaseLineTopY;
            noChangeUpTopY[i] = 0;
            noChangeDownTopY[i] = 0;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fft == null) {
            return;
        }
        for (int i = 0; i < mSpectraNum; ++i) {
            // These shared fields are read by all four draw helpers, so they must be set before
            // the helpers are called for this bar. The half gap centres each bar in its ITEM slot.
            upLeftX = downLeftX = i * ITEM + (SPECTRA_ITEM_GAP >> 1) + mLeftOffset;
            int fftValue = enlargeFft(fft[i]);
            drawUpSpectra(fftValue, canvas);
            drawDownSpectra(fftValue, canvas);
            drawUpDownSpectra(fftValue, canvas, i);
            drawDownUpSpectra(fftValue, canvas, i);
        }
    }

    /**
     * 放大波形值
     *
     * @param byteValue 数值
     * @return 放大后的数值
     */
    public final int enlargeFft(float byteValue) {
        // Scales a value so that 127 maps to SPECTRA_SCOPE pixels. For example, with a scope of
        // 400, 63.5 becomes 200, and the cast truncates any fraction.
        return (int) ((double) byteValue * SPECTRA_SCOPE / 127.0);
    }

    /**
     * 画上半部分波形效果
     *
     * @param fftValue 波形效果数值
     * @param canvas   画布
     */
    public final void drawUpSpectra(int fftValue, Canvas canvas) {
        // The rectangle grows upward from the upper baseline by the full scaled value.
        topRect.set(upLeftX, upBaseLineBottomY - fftValue, upLeftX + SPECTRA_ITEM_WIDTH, upBaseLineBottomY);
        canvas.drawRect(topRect, upPaint);
    }

    /**
     * 画下半部分波形效果
     *
     * @param fftValue 波形效果数值
     * @param canvas   画布
     */
    public final void drawDownSpectra(int fftValue, Canvas canvas) {
        // The mirrored bar is half the value's height (fftValue >> 1) and uses the half-alpha
        // paint.
        bottomRect.set(downLeftX, downBaseLineTopY, downLeftX + SPECTRA_ITEM_WIDTH, downBaseLineTopY + (fftValue >> 1));
        canvas.drawRect(bottomRect, downPaint);
    }

    /**
     * 画上半部分波形效果浮块
     *
     * @param fftValue 波形效果数值
     * @param canvas   画布
     */
    public final void drawUpDownSpectra(int fftValue, Canvas canvas, int index) {
        int temp = upBaseLineBottomY - fftValue;
        upTopY = upTopYCoords[index];
        // The cap is only pushed up when the gap above the bar would be higher than its stored
        // position. For example, with a baseline at 300, a value of 100, and a gap and height of
        // 3, the candidate is 194. A cap stored at 250 jumps to 194 and holds. A value equal to
        // the cap height never pushes it.
        if (fftValue != SPECTRA_ITEM_HIGHT && temp - SPECTRA_GAP - SPECTRA_ITEM_HIGHT < upTopY) {
            upTopY = temp - SPECTRA_GAP - SPECTRA_ITEM_HIGHT;
            upTopYCoords[index] = upTopY;
            noChangeUpTopY[index] = 2;
        }
        upRect.set(upLeftX, upTopY, upLeftX + SPECTRA_ITEM_WIDTH, upTopY + SPECTRA_ITEM_HIGHT);
        canvas.drawRect(upRect, upPaint);
        refreshUpTopYCoords(index);
    }

    /**
     * 画下半部分波形效果浮块
     *
     * @param fftValue 波形效果数值
     * @param canvas   画布
     */
    public final void drawDownUpSpectra(int fftValue, Canvas canvas, int index) {
        int temp = fftValue >> 1;
        downTopY = downTopYCoords[index];
        // Mirror of the upper cap: when the lower bar's end plus the gap passes the stored cap,
        // the cap is moved to just beyond the bar and set to hold.
        if (downTopY + SPECTRA_GAP < downBaseLineTopY + temp) {
            downTopY = downBaseLineTopY + temp + SPECTRA_GAP;
            downTopYCoords[index] = downTopY;
            noChangeDownTopY[index] = 2;
        }
        downRect.set(downLeftX, downTopY, downLeftX + SPECTRA_ITEM_WIDTH, downTopY + SPECTRA_ITEM_HIGHT);
        canvas.drawRect(downRect, downPaint);
        refreshDownTopYCoords(index);
    }

    /**
     * 刷新上半部分波形效果浮块位置
     *
     * @param index 索引
     */
    public final void refreshUpTopYCoords(int index) {
        // A fresh push sets the hold to 2, and the call in the same draw lowers it to 1. The next
        // draw lowers it to 0, and the draw after that starts the fall of 40 pixels per draw,
        // clamped so the cap's bottom sits on the upper baseline.
        if (noChangeUpTopY[index] > 0) {
            noChangeUpTopY[index]--;
        } else {
            upTopYCoords[index] += 0x28;
            if (upTopYCoords[index] + SPECTRA_ITEM_HIGHT > upBaseLineBottomY) {
                upTopYCoords[index] = upBaseLineBottomY - SPECTRA_ITEM_HIGHT;
            }
        }
    }

    /**
     * 刷新下半部分波形效果浮块位置
     *
     * @param index 索引
     */
    public final void refreshDownTopYCoords(int index) {
        if (noChangeDownTopY[index] > 0) {
            noChangeDownTopY[index]--;
        } else {
            // The lower cap rises by 40 per draw and stops at downBaseLineTopY.
            downTopYCoords[index] -= 0x28;
            if (downTopYCoords[index] < downBaseLineTopY) {
                downTopYCoords[index] = downBaseLineTopY;
            }
        }
    }
}
