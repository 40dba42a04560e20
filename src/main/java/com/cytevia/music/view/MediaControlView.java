package com.cytevia.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The mini player bar of the main screen. Its touches are also handed to another view (the play
 * panel's SlidingUpLayout), so a drag on the bar pulls the panel; a tap still clicks the bar.
 */
public class MediaControlView extends RelativeLayout {
    public View dispatchView;

    public MediaControlView(Context context) {
        super(context);
    }

    public MediaControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDispatchTouchEventView(View view) {
        this.dispatchView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dispatchView != null) {
            dispatchView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
