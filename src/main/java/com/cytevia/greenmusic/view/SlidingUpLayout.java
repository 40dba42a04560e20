/*
 * Lets the user drag the parent view's scroll offset between 0, where this layout is fully shown,
 * and minus this layout's height, where it is slid down out of view. Touches are intercepted only
 * for moves that are mainly downward. onTouchEvent then scrolls the parent, tracks velocity, and
 * on release animates to one end through mScroller. The end is chosen by fling direction or by
 * which half the offset lies in. computeScroll applies each frame to the parent and tells
 * OnSlidingListener when an end is reached. mParentLayout is captured in onLayout, so touch and
 * scroll methods need a completed layout first.
 */
package com.cytevia.greenmusic.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

/**
 * 上下拖动的布局
 */
public class SlidingUpLayout extends RelativeLayout {
    /**
     * Quintic ease-out, f(x) = (x-1)^5 + 1: f(0) = 0, f(1) = 1 and f(0.5) ≈ 0.97, so most of the
     * motion happens early.
     */
    public final static Interpolator sMenuInterpolator = input -> (float) Math.pow(input - 1, 5) + 1.0f;

    public int downX;
    public int downY;
    /**
     * 1 when the latest move went down, otherwise 0; it picks the end after a fast fling.
     */
    public int flingDirection = 0;
    public int mMinimumVelocity;
    public int mMaximumVelocity;
    public int mTouchSlop;
    /**
     * Parent offset restored from saved state; -1 when nothing was restored.
     */
    public int savedScrollY = -1;

    public boolean isBeingDragged;
    public OnSlidingListener onSlidingListener;
    public Scroller mScroller;
    public VelocityTracker mVelocityTracker;
    /**
     * The scroll offset moved here belongs to this parent; the code in this class never scrolls
     * the layout itself.
     */
    public ViewGroup mParentLayout;

    public SlidingUpLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(getContext(), sMenuInterpolator);
    }

    /**
     * Saves the parent's offset, or -1 if onLayout has not captured the parent yet.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("savedScrollY", mParentLayout != null ? mParentLayout.getScrollY() : -1);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            savedScrollY = bundle.getInt("savedScrollY");
            // The superclass gets back its own inner state rather than the wrapping Bundle.
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * On a changed layout the parent is captured and set to minus the current height in two cases:
     * when its offset is already off 0, or on first capture unless the restored offset was 0.
     * savedScrollY is -1 without saved state, so a fresh layout also starts slid down. Using the
     * current height keeps a hidden panel fully hidden after a size change.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // 确保当activity被销毁后重建layout取到的mParentLayout不在顶部显示或保存过onSaveInstanceState
            if ((mParentLayout == null && savedScrollY != 0) || (mParentLayout != null && mParentLayout.getScrollY() != 0)) {
                mParentLayout = (ViewGroup) getParent();
                mParentLayout.scrollTo(0, -getHeight());
            } else {
                mParentLayout = (ViewGroup) getParent();
            }
        }
    }

    public void setOnSlidingListener(OnSlidingListener onSlidingListener) {
        this.onSlidingListener = onSlidingListener;
    }

    /**
     * A down event during an animation stops it and claims the gesture as a drag straight away.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                recycleVelocityTracker();
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    isBeingDragged = true;
                    requestParentDisallowInterceptTouchEvent(true);
                    return true;
                }
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used and the reference point moves on each event, so
                // mx and my are per-event deltas.
                int mx = (int) ev.getRawX() - downX;
                int my = (int) ev.getRawY() - downY;
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                if (isBeingDragged) {
                    requestParentDisallowInterceptTouchEvent(true);
                    return true;
                }
                // Only moves that go down more than sideways are intercepted. The listener's
                // disInterceptTouchEvent can refuse steps of up to twice the slop, leaving them to
                // children: with slop 8, a 16 px step is refused and a 17 px step is taken.
                if (my > 0 && my > Math.abs(mx)) {
                    boolean canIntercept = true;
                    if (onSlidingListener != null && onSlidingListener.disInterceptTouchEvent() && my <= mTouchSlop * 2) {
                        canIntercept = false;
                    }
                    if (canIntercept) {
                        requestParentDisallowInterceptTouchEvent(true);
                        isBeingDragged = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Unary minus binds before the shift, so this is half the height negated; with
                // height 1000, an offset of -500 or lower snaps to the bottom.
                if (mParentLayout.getScrollY() <= -getHeight() >> 1) {
                    scrollToBottom();
                } else {
                    scrollToTop();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Every event feeds the velocity tracker, which is released when the drag ends or at the next
     * intercepted down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        createVelocityTracker(event);
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isBeingDragged = false;
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) event.getRawY();
                int dy = y - downY;
                if (!isBeingDragged) {
                    // A drag starts beyond twice the slop, and one slop is removed from the first
                    // step so the panel does not jump.
                    if (Math.abs(dy) > mTouchSlop * 2) {
                        isBeingDragged = true;
                        if (dy > 0) {
                            dy -= mTouchSlop;
                        } else {
                            dy += mTouchSlop;
                        }
                    }
                }
                if (isBeingDragged) {
                    requestParentDisallowInterceptTouchEvent(true);
                    downY = y;
                    // A downward finger move gives dy > 0 and a more negative parent offset; an
                    // offset above 0 is clamped so the panel never passes its top.
                    mParentLayout.scrollBy(0, -dy);
                    int scrollY = mParentLayout.getScrollY();
                    if (scrollY > 0) {
                        mParentLayout.scrollTo(0, 0);
                    }
                }
                if (dy > 0) {
                    flingDirection = 1;
                } else {
                    flingDirection = 0;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // Velocity is in pixels per second, capped at the system maximum. A fast
                    // release follows the last move's direction; a slow one goes to the nearer
                    // half, so height 1000 at offset -300 returns to the top.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int yVelocity = (int) mVelocityTracker.getYVelocity();
                    recycleVelocityTracker();
                    if (Math.abs(yVelocity) > mMinimumVelocity) {
                        if (flingDirection == 1) {
                            scrollToBottom();
                        } else if (flingDirection == 0) {
                            scrollToTop();
                        }
                    } else {
                        if (mParentLayout.getScrollY() <= -getHeight() >> 1) {
                            scrollToBottom();
                        } else {
                            scrollToTop();
                        }
                    }
                } else {
                    // A lifted touch that never became a drag counts as a click, then snaps to the
                    // nearer end.
                    if (action == MotionEvent.ACTION_UP && onSlidingListener != null) {
                        onSlidingListener.onClick(this);
                    }
                    if (mParentLayout.getScrollY() <= -getHeight() >> 1) {
                        scrollToBottom();
                    } else {
                        scrollToTop();
                    }
                }
                break;
        }
        return true;
    }

    public final void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Places the parent one pixel short of the bottom and animates to the top, so the animation
     * starts away from the exact end offset that computeScroll stops on.
     */
    public void smoothScrollToTop() {
        mParentLayout.scrollTo(0, -getHeight() + 1);
        scrollToTop();
    }

    /**
     * Same as smoothScrollToTop in reverse: starts one pixel below the top offset and animates to
     * the bottom.
     */
    public void smoothScrollToBottom() {
        mParentLayout.scrollTo(0, 1);
        scrollToBottom();
    }

    /**
     * Animates from the current offset back to 0, with the duration taken from computeDuration.
     */
    public final void scrollToTop() {
        int scrollY = mParentLayout.getScrollY();
        int duration = computeDuration(scrollY);
        mScroller.startScroll(0, scrollY, 0, -scrollY, duration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public final void scrollToBottom() {
        int scrollY = mParentLayout.getScrollY();
        // The distance to the bottom is the height plus the negative offset: height 1000 at offset
        // -300 is 700 px away.
        int duration = computeDuration(getHeight() + scrollY);
        mScroller.startScroll(0, scrollY, 0, -getHeight() - scrollY, duration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 500 ms minus 1 ms per percent of the height covered: full height takes 400 ms, half takes
     * 450 ms, and no distance takes 500 ms.
     */
    public final int computeDuration(int dy) {
        return (500 - ((int) (Math.abs(dy) * 1.0f / getHeight() * 100)));
    }

    /**
     * Moves the parent to each animated offset. Reaching exactly -height or 0 calls the matching
     * listener method and aborts the animation, so each end is reported once per animation.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mParentLayout.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
            if (mParentLayout.getScrollY() == -getHeight()) {
                if (onSlidingListener != null) {
                    onSlidingListener.onSlidingToBottom();
                }
                mScroller.abortAnimation();
            } else if (mParentLayout.getScrollY() == 0) {
                if (onSlidingListener != null) {
                    onSlidingListener.onSlidingToTop();
                }
                mScroller.abortAnimation();
            }
        }
    }

    public final void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * A recycled tracker must not be reused, so the field is cleared for createVelocityTracker to
     * obtain a fresh one.
     */
    public final void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * disInterceptTouchEvent lets the owner keep small downward moves for child views; onClick
     * fires only for an ACTION_UP that never became a drag.
     */
    public interface OnSlidingListener {
        void onClick(View v);

        boolean disInterceptTouchEvent();

        void onSlidingToTop();

        void onSlidingToBottom();
    }
}
