/*
 * Shows a start time held in milliseconds as minutes:seconds:milliseconds text, with plus and
 * minus buttons in an inflated layout. The constructor gives this view to a step listener for each
 * button, tagged 0 and 1, and to a text watcher, then renders the initial value. The listeners
 * receive the view itself, so they share its public startTime, updatingText and timeChangeListener
 * fields.
 */
package com.cytevia.music.view;

import listeners.StepClickListener;
import listeners.DisplayTextWatcher;
import listeners.TimeChangeListener;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cytevia.greenmusic.R;

public class StartTimeEditorView extends LinearLayout {
    public static final int DEFAULT_START_TIME = 0;

    public final EditText timeDisplay;
    public final Button plusButton;
    public final Button minusButton;

    public int startTime = DEFAULT_START_TIME;
    // Set while the display text is written programmatically
    public boolean updatingText = false;
    public TimeChangeListener timeChangeListener;

    public StartTimeEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_start_time_editor, this, true);

        timeDisplay = findViewById(R.id.et_time_display);
        plusButton = findViewById(R.id.btn_time_plus);
        minusButton = findViewById(R.id.btn_time_minus);

        timeDisplay.setInputType(InputType.TYPE_CLASS_TEXT);
        timeDisplay.setFocusable(true);
        timeDisplay.setFocusableInTouchMode(true);

        plusButton.setOnClickListener(new StepClickListener(this, 0));
        minusButton.setOnClickListener(new StepClickListener(this, 1));

        timeDisplay.addTextChangedListener(new DisplayTextWatcher(this, 0));
        // Renders the default 0 as 00:00:000 after the watcher is attached.
        updateDisplay();
    }

    /**
     * Example: 83456 ms gives minute 1, remainder 23456, second 23 and millisecond 456, shown as
     * 01:23:456. Negative values are shown as zero. Minutes are not capped, so 100 or more print
     * three digits.
     */
    public final void updateDisplay() {
        updatingText = true;
        int displayValue = startTime < 0 ? 0 : startTime;
        int minute = displayValue / 60000;
        int remain = displayValue % 60000;
        int second = remain / 1000;
        int millisecond = remain % 1000;
        String text = String.format("%02d:%02d:%03d", minute, second, millisecond);
        timeDisplay.setText(text);
        updatingText = false;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setOnTimeChangeListener(TimeChangeListener listener) {
        this.timeChangeListener = listener;
    }

    public void setStartTime(int time) {
        // Negative input is stored as 0 before the display is redrawn.
        startTime = Math.max(0, time);
        updateDisplay();
    }
}
