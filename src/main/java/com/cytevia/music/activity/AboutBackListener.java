package com.cytevia.music.activity;

import android.view.View;

/**
 * The about screen's back button: closes the screen.
 */
public final class AboutBackListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutBackListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
