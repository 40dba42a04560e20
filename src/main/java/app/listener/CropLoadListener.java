/*
 * Follows image loading in the crop view. A load failure is reported and closes the crop screen, a
 * finished load fades the crop view in over 300 ms, and scale and rotate events are ignored.
 */
package app.listener;

import android.view.animation.AccelerateInterpolator;

import com.yalantis.ucrop.view.TransformImageView;
import com.cytevia.music.activity.CropActivity;

public final class CropLoadListener implements TransformImageView.TransformImageListener {
    public final CropActivity activity;

    @Override
    public final void onLoadFailure(Exception e) {
        CropActivity act = this.activity;
        act.reportError(e);
        act.finish();
    }

    @Override
    public final void onLoadComplete() {
        this.activity.cropView.animate().alpha(1f).setDuration(300)
                .setInterpolator(new AccelerateInterpolator());
    }

    @Override
    public final void onScale(float f) {
    }

    @Override
    public final void onRotate(float f) {
    }

    public CropLoadListener(CropActivity activity) {
        this.activity = activity;
    }
}
