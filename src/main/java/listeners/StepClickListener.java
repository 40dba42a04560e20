/*
 * Each click moves the view's start time by 100 ms through setStartTime, then reports the
 * resulting time to the view's listener.
 */
package listeners;

import android.view.View;

import com.cytevia.music.view.StartTimeEditorView;

/**
 * StartTimeEditorView's step buttons, by kind: 0 plus, 1 minus, 100 ms a click.
 */
public final class StepClickListener implements View.OnClickListener {
    public final StartTimeEditorView view;
    public final int kind;

    public StepClickListener(StartTimeEditorView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                view.setStartTime(view.startTime + 100);
                break;
            case 1:
                view.setStartTime(view.startTime - 100);
                break;
        }
        // Reads startTime back after the setter, so the listener gets whatever setStartTime
        // stored; any other kind skips the step but still notifies.
        if (view.timeChangeListener != null) {
            view.timeChangeListener.onTimeChanged(view.startTime);
        }
    }
}
