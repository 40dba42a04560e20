/*
 * Clears the main activity's portrait image when an animation ends, so a fade-out leaves no bitmap
 * behind; start and repeat events do nothing.
 */
package app.listener;

import android.view.animation.Animation;

import com.cytevia.music.activity.MainActivity;

public final class ClearImageAnimationListener implements Animation.AnimationListener {
    public final MainActivity activity;

    public ClearImageAnimationListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // This runs after the last frame, so the image stays visible for the whole animation.
        activity.portraitView.setImageBitmap(null);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

}
