package com.cytevia.music.activity;

import android.view.View;

import com.cytevia.greenmusic.util.Utils;

/**
 * The about screen's comment row: opens this app's page in an app store, where the user can
 * rate and comment.
 */
public final class AboutCommentListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutCommentListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Utils.openInAppStore(activity);
    }
}
