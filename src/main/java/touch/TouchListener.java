package touch;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds a view's touches to a gesture detector: kind 0 the player pager of MainActivity, 1 the
 * LyricView.
 */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final GestureDetector detector;

    public TouchListener(int kind, GestureDetector detector) {
        this.kind = kind;
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (this.kind) {
            case 0:
            default:
                return this.detector.onTouchEvent(event);
        }
    }
}
