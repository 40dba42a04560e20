/*
 * Runs on a Timer thread 300 ms after a widget tap and settles what the tap count meant by then.
 * Action 0, scheduled by the first tap, broadcasts play/pause. Any other action, scheduled by the
 * second tap, broadcasts next. Both clear the controller's timer and reset its count.
 */
package app.playback;

import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

public final class PlaybackTimerTask extends TimerTask {
    public final int action;
    public final WidgetController controller;

    public PlaybackTimerTask(WidgetController widgetController, int action) {
        super();
        this.action = action;
        this.controller = widgetController;
    }

    @Override  // java.util.TimerTask
    public void run() {
        WidgetController widgetController;
        switch(this.action) {
            case 0: {
                widgetController = this.controller;
                // Locks the same monitor as the synchronized onButtonPressed, so a tap cannot
                // change the count while it is checked.
                synchronized(widgetController) {
                    // A count still at 1 means no second tap came in time. If music is playing, the
                    // service leaves the foreground before play/pause is sent. Any other count means
                    // a later tap has already cancelled this timer.
                    if(widgetController.clickState == 1) {
                        // Cancelling inside run lets this run finish and then ends the Timer's
                        // thread.
                        widgetController.timer.cancel();
                        widgetController.timer = null;
                        widgetController.clickState = 0;
                        if(widgetController.player.isPlaying()) {
                            widgetController.service.stopForeground(true);
                        }
                        widgetController.service.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE"));
                        return;
                    }
                }
                return;
            }
            default: {
                widgetController = this.controller;
                // This branch takes no lock; if a third tap has already reset the count to 0,
                // nothing is sent.
                Timer timer = widgetController.timer;
                if(timer != null) {
                    timer.cancel();
                    widgetController.timer = null;
                }
                if(widgetController.clickState == 2) {
                    widgetController.clickState = 0;
                    Intent intent = new Intent("com.cytevia.greenmusic.NOTIFY_NEXT");
                    widgetController.service.sendBroadcast(intent);
                }
            }
        }
    }
}
