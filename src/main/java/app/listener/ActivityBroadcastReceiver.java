/*
 * Reacts to app broadcasts for one BaseThemeActivity, and kind chooses the reaction: 0 closes the
 * activity, 1 redraws its background, and any other value reapplies navigation-bar styling and
 * padding, then calls the activity's onNavigationChanged hook.
 */
package app.listener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytevia.music.R;

import app.ui2.AppUtils;

public final class ActivityBroadcastReceiver extends BroadcastReceiver {

    public final BaseThemeActivity owner;
    public final int kind;

    public ActivityBroadcastReceiver(BaseThemeActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0: {
                BaseThemeActivity activity = this.owner;
                // Storing the received intent first lets BaseThemeActivity.finish see the finish
                // action and skip its slide-out animation.
                activity.setIntent(intent);
                activity.finish();
                return;
            }
            case 1:
                this.owner.refreshBackground();
                return;
            default: {
                AppUtils.updateNavigationBar(this.owner);
                BaseThemeActivity activity = this.owner;
                activity.applyNavigationHeight(activity.findViewById(R.id.root_content));
                activity.onNavigationChanged();
            }
        }
    }
}
