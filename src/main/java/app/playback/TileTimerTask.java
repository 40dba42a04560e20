/*
 * Behaviour depends on action. Actions 0 and 1 settle the tile service's tap count once its wait
 * ends, and any other action redraws the spectrum fragment's view. The owner must be of the type
 * the action expects, or the cast throws.
 */
package app.playback;

import android.content.ComponentCallbacks;
import android.content.Intent;

import app.player.SpectrumFragment;

import com.cytevia.music.service.GreenMusicTileService;

import java.util.Timer;
import java.util.TimerTask;

public final class TileTimerTask extends TimerTask {
    public final int action;
    public final ComponentCallbacks owner;

    public TileTimerTask(ComponentCallbacks componentCallbacks, int action) {
        super();
        this.action = action;
        this.owner = componentCallbacks;
    }

    @Override  // java.util.TimerTask
    public void run() {
        ComponentCallbacks componentCallbacks = this.owner;
        switch(this.action) {
            case 0: {
                synchronized(componentCallbacks) {
                    // A count still at 1 after the wait toggles play/pause and then sends close. Any
                    // other count means a later tap has already cancelled this timer.
                    if(((GreenMusicTileService)componentCallbacks).clickCount == 1) {
                        ((GreenMusicTileService)componentCallbacks).clickTimer.cancel();
                        ((GreenMusicTileService)componentCallbacks).clickTimer = null;
                        ((GreenMusicTileService)componentCallbacks).clickCount = 0;
                        ((GreenMusicTileService)componentCallbacks).sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE"));
                        ((GreenMusicTileService)componentCallbacks).sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_CLOSE"));
                    }
                }
                return;
            }
            // Follows a second tap: it drops the pending timer and, if the count is still 2,
            // resets it and broadcasts next. Unlike action 0, it takes no lock.
            case 1: {
                Timer timer = ((GreenMusicTileService)componentCallbacks).clickTimer;
                if(timer != null) {
                    timer.cancel();
                    ((GreenMusicTileService)componentCallbacks).clickTimer = null;
                }
                if(((GreenMusicTileService)componentCallbacks).clickCount == 2) {
                    ((GreenMusicTileService)componentCallbacks).clickCount = 0;
                    ((GreenMusicTileService)componentCallbacks).sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_NEXT"));
                }
                return;
            }
            // postInvalidate queues the redraw for the UI thread, so the timer thread never draws
            // the view itself.
            default: {
                ((SpectrumFragment)componentCallbacks).spectraView.postInvalidate();
            }
        }
    }
}
