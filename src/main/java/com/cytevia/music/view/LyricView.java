/*
 * Draws a scrolling list of lyric Sentence lines, each centered horizontally. The line at
 * currentIndex is drawn in highlightPaint at baseLineY, and the others are stacked lineHeight
 * apart above and below it in linePaint, fading with distance. scrollToLine shifts baseLineY by
 * the line offset and animates the view's own scrollY by the same amount through scroller and
 * computeScroll, so the new line lands at the vertical center. A vertical drag scrolls directly
 * and steps currentIndex once per lineHeight dragged; it also draws a center marker with the
 * line's start time, and on release it seeks playback to that line. setLyric and onSizeChanged
 * reset or rebuild this state, and nothing is drawn while isIndexInvalid holds.
 */
package com.cytevia.music.view;

import compat.ViewRefresher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import app.ui2.AppUtils;

import app.model.Folder;
import app.model.LyricStyle;
import app.model.Sentence;

import app.listener.MainGestureListener;

import app.player.PreviewUpdateListener;

import app.ui.util.ViewUtils;

import lyric.view.LyricListener;

import touch.TouchListener;

import app.lyric.ScrollState;

import java.util.ArrayList;

public class LyricView extends View {

    /**
     * Full opacity for unfaded lines; onDraw takes 25 off it for each line of distance from the
     * highlighted one.
     */
    private static final int lineAlpha;
    public final int centerLineColor;
    public final int horizontalPadding;
    public final Scroller scroller;
    public final Paint linePaint;
    public final Paint highlightPaint;
    public final Rect textBounds = new Rect();
    public LyricListener lyricListener;
    public ArrayList<Sentence> lyricLines;
    public int currentIndex = -1;
    public int previousIndex = -1;
    public int lineHeight;
    public float baseLineY;
    public int highlightColor;
    public int fontSize;
    /**
     * Baseline of the line being drawn, stepped by onDraw and read by drawLine.
     */
    public float drawY;
    /* **用户滑动制造** */
    public float downX;
    public float downY;
    public boolean isDragging;
    public final int touchSlop;
    public final int labelPadding;
    public float centerLineY;
    /**
     * Drag distance not yet turned into a line step; upward finger motion adds to it, downward
     * motion subtracts.
     */
    public float pendingScrollOffset;
    public final Paint centerPaint;
    public final ScrollState scrollState;
    public final Rect centerBandRect;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        centerLineColor = Color.argb(160, 0, 0, 0);
        labelPadding = AppUtils.dpToPx(getContext(), 20);
        horizontalPadding = AppUtils.dpToPx(getContext(), 10);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scroller = new Scroller(getContext(), new DecelerateInterpolator(1.2f));
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(0xFFFFFFFF);
        // fontSize is still 0 here, as is highlightColor below, so both paints get real sizes and
        // a real color only when setLyricFont runs with a differing style.
        linePaint.setTextSize(fontSize);

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(highlightColor);
        highlightPaint.setTextSize(0);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextSize(AppUtils.spToPx(getContext(), 20.0F));
        centerBandRect = new Rect();
        scrollState = new ScrollState();
        ViewRefresher.postInvalidateOnAnimation(this);
        // Start with no line selected and the scroll at the origin, the same reset that setLyric
        // performs.
        scrollState.index = 0;
        scrollState.start = 0;
        scrollState.end = 0;
        scrollState.offset = 0;
        scrollTo(0, 0);//恢复初始状态
        currentIndex = previousIndex = -1;

        GestureDetector detector = new GestureDetector(getContext(), new MainGestureListener(2, this));
        setOnTouchListener(new TouchListener(1, detector));
    }

    public void drawLine(Sentence line, Paint curPaint, Canvas canvas) {
        final String lrc = line.lyric;
        final Rect bounds = this.textBounds;
        //获取到文本边框，用于居中
        curPaint.getTextBounds(lrc, 0, lrc.length(), bounds);
        // x is half the unused width, halved by a shift; a line wider than the view gets a
        // negative x and is clipped on both sides.
        canvas.drawText(lrc, (getWidth() - bounds.width()) >> 1, drawY, curPaint);
    }

    public boolean isIndexInvalid() {
        // Also true for an empty list, since any index is then above size - 1.
        return currentIndex == -1 || lyricLines == null || currentIndex > lyricLines.size() - 1;
    }

    public void setLyric(Folder folder) {
        int availableWidth = getWidth() - horizontalPadding;
        // The list is copied, so later changes to folder.musicList do not reach the view; a null
        // folder or list leaves nothing to draw.
        this.lyricLines = folder != null && folder.musicList != null ? new ArrayList<>(folder.musicList) : null;
        // Wrapped with highlightPaint, the paint one size larger, against the width minus
        // horizontalPadding. Before the first layout getWidth is 0, so this width is negative;
        // onSizeChanged wraps again with the real width.
        ViewUtils.wrapLyricLines(lyricLines, availableWidth, highlightPaint);
        ViewRefresher.postInvalidateOnAnimation(this);
        scrollState.index = 0;
        scrollState.start = 0;
        scrollState.end = 0;
        scrollState.offset = 0;
        scrollTo(0, 0);//恢复初始状态
        // With currentIndex at -1 nothing is drawn until scrollToLine picks a line.
        currentIndex = previousIndex = -1;
    }

    //设置歌词样式
    public void setLyricFont(LyricStyle style) {
        boolean needRefresh = false;
        // Each style field is applied only if it differs, and one invalidate covers any number of
        // changes. Example: textSize 16 sets the plain paint to 16 sp and the highlight paint to
        // 17 sp.
        if (style.textSize != fontSize) {
            fontSize = style.textSize;
            linePaint.setTextSize(AppUtils.spToPx(getContext(), fontSize));
            //高亮行比原始行大一号
            highlightPaint.setTextSize(AppUtils.spToPx(getContext(), fontSize + 1));
            needRefresh = true;
        }
        int newLineHeight = AppUtils.spToPx(getContext(), style.lineHeight);
        if (newLineHeight != lineHeight) {
            lineHeight = newLineHeight;
            needRefresh = true;
        }
        if (style.color != highlightColor) {
            highlightColor = style.color;
            highlightPaint.setColor(highlightColor);
            needRefresh = true;
        }
        if (needRefresh) {
            invalidate();
        }
    }

    public void setOnLyricListener(LyricListener lyricListener) {
        this.lyricListener = lyricListener;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!isIndexInvalid()) {
            int availableWidth = getWidth() - horizontalPadding;
            // Zero makes onDraw recompute the label center for the new height.
            centerLineY = 0;
            ViewUtils.wrapLyricLines(lyricLines, availableWidth, highlightPaint);

            // scrollState.update receives previousIndex and chooses the line to return to. Forcing
            // the refresh reruns scrollToLine even when that line is already current, so baseLineY
            // is recomputed for the new size.
            scrollState.update(lyricLines, previousIndex);
            scrollToLine(scrollState.index, true);//恢复初始位置
        } else {
            // Lyrics set before the first layout could not be wrapped yet.
            ViewUtils.wrapLyricLines(lyricLines, getWidth() - horizontalPadding, highlightPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no line selected, touches fall through to the default handling, so a drag only
        // starts while a line is current.
        if (isIndexInvalid()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float currY = event.getY();
                float diffY = currY - downY;
                final float diffX = event.getX() - downX;
                // Until a drag starts, downX and downY stay at the press point, so the difference
                // is the total displacement. A drag begins only when the motion is mostly vertical
                // and beyond twice the touch slop, and one slop is then removed so the content
                // does not jump. Example: slop 8 and a 20 px move start the drag and scroll by 12.
                if (!isDragging && Math.abs(diffX) < Math.abs(diffY) && Math.abs(diffY) > touchSlop * 2) {
                    isDragging = true;
                    if (diffY > 0) {
                        diffY -= touchSlop;
                    } else {
                        diffY += touchSlop;
                    }
                }
                if (!isDragging) {
                    // Moves that have not become a drag return false before any scrolling, leaving
                    // the gesture unconsumed.
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A finger moving down gives a positive diffY and lowers scrollY, so the content
                // follows the finger. From here on the press point follows each event, so later
                // diffY values are per-event deltas.
                scrollBy(getScrollX(), (int) -(diffY));
                downX = (int) event.getX();
                downY = currY;
                //滑动到下一行，如果没有下一行，则滑动到最后一行（底部）
                if (Math.abs(pendingScrollOffset -= diffY) >= lineHeight && pendingScrollOffset > 0) {
                    final Paint.FontMetrics fontMetrics = linePaint.getFontMetrics();
                    // Recentres the baseline on the current scroll position, so the new current
                    // line is drawn at the middle of what is shown.
                    baseLineY = ((getMeasuredHeight() - fontMetrics.bottom) + fontMetrics.top) / 2 - fontMetrics.top + getScrollY();
                    // Past the end the index is clamped with no redraw or haptic tick, so the tick
                    // marks only real line changes.
                    if (++currentIndex > lyricLines.size() - 1) {
                        currentIndex = lyricLines.size() - 1; //小于最后一行,滑到最后一行可见
                    } else {
                        postInvalidate();
                        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    }
                    pendingScrollOffset = 0;//重置
                }
                //滑动到上一行，如果没有上一行，则滑动到首行（顶部展示）
                if (Math.abs(pendingScrollOffset) >= lineHeight && pendingScrollOffset < 0) {
                    final Paint.FontMetrics fontMetrics = linePaint.getFontMetrics();
                    baseLineY = ((getMeasuredHeight() - fontMetrics.bottom) + fontMetrics.top) / 2 - fontMetrics.top + getScrollY();
                    if (--currentIndex < 0) {
                        currentIndex = 0;
                    } else {
                        postInvalidate();
                        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    }
                    pendingScrollOffset = 0;//重置
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isDragging) {
                    break;
                }
                isDragging = false;
                postInvalidate();
                if (lyricListener == null) {
                    break;
                }
                // The listener must be a PreviewUpdateListener. Releasing a drag seeks playback to
                // the start time of the line the drag selected.
                int t = lyricLines.get(currentIndex).startTime;
                ((PreviewUpdateListener) lyricListener).lyricFragment.playerController.seekTo(t);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag ends without seeking.
                isDragging = false;
                postInvalidate();
                break;
        }
        return true;
    }

    @Override
    public float getTopFadingEdgeStrength() {
        // Whenever the view draws vertical fading edges, both stay at full strength whatever the
        // scroll position.
        return 1.0f;
    }

    @Override
    public float getBottomFadingEdgeStrength() {
        return 1.0f;
    }

    // 滑动到正中间
    public void scrollToLine(final int line, final boolean forceRefresh) {
        // Skipped during a drag, so a programmatic move never competes with the finger's
        // scrolling.
        if (forceRefresh || currentIndex != line) {
            if (isDragging) {
                return;
            }
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            int offset = (line - currentIndex) * lineHeight;
            final Paint.FontMetrics fontMetrics = highlightPaint.getFontMetrics();
            baseLineY = ((getMeasuredHeight() - fontMetrics.bottom) + fontMetrics.top) / 2 - fontMetrics.top + getScrollY() + offset;
            currentIndex = line;
            scroller.abortAnimation();
            scroller.startScroll(0, getScrollY(), 0, offset, 420);
            ViewRefresher.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Applies the animated scroll on each frame and requests another frame until the
            // scroller finishes.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            ViewRefresher.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isIndexInvalid()) {
            return;
        }
        drawY = baseLineY;
        // Lines above the current one are drawn one lineHeight higher each time. The first line
        // below keeps full alpha, because size starts at 0 there, while the first line above
        // already loses 25. Alpha reaches 0 eleven lines above and twelve below, but those lines
        // are still drawn.
        for (int i = currentIndex; i >= 0; i--) {
            //高亮部分
            if (i == currentIndex) {
                drawLine(lyricLines.get(i), highlightPaint, canvas);
            } else {
                int size = currentIndex - i;
                int alpha = Math.max(lineAlpha - size * 25, 0);
                linePaint.setAlpha(alpha);
                drawLine(lyricLines.get(i), linePaint, canvas);
            }
            drawY -= lineHeight;
        }
        drawY = baseLineY;
        for (int i = currentIndex + 1; i < lyricLines.size() && i <= lyricLines.size() - 1; i++) {
            drawY += lineHeight;
            int size = i - currentIndex - 1;
            int alpha = Math.max(lineAlpha - size * 25, 0);
            linePaint.setAlpha(alpha);
            drawLine(lyricLines.get(i), linePaint, canvas);
        }
        if (isDragging) {
            // The canvas is already offset by the scroll, so adding getScrollY keeps the marker at
            // the same height on screen.
            String timeText = AppUtils.formatTime(lyricLines.get(currentIndex).startTime);
            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();
            if (centerLineY == 0) {//第一次进入，纠正位偏
                final Paint.FontMetrics fontMetrics = centerPaint.getFontMetrics();
                centerLineY = ((height - fontMetrics.bottom) + fontMetrics.top) / 2 - fontMetrics.top;
            }
            int y = getScrollY() + (int) centerLineY;
            centerPaint.setColor(Color.YELLOW);
            // A 2 px line across the full width at the center.
            centerBandRect.set(0, y - 1, width, y + 1);
            canvas.drawRect(centerBandRect, centerPaint);

            centerPaint.setColor(centerLineColor);//黑色
            // centerBandRect is reused: first it measures the time text, then it is reset to the
            // label box above the line, sized to the text plus labelPadding.
            centerPaint.getTextBounds(timeText, 0, timeText.length(), centerBandRect);
            centerBandRect.set(0, y - centerBandRect.height() - labelPadding, centerBandRect.width() + labelPadding, y - 1);
            canvas.drawRect(centerBandRect, centerPaint);

            centerPaint.setColor(Color.YELLOW);
            int offsetX = labelPadding >> 1;
            // The text is inset by half the padding from the left edge and from the line.
            canvas.drawText(timeText, offsetX, y - offsetX - 1, centerPaint);
        }
    }

    static {
        lineAlpha = 255;
    }
}
