/*
 * Turns each finished edit of the start-time display into milliseconds, stores it on the view and
 * tells its listener; the before and during callbacks do nothing.
 */
package listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.cytevia.music.view.StartTimeEditorView;

/**
 * Text watchers keyed by kind. 0: StartTimeEditorView's display; typed text of the form
 * mm:ss:SSS becomes the start time. Text the view writes itself, or text that does not parse
 * (yet), changes nothing.
 */
public final class DisplayTextWatcher implements TextWatcher {
    public final StartTimeEditorView view;
    public final int kind;

    public DisplayTextWatcher(StartTimeEditorView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 0: {
                if (view.updatingText) {
                    return;
                }
                String[] parts = s.toString().split(":");
                // Needs exactly three fields, so "1:02" or "1:02:300:4" returns with nothing
                // changed.
                if (parts.length != 3) {
                    return;
                }
                // A non-numeric or empty middle field, as in "1::300", throws before the
                // assignment, so startTime keeps its old value and the listener is not called.
                try {
                    // Fields are summed as minutes, seconds and milliseconds: "1:02:300" gives
                    // 60000 + 2000 + 300 = 62300. No field is range-checked, so "0:75:0" gives
                    // 75000.
                    int time = Integer.parseInt(parts[0].trim()) * 60000
                            + Integer.parseInt(parts[1].trim()) * 1000
                            + Integer.parseInt(parts[2].trim());
                    // A negative total such as "-1:00:000" is clamped to 0.
                    view.startTime = Math.max(0, time);
                } catch (NumberFormatException e) {
                    return;
                }
                if (view.timeChangeListener != null) {
                    view.timeChangeListener.onTimeChanged(view.startTime);
                }
                break;
            }
        }
    }
}
