/*
 * Draws lyric sentences in a vertically scrolling list and lets the user drag through them. The
 * current sentence is centred in the highlight paint and the other sentences fade with distance.
 * setLyric loads sentences and sets curIndex to -1, which keeps invalid() true, so nothing is
 * drawn or dragged until updateIndex or onSizeChanged picks a sentence. updateIndex turns a
 * playback position into a sentence through mHighLightLyric and animates there with a Scroller
 * that computeScroll advances each frame. onDraw lays sentences out from
 * highlightLyricDrawBaseline in steps of sentenceGap. A drag moves curIndex one sentence per
 * sentenceGap of finger travel and reports that sentence's start time on release.
 */
package com.cytevia.greenmusic.view;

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

import androidx.core.view.ViewCompat;

import com.cytevia.greenmusic.lyric.LightSentence;
import com.cytevia.greenmusic.lyric.LyricResolver;
import com.cytevia.greenmusic.model.Lyric;
import com.cytevia.greenmusic.model.LyricFont;
import com.cytevia.greenmusic.model.Sentence;
import com.cytevia.greenmusic.util.LrcHelper;
import com.cytevia.greenmusic.util.TimeUtil;
import com.cytevia.greenmusic.util.Utils;

import java.util.List;

public class LyricView extends View {

    public final int widthPadding;   // 屏幕宽度的两边留的空隙，用于计算合适的歌词分割点.dp

    public int timelineOffset;  // 拖动时间轴时扩大的区域范围.dp
    /**
     * Also the drag distance that moves curIndex by one sentence; it stays 0 until setLyricFont
     * sets it.
     */
    public int sentenceGap;      // 句与句间的距离

    /**
     * Last touch point, moved on every drag event so each delta is measured from the previous
     * event.
     */
    public float downX, downY;
    /**
     * Drag distance not yet turned into a sentence step: positive after dragging upward, and reset
     * to 0 after each step.
     */
    public float scrollDeltaY;

    public float firstLyricDrawBaseline; // 第一句歌词的基线
    public float lyricDrawBaseline;   // 每句歌词的基线
    public float highlightLyricDrawBaseline;  // 歌词焦点的高度
    public float timelineDrawBaseline;      // 拖动进度时时间轴的 baseline

    /**
     * -1 means no sentence is selected, which makes invalid() true.
     */
    public int curIndex = -1;
    /**
     * Last position given to updateIndex, used again by onSizeChanged to find the same sentence.
     */
    public int curTime = -1;

    public int mNormalColor = Color.WHITE;
    public final int mTimelineFillColor = Color.argb(160, 0, 0, 0);  // 时间轴上时间显示的填充色

    /**
     * mNormalFontSize is compared in setLyricFont to detect a size change; the highlight paint is
     * sized one unit above it there.
     */
    public int mNormalFontSize;
    public int mHighlightFontSize;
    public int mHighlightColor;

    public Rect lyricBound;    // 用于计算歌词矩形区域，辅助计算基线
    public Rect timelineRect;    // 用于计算时间轴的矩形区域

    public Paint mNormalPaint;       // 普通歌词的画笔
    public Paint mHighlightPaint;    // 高亮歌词的画笔
    public Paint mTimelinePaint;     // 时间轴的画笔

    public List<Sentence> sentences;
    public Scroller mScroller;

    public int mTouchSlop;
    public boolean isBeingDragged;

    /**
     * hitPos is the index of the sentence found for a position; time and nextTime bound the range
     * in which updateIndex skips a new lookup.
     */
    public LightSentence mHighLightLyric;

    public OnLyricListener onLyricListener;

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        widthPadding = Utils.dip2px(getContext(), 10);

        init();
        // The listener sees each event before onTouchEvent; when the detector reports an event
        // handled, as a forwarded double tap does, onTouchEvent does not receive it.
        setOnTouchListener(new GestureTouchEvent(new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Without a listener or loaded lyrics, the double tap is left to the default
                // handling.
                if (onLyricListener == null || sentences == null) {
                    return super.onDoubleTap(e);
                }
                onLyricListener.onDoubleTap();
                return true;
            }

            // An empty body, so a long press has no effect here.
            @Override
            public void onLongPress(MotionEvent e) {
                // do nothing
            }
        })));
    }

    /**
     * Font sizes and the highlight colour are still 0 when this runs, so the lyric paints only get
     * usable values from setLyricFont. mHighLightLyric must be created before reset(), which
     * clears it.
     */
    public final void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Only updateLyricByIndex starts this scroller, and computeScroll applies its position.
        mScroller = new Scroller(getContext(), new DecelerateInterpolator(1.2f));

        mNormalPaint = new Paint();
        mNormalPaint.setAntiAlias(true);
        mNormalPaint.setColor(mNormalColor);
        mNormalPaint.setTextSize(mNormalFontSize);

        mHighlightPaint = new Paint();
        mHighlightPaint.setAntiAlias(true);
        mHighlightPaint.setColor(mHighlightColor);
        mHighlightPaint.setTextSize(mHighlightFontSize);

        mTimelinePaint = new Paint();
        mTimelinePaint.setAntiAlias(true);
        mTimelinePaint.setStyle(Paint.Style.FILL);
        mTimelinePaint.setTextSize(Utils.px2sp(getContext(), 20));

        // lyricBound 和 timelineRect 只用来存储矩形边界值
        lyricBound = new Rect();
        timelineRect = new Rect();

        timelineOffset = Utils.dip2px(getContext(), 20);

        mHighLightLyric = new LightSentence();
        reset();
    }

    // 清理歌词
    public final void reset() {
        // After this, curIndex is -1, so invalid() makes onDraw and onTouchEvent do nothing until
        // a sentence is selected again.
        ViewCompat.postInvalidateOnAnimation(this);
        mHighLightLyric.clear();
        scrollTo(0, 0);
        curIndex = -1;
        curTime = -1;
    }

    /**
     * Sentences are re-fitted to the new width even when nothing is selected. When a sentence is
     * selected, the cached timeline baseline is cleared so drawTimeline recomputes it for the new
     * height. The sentence is then looked up again from curTime and forced into place, because
     * force bypasses the same-index check.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (invalid()) {
            if (sentences != null) {
                LyricResolver.adjustSentences(sentences, getWidth() - widthPadding, mHighlightPaint);
            }
            return;
        }
        timelineDrawBaseline = 0;
        LyricResolver.adjustSentences(sentences, getWidth() - widthPadding, mHighlightPaint);
        mHighLightLyric.binarySearch(sentences, curTime);
        updateLyricByIndex(mHighLightLyric.hitPos, true);
    }

    /**
     * While invalid() holds, touches go to the default View handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (invalid()) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                float dy = y - downY;
                float dx = event.getX() - downX;
                // A drag starts only when vertical travel outweighs horizontal and exceeds twice
                // the touch slop; one slop is then removed so the lyrics do not jump. With slop 8,
                // a first move of 20 starts the drag and scrolls by 12.
                if (!isBeingDragged && Math.abs(dx) < Math.abs(dy) && Math.abs(dy) > mTouchSlop * 2) {  //两倍的mTouchSllop以便降低拖动歌词的灵敏度
                    isBeingDragged = true;
                    if (dy > 0) {
                        dy -= mTouchSlop;
                    } else {
                        dy += mTouchSlop;
                    }
                }
                // Returning false before a drag starts leaves the move to other handlers.
                if (!isBeingDragged) {
                    return false;
                }
                if (getParent() != null) {
                    // 阻止父布局拦截触摸事件以便拖动歌词
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A downward finger move (dy > 0) lowers the scroll offset, so the content follows
                // the finger.
                scrollBy(getScrollX(), (int) -dy);
                // 歌词大致移动的距离（歌词与歌词间的距离）执行相应的移动一次歌词
                downX = (int) event.getX();
                downY = y;
                scrollDeltaY -= dy;
                // Each sentenceGap of upward drag advances curIndex by one. The highlight baseline
                // is reset to the visible middle (centred baseline plus scrollY), so the chosen
                // sentence is drawn at the centre. At the last sentence the index is clamped and
                // neither a redraw nor a haptic tap happens. Any distance beyond one gap is
                // dropped when scrollDeltaY resets.
                if (Math.abs(scrollDeltaY) >= sentenceGap && scrollDeltaY > 0) {
                    // topY puts the text's top-to-bottom box in the vertical middle; subtracting
                    // fm.top, which is negative, turns that top edge into a baseline.
                    Paint.FontMetrics fm = mNormalPaint.getFontMetrics();
                    float topY = (getMeasuredHeight() - fm.bottom + fm.top) / 2;
                    firstLyricDrawBaseline = topY - fm.top;
                    highlightLyricDrawBaseline = firstLyricDrawBaseline + getScrollY();
                    if (++curIndex > sentences.size() - 1) {
                        curIndex = sentences.size() - 1;
                    } else {
                        postInvalidate();
                        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    }
                    scrollDeltaY = 0;
                }

                // Mirror of the block above for downward drag, clamped at the first sentence.
                if (Math.abs(scrollDeltaY) >= sentenceGap && scrollDeltaY < 0) {
                    Paint.FontMetrics fm = mNormalPaint.getFontMetrics();
                    float topY = (getMeasuredHeight() - fm.bottom + fm.top) / 2;
                    firstLyricDrawBaseline = topY - fm.top;
                    highlightLyricDrawBaseline = firstLyricDrawBaseline + getScrollY();
                    if (--curIndex < 0) {
                        curIndex = 0;
                    } else {
                        postInvalidate();
                        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    }
                    scrollDeltaY = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    postInvalidate();
                    if (onLyricListener != null) {
                        // Release hands the listener the start time of the sentence the drag ended
                        // on.
                        Sentence s = sentences.get(curIndex);
                        onLyricListener.onLyricScrollFinish(s.startTime);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag ends without reporting a time.
                if (isBeingDragged) {
                    isBeingDragged = false;
                    postInvalidate();
                }
                break;
        }
        return true;
    }

    /**
     * Positions inside the current sentence's time to nextTime window return before any lookup, so
     * repeated ticks within one sentence do no work.
     */
    public void updateIndex(int pos) {
        if (sentences == null || sentences.isEmpty()) {
            return;
        }
        if (pos >= mHighLightLyric.time && pos < mHighLightLyric.nextTime) {
            return;
        }
        curTime = pos;
        mHighLightLyric.binarySearch(sentences, curTime);
        updateLyricByIndex(mHighLightLyric.hitPos, false);
    }

    /**
     * Skipped while the user drags, and skipped for an unchanged index unless force is set. The
     * scroll distance is the index change times sentenceGap, and the highlight baseline moves by
     * the same amount so the new sentence sits at the centred baseline once scrolling ends. For
     * example, moving from index 2 to 5 with a gap of 60 gives a scrollPos of 180. From curIndex
     * -1 the distance includes one extra step.
     */
    public final void updateLyricByIndex(int pos, boolean force) {
        if ((curIndex == pos && !force) || isBeingDragged) {
            return;
        }
        // 如果歌词正处于滑动且想单击更新歌词位置停止滑动
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }

        int scrollPos = (pos - curIndex) * sentenceGap;
        curIndex = pos;
        Paint.FontMetrics fm = mHighlightPaint.getFontMetrics();
        firstLyricDrawBaseline = (getMeasuredHeight() - fm.bottom + fm.top) / 2 - fm.top;
        highlightLyricDrawBaseline = firstLyricDrawBaseline + getScrollY() + scrollPos;

        mScroller.abortAnimation();
        smoothScroll(scrollPos);
    }

    /**
     * Animates from the current offset by scrollPos over 420 ms.
     */
    public final void smoothScroll(int scrollPos) {
        mScroller.startScroll(0, getScrollY(), 0, scrollPos, 420);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Applies the scroller position each frame and requests another frame until the animation
     * finishes.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Baselines are in scrolled content coordinates, because the canvas is already translated by
     * the view's scroll offset.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (invalid()) {
            return;
        }
        lyricDrawBaseline = highlightLyricDrawBaseline;
        // 绘制焦点位置上方的歌词
        int beginDrawPos = curIndex;
        while (beginDrawPos >= 0) {
            if (beginDrawPos == curIndex) {
                Sentence s = sentences.get(beginDrawPos);
                drawLyricSentence(s, mHighlightPaint, canvas);
            } else {
                Sentence s = sentences.get(beginDrawPos);
                // Opacity drops by 25 per sentence of distance, with a floor of 0: one above is
                // 230, ten above is 5, and eleven or more is invisible.
                int alpha = Math.max(255 - (curIndex - beginDrawPos) * 25, 0);
                mNormalPaint.setAlpha(alpha);
                drawLyricSentence(s, mNormalPaint, canvas);
            }
            // Each earlier sentence is placed one gap higher.
            lyricDrawBaseline -= sentenceGap;
            beginDrawPos--;
        }

        // 绘制焦点位置下方的歌词
        lyricDrawBaseline = highlightLyricDrawBaseline;
        beginDrawPos = curIndex + 1;
        while (beginDrawPos < sentences.size() && beginDrawPos <= sentences.size() - 1) {
            lyricDrawBaseline += sentenceGap;
            // Below the highlight, the first neighbour is fully opaque (255) and each following
            // one loses 25.
            int alpha = Math.max(255 - (beginDrawPos - curIndex - 1) * 25, 0);
            mNormalPaint.setAlpha(alpha);
            Sentence s = sentences.get(beginDrawPos);
            drawLyricSentence(s, mNormalPaint, canvas);
            beginDrawPos++;
        }

        // The timeline is shown only while dragging and labels the selected sentence's start time.
        if (isBeingDragged) {
            Sentence s = sentences.get(curIndex);
            String mediaTime = TimeUtil.getMediaTime(s.startTime);
            drawTimeline(mediaTime, canvas);
        }
    }

    /**
     * Draws at the shared lyricDrawBaseline that onDraw sets, centred horizontally by half the
     * leftover width. For example, width 1080 and text 400 gives x = 340. lyricBound is reused as
     * scratch space.
     */
    public final void drawLyricSentence(Sentence sentence, Paint paint, Canvas canvas) {
        String lyric = sentence.lyric;
        paint.getTextBounds(lyric, 0, lyric.length(), lyricBound);
        float drawPosX = (getWidth() - lyricBound.width()) >> 1;
        canvas.drawText(lyric, drawPosX, lyricDrawBaseline, paint);
    }

    /**
     * A timelineDrawBaseline of 0 means not computed yet; it is then cached at the vertical middle
     * for the timeline text size. Adding the scroll offset keeps the line at the middle of the
     * visible area.
     */
    public final void drawTimeline(String mediaTime, Canvas canvas) {
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        if (timelineDrawBaseline == 0) {
            Paint.FontMetrics fm = mTimelinePaint.getFontMetrics();
            timelineDrawBaseline = (viewHeight - fm.bottom + fm.top) / 2 - fm.top;
        }
        int lineDrawBaseline = getScrollY() + (int) timelineDrawBaseline;
        mTimelinePaint.setColor(Color.YELLOW);
        // A 2 px yellow line across the full width.
        timelineRect.set(0, lineDrawBaseline - 1, viewWidth, lineDrawBaseline + 1);
        canvas.drawRect(timelineRect, mTimelinePaint);

        mTimelinePaint.setColor(mTimelineFillColor);
        // timelineRect is reused: first it receives the text bounds, then it becomes a box above
        // the line, padded by timelineOffset on the top and right.
        mTimelinePaint.getTextBounds(mediaTime, 0, mediaTime.length(), timelineRect);
        timelineRect.set(0, lineDrawBaseline - timelineRect.height() - timelineOffset, timelineRect.width() + timelineOffset, lineDrawBaseline - 1);
        canvas.drawRect(timelineRect, mTimelinePaint);

        mTimelinePaint.setColor(Color.YELLOW);
        // The text begins half an offset from the left and sits half an offset above the line,
        // inside the box.
        canvas.drawText(mediaTime, timelineOffset >> 1, lineDrawBaseline - (timelineOffset >> 1) - 1, mTimelinePaint);
    }

    public final boolean invalid() {
        return curIndex == -1 || sentences == null || curIndex > sentences.size() - 1;
    }

    /**
     * Returning 1 keeps the fade at both edges at full strength, whatever the scroll position.
     */
    @Override
    public float getTopFadingEdgeStrength() {
        return 1.0f;
    }

    @Override
    public float getBottomFadingEdgeStrength() {
        return 1.0f;
    }

    public void setOnLyricListener(OnLyricListener onLyricListener) {
        this.onLyricListener = onLyricListener;
    }

    /**
     * A null lyric clears the sentences. reset then leaves curIndex at -1, so nothing shows until
     * the next updateIndex.
     */
    public void setLyric(Lyric lyric) {
        List<Sentence> input = null;
        if (lyric != null) {
            input = LrcHelper.getCopy(lyric.sentences);
        }
        sentences = input;
        LyricResolver.adjustSentences(input, getWidth() - widthPadding, mHighlightPaint);
        reset();
    }

    /**
     * Highlighted text is sized one unit above normal text. The gap is checked again after the
     * size branch so that a gap change alone still applies, and invalidate runs only when
     * something actually changed.
     */
    public void setLyricFont(LyricFont lyricFont) {
        boolean needInvalidate = false;
        if (lyricFont.size != mNormalFontSize) {
            mNormalFontSize = lyricFont.size;
            mNormalPaint.setTextSize(Utils.px2sp(getContext(), mNormalFontSize));
            mHighlightPaint.setTextSize(Utils.px2sp(getContext(), mNormalFontSize + 1));
            sentenceGap = Utils.px2sp(getContext(), lyricFont.gap);
            needInvalidate = true;
        }
        int gap = Utils.px2sp(getContext(), lyricFont.gap);
        if (gap != sentenceGap) {
            sentenceGap = gap;
            needInvalidate = true;
        }
        if (lyricFont.highColor != mHighlightColor) {
            mHighlightColor = lyricFont.highColor;
            mHighlightPaint.setColor(mHighlightColor);
            needInvalidate = true;
        }
        if (needInvalidate) {
            invalidate();
        }
    }

    /**
     * Adapts a GestureDetector to an OnTouchListener; its return value decides whether the view's
     * onTouchEvent still runs for each event.
     */
    public static class GestureTouchEvent implements OnTouchListener {
        public GestureDetector gestureDetector;

        public GestureTouchEvent(GestureDetector gestureDetector) {
            this.gestureDetector = gestureDetector;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Called to notify lyric view status that changes in response to
     * user interactions.
     */
    public interface OnLyricListener {
        void onDoubleTap();   // 响应歌词双击事件

        void onLyricScrollFinish(int pos); // 响应歌词滚动事件，用于更新滚动时对应的歌词时间
    }
}
