/*
 * Counts down the sleep time in one-second ticks and shows the remaining time as a menu item
 * title. At the end it clears the title, stores -1 under timing_play_time, stops playback and
 * shows a toast.
 */
package app.playback;

import android.os.CountDownTimer;
import android.support.v4.media.session.x_2;

import app.ui2.AppUtils;

import com.cytevia.music.activity.MainActivity;

public final class SleepTimer extends CountDownTimer {
    public final x_2 owner;

    public SleepTimer(x_2 owner, long j) {
        super(j, 1000);
        this.owner = owner;
    }

    @Override  // android.os.CountDownTimer
    public void onTick(long j) {
        // Each callback skips its work while the activity read from owner is null.
        MainActivity mainActivity = (MainActivity)this.owner.b;
        if(mainActivity != null) {
            // j is the remaining time in milliseconds, narrowed to int for formatting.
            mainActivity.setMenuItemTitle(AppUtils.formatTime(((int)j)));
        }
    }

    @Override  // android.os.CountDownTimer
    public void onFinish() {
        MainActivity mainActivity = (MainActivity)this.owner.b;
        if(mainActivity != null) {
            mainActivity.setMenuItemTitle("");
            mainActivity.setMenuItemTitle("");
            AppUtils.putInt(-1, mainActivity, "timing_play_time");
            mainActivity.playerController.stopPlayback();
            AppUtils.showToast(mainActivity, mainActivity.getString(2131820920));
        }
    }
}
