/*
 * Moves its parent ViewGroup vertically by scrolling it between scrollY 0 and minus its own
 * height, like a panel that the finger drags and that settles at one end. onInterceptTouchEvent
 * takes over downward drags, or any touch during an animation. onTouchEvent then scrolls the
 * parent with the finger, and on release it picks an end by fling velocity and last direction or
 * by the halfway point. slideUp and slideDown animate through scroller, and computeScroll applies
 * each frame; on reaching an end it flips MainActivity's inPlayPanel and pauses or resumes the
 * current PlayerFragment and the screen wake lock. The scroll position is saved in a Bundle, and
 * onLayout snaps to the far end after a nonzero restore.
 */
package com.cytevia.music.view;

import overlay.OverlayHolder;

import compat.ViewRefresher;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.cytevia.music.activity.MainActivity;

import lyric.view.EaseOutQuintInterpolator;
import lyric.view.SlidingListener;

import app.fragment.PlayerFragment;

public class SlidingUpLayout extends RelativeLayout {

    public static final EaseOutQuintInterpolator scrollInterpolator = new EaseOutQuintInterpolator();
    public final int touchSlop;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    public final Scroller scroller;
    public int lastRawX;
    public int lastRawY;
    public boolean isDragging;
    public ViewGroup contentView;
    public VelocityTracker velocityTracker;
    public SlidingListener slidingListener;
    /**
     * 1 when the last move went down, 0 otherwise; it decides the end after a fast fling.
     */
    public int lastDirection = 0;
    /**
     * -1 until a state restore supplies a value; while contentView is unset, onLayout treats any
     * value other than 0 as the far end.
     */
    public int savedScrollY = -1;

    public SlidingUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new Scroller(getContext(), scrollInterpolator);
    }

    public void slideUp() {
        int startY = contentView.getScrollY();
        //滑动时间
        int duration = 500 - (int) ((float) (Math.abs(getHeight() + startY)) * 1.0f / getHeight() * 100);
        int dy = -getHeight() - startY;
        scroller.startScroll(0, startY, 0, dy, duration);
        ViewRefresher.postInvalidateOnAnimation(this);
    }

    public void slideDown() {
        int startY = contentView.getScrollY();
        //滑动时间
        int duration = 500 - (int) ((float) (Math.abs(startY)) * 1.0f / getHeight() * 100);
        int dy = -startY;
        scroller.startScroll(0, startY, 0, dy, duration);
        ViewRefresher.postInvalidateOnAnimation(this);
    }

    public void collapseToPeek() {
        // Jumps to one pixel short of -height, then animates back to 0; with height 1000 that
        // takes 401 ms.
        contentView.scrollTo(0, -getHeight() + 1);
        slideDown();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            ViewRefresher.postInvalidateOnAnimation(this);
            // Positions are compared exactly; the scroller ends on its final value, so each end
            // state is seen on the last frame. inPlayPanel keeps the callbacks from repeating.
            // slidingListener must be an OverlayHolder whose target is the MainActivity.
            if (contentView.getScrollY() == -getHeight()) {
                if (slidingListener != null) {
                    MainActivity activity = (MainActivity) ((OverlayHolder) slidingListener).target;
                    if (activity.inPlayPanel) {
                        activity.inPlayPanel = false;
                        // The player page is the fragment at the pager's current item; if it is
                        // missing, that step is skipped but the wake lock still updates.
                        PlayerFragment fragment = (PlayerFragment) activity.pageFragments.get(activity.viewPager.getCurrentItem());
                        if (fragment != null) {
                            fragment.suspendPlayback();
                        }
                        activity.updateScreenWakeLock(false);
                    }
                }
                // Ends the animation at the edge, so no more frames are requested.
                scroller.abortAnimation();
            } else if (contentView.getScrollY() == 0) {
                if (slidingListener != null) {
                    MainActivity activity = (MainActivity) ((OverlayHolder) slidingListener).target;
                    if (!activity.inPlayPanel) {
                        activity.inPlayPanel = true;
                        PlayerFragment fragment = (PlayerFragment) activity.pageFragments.get(activity.viewPager.getCurrentItem());
                        if (fragment != null) {
                            fragment.resumePlayback();
                        }
                        // Keeps the screen on only while something is playing.
                        activity.updateScreenWakeLock(activity.playerController.isPlaying());
                    }
                }
                scroller.abortAnimation();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker != null) {
                    // Each new gesture starts with a fresh velocity record.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                if (!scroller.isFinished()) {
                    // Touching during an animation stops it where it is and claims the gesture at
                    // once; the same DOWN then reaches onTouchEvent, which records the press
                    // point.
                    scroller.abortAnimation();
                    isDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                } else {
                    // Raw screen coordinates are used because scrolling the parent moves this
                    // view, which would shift view-local coordinates under the finger.
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas since the previous event, not since the press.
                int dx = (int) event.getRawX() - lastRawX;
                int dy = (int) event.getRawY() - lastRawY;
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                if (isDragging) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                // Only a downward step that is more vertical than horizontal is taken over; upward
                // and sideways moves stay with the children.
                if (dy > 0 && dy > Math.abs(dx)) {
                    MainActivity activity = (MainActivity) ((OverlayHolder) slidingListener).target;
                    // On page 1 with a song loaded, small downward steps of up to twice the slop
                    // are left to the children. Requires slidingListener to be set.
                    if (activity.viewPager.getCurrentItem() == 1 && activity.playerController.getCurrentSong() != null && dy <= touchSlop * 2) {
                        break;
                    }
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    isDragging = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Unary minus binds before the shift, so the threshold is half the height, rounded
                // down. With height 1000, a scrollY of -500 or less slides to -1000, and anything
                // above that returns to 0.
                if (contentView.getScrollY() <= -getHeight() >> 1) {//自动滑到整个界面
                    slideUp();
                } else {//自动滑到初始状态
                    slideDown();
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // savedScrollY starts at -1, so the first layout snaps to -height unless a restored 0
            // says otherwise; a later layout change while the parent is offset also snaps to the
            // far end.
            if (contentView == null && savedScrollY != 0 || contentView != null && contentView.getScrollY() != 0) {
                contentView = (ViewGroup) getParent();
                contentView.scrollTo(0, -getHeight());
            } else {
                contentView = (ViewGroup) getParent();
            }

        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Unwraps the Bundle written by onSaveInstanceState, so the superclass receives its
            // own state.
            savedScrollY = bundle.getInt("savedScrollY");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        // -1 before the first layout.
        bundle.putInt("savedScrollY", contentView != null ? contentView.getScrollY() : -1);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            // Created lazily and fed every event of the gesture, including the DOWN.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                lastRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Until a drag starts, lastRawY stays at the press point, so offset is the total
                // movement. The drag starts beyond twice the slop, and one slop is taken off to
                // avoid a jump. Example: slop 8 and a downward move of 20 scroll by 12.
                int offset = (int) event.getRawY() - lastRawY;
                if (!isDragging && Math.abs(offset) > touchSlop * 2) {
                    isDragging = true;
                    if (offset > 0) {
                        offset -= touchSlop;
                    } else {
                        offset += touchSlop;
                    }
                }
                if (isDragging) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    lastRawY = (int) event.getRawY();
                    // A finger moving down gives a positive offset and lowers scrollY toward
                    // -height; a scrollY above 0 is clamped, so the panel cannot be pushed past 0.
                    contentView.scrollBy(0, -offset);
                    if (contentView.getScrollY() > 0) {
                        contentView.scrollTo(0, 0);
                    }
                }
                // A zero offset counts as upward.
                if (offset > 0) {
                    lastDirection = 1;//手指下滑
                } else {
                    lastDirection = 0;//手指上拉
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!isDragging) {
                    // A release without a drag still settles the panel at the nearer end.
                    if (contentView.getScrollY() <= -getHeight() >> 1) {//自动滑到整个界面
                        slideUp();
                    } else {//自动滑到初始状态
                        slideDown();
                    }
                    break;
                }
                isDragging = false;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);//1000代表1s，单位是像素/秒
                int vy = (int) velocityTracker.getYVelocity();
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                //判断收指滑动方向或由lastDirection来决定
                if (Math.abs(vy) > minFlingVelocity) {
                    if (lastDirection == 1) {//滑动到整个界面
                        slideUp();
                    } else if (lastDirection == 0) {//滑动到初始状态
                        slideDown();
                    }
                } else {
                    if (contentView.getScrollY() <= -getHeight() >> 1) {
                        slideUp();//滑动到整个界面
                    } else {
                        slideDown();//滑动到初始状态
                    }
                }
                break;
        }
        // Always true, so this view keeps receiving the rest of the gesture.
        return true;
    }

    public void setOnSlidingListener(SlidingListener listener) {
        this.slidingListener = listener;
    }
}
