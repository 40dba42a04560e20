package com.cytevia.music.activity;

import android.view.View;

/**
 * The colour screen's back button: closes the screen without saving.
 */
public final class ColorSelectBackListener implements View.OnClickListener {
    public final ColorSelectActivity activity;

    public ColorSelectBackListener(ColorSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
