/*
 * Extends ViewPager so that every touch event is also passed to a GestureDetector through an
 * OnTouchListener. A double tap is forwarded to an optional DoubleTapListener while swipe paging
 * keeps working.
 */
package com.cytevia.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 播放界面的 ViewPager，主要重写了触摸事件并添加了双击点击在回调处理
 */
public class PlayViewPager extends ViewPager {
    private DoubleTapListener doubleTapListener;

    public PlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When the detector reports an event as handled, the touch listener returns true and
        // ViewPager's own onTouchEvent is skipped for that event.
        setOnTouchListener(new GestureTouchListener(new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    // Returns true only while a listener is set, which marks the double tap as
                    // consumed. Without a listener it falls back to the default, which returns
                    // false.
                    public final boolean onDoubleTap(MotionEvent e) {
                        if (doubleTapListener != null) {
                            doubleTapListener.onDoubleTap2();
                            return true;
                        } else {
                            return super.onDoubleTap(e);
                        }
                    }
                })));
    }

    /**
     * The field is read on each double tap, so the listener can be replaced at any time. Passing
     * null stops the forwarding.
     */
    public void setDoubleTapListener(DoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    private final class GestureTouchListener implements OnTouchListener {
        GestureDetector detector;

        GestureTouchListener(GestureDetector detector) {
            this.detector = detector;
        }

        public final boolean onTouch(View v, MotionEvent event) {
            return detector.onTouchEvent(event);
        }
    }

    public interface DoubleTapListener {
        public void onDoubleTap2();
    }
}
