/*
 * Handles widget event strings passed to onEvent. The first event creates a MediaService and
 * defers handling to connectionListener; later events are handled right away if the service is
 * connected. Playback callbacks redraw every widget instance with the cached artist image and a
 * per-widget click PendingIntent that starts MusicPlaybackService with click extras. onClick
 * counts taps in 300 ms windows: one toggles play/pause, two go to next and three go to previous.
 * With nothing queued, it opens MainActivity instead. onDestroy disconnects and drops the
 * callback.
 */
package com.cytevia.greenmusic.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.cytevia.greenmusic.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.greenmusic.model.ArtistInfo;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.util.ArtistHelper;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 桌面小组件服务，接收相关事件处理
 */

public class GreenMusicWidgetService {

    public final AppWidgetManager appWidgetManager;
    public final ComponentName appWidgetProvider;
    public final MusicPlaybackService mService;
    public final MediaNotification notification;
    public MediaService mMediaService;
    /**
     * Cache of click PendingIntents keyed by widget id, filled lazily by getPendingIntent.
     */
    public final SparseArray clickPendingIntents = new SparseArray();
    /**
     * Rebuilt on each updateAppWidget call and shared by all widget ids in that pass.
     */
    public RemoteViews appWidgetViews;
    public Intent clickIntent;
    public Timer timer;
    public int clickCount;
    /**
     * Set when the service connects for an update event; the next artist change clears it and
     * cancels the notification again.
     */
    public boolean isStopForeground;
    /**
     * Latest event given to onEvent; connectionListener reads it, so an event arriving before
     * connection replaces any earlier one.
     */
    public String eventType;

    public GreenMusicWidgetService(MusicPlaybackService mService, MediaNotification notification) {
        this.mService = mService;
        this.notification = notification;
        appWidgetManager = AppWidgetManager.getInstance(mService);
        appWidgetProvider = new ComponentName(mService, GreenMusicWidgetProvider.class);
    }

    public void onEvent(String eventType) {
        MLog.i("eventType = " + eventType);
        this.eventType = eventType;
        // The first event only starts the connection; the event itself is handled in onConnected.
        if (mMediaService == null) {
            mMediaService = new MediaService(mService);
            mMediaService.connectService(connectionListener);
        } else {
            // While the connection is still pending, the event is not handled here; only its type
            // was stored above.
            if (mMediaService.isConnected()) {
                if ("flag_appwidget_event_click".equals(eventType)) {
                    onClick();
                } else {
                    // Any non-click event, such as update, redraws the widgets through the
                    // callback path.
                    callback.onPlaybackQueueItemChanged(mMediaService.getCurrentQueueItem(), false);
                }
            }
        }
    }

    public void onDestroy() {
        if (mMediaService != null) {
            mMediaService.disConnectService();
            // mMediaService is kept, so a later onEvent goes to the isConnected check rather than
            // creating a new connection.
            mMediaService.removeCallback(callback);
        }
    }


    /**
     * Queue changes and artist changes both redraw all widgets; the queue item itself is ignored
     * because updateAppWidget reads the artist cache.
     */
    public final Playback.Callback callback = new Playback.Callback() {

        @Override
        public void onPlaybackQueueItemChanged(Music music, boolean queueItemChanged) {
            updateAppWidget();
        }

        @Override
        public void onPlaybackArtistChanged(String artist) {
            // One-shot: after an update-triggered connection, the first artist change cancels the
            // notification once more.
            if (isStopForeground) {
                isStopForeground = false;
                notification.cancelNotify();
            }
            updateAppWidget();
        }
    };

    public final MediaService.ConnectionListener connectionListener = new MediaService.ConnectionListener() {
        @Override
        public void onConnected() {
            MLog.i("MediaService connected successfully");
            mMediaService.addCallback(callback);
            // Draws the widgets immediately on connect, before the stored event is handled.
            callback.onPlaybackQueueItemChanged(mMediaService.getCurrentQueueItem(), false);
            if ("flag_appwidget_event_click".equals(eventType)) {
                onClick();
            } else if ("flag_appwidget_event_update".equals(eventType)) {
                isStopForeground = true;
                // For an update event, the notification is cancelled now, and isStopForeground
                // arms one more cancel on the next artist change.
                notification.cancelNotify();
            }
        }
    };

    /**
     * Synchronized so that the first-tap timer task, which locks the same object, sees a
     * consistent timer and clickCount.
     */
    public final synchronized void onClick() {
        if (mMediaService.getCurrentQueueItem() != null) {
            if (clickCount == 0) {
                clickCount++;
                cancelClickCountTimer();
                timer = new Timer();
                final Timer clickTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (GreenMusicWidgetService.this) {
                            // Skips a task whose timer was replaced by a later tap; for example, a
                            // second tap cancels and swaps the timer before this runs.
                            if (timer != clickTimer) {
                                return;
                            }
                            timer.cancel();
                            timer = null;
                            if (clickCount == 1) {
                                clickCount = 0;
                                if (mMediaService.isPlaying()) {
                                    // When playing, foreground status and its notification are
                                    // dropped before the play/pause broadcast.
                                    mService.stopForeground(true);
                                }
                                mService.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE"));
                            }
                        }
                    }
                }, 300);
            } else if (clickCount == 1) {
                clickCount++;
                cancelClickCountTimer();
                // Replaces the first-tap timer, so its pending task either never runs or exits on
                // the identity check.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        cancelClickCountTimer();
                        if (clickCount == 2) {
                            clickCount = 0;
                            mService.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_NEXT"));
                        }
                    }
                }, 300);
            } else if (clickCount == 2) {
                clickCount++;
                // The third tap sends previous immediately and resets the count for the next
                // sequence.
                cancelClickCountTimer();
                clickCount = 0;
                mService.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_PRE"));
            }
        } else {
            Intent intent = new Intent(mService, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity rather than stacking
            // another; NEW_TASK is needed because this starts from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mService.startActivity(intent);
        }
    }

    public final void cancelClickCountTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void updateAppWidget() {
        // Artist info comes from ArtistCache. Null info clears the image, and a null bitmap falls
        // back to the default artist picture.
        ArtistInfo artistInfo = ArtistCache.getCache().get();

        // With no placed widgets the id array is empty and the loop does nothing.
        int[] appWidgetIDs = appWidgetManager.getAppWidgetIds(appWidgetProvider);

        appWidgetViews = new RemoteViews(mService.getPackageName(), 2131492904);
        for (int appWidgetID : appWidgetIDs) {
            // Each widget's album image gets a click PendingIntent that uses that widget's id as
            // its request code.
            appWidgetViews.setOnClickPendingIntent(R.id.iv_album, getPendingIntent(appWidgetID));
            if (artistInfo != null) {
                Bitmap bitmap = artistInfo.getImage();
                if (bitmap == null) {
                    bitmap = ArtistHelper.getDefaultArtist(mService);
                }
                appWidgetViews.setImageViewBitmap(R.id.iv_album, bitmap);
            } else {
                appWidgetViews.setImageViewBitmap(R.id.iv_album, null);
            }
            appWidgetManager.updateAppWidget(appWidgetID, appWidgetViews);
        }
    }

    public final PendingIntent getPendingIntent(int appWidgetID) {
        // One PendingIntent per widget id; using the id as request code keeps them distinct even
        // though all wrap the same click Intent.
        PendingIntent pendingIntent = (PendingIntent) clickPendingIntents.get(appWidgetID);
        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getService(mService, appWidgetID, getClickIntent(),
                    Utils.getPendingIntentFlags(true, PendingIntent.FLAG_UPDATE_CURRENT));
            clickPendingIntents.put(appWidgetID, pendingIntent);
        }
        return pendingIntent;
    }

    public final Intent getClickIntent() {
        // Built once and reused; its extras mirror GreenMusicWidgetProvider's keys but carry the
        // click event value.
        if (clickIntent == null) {
            clickIntent = new Intent(mService, MusicPlaybackService.class);
            clickIntent.putExtra("flag_appwidget", true);
            clickIntent.putExtra("flag_appwidget_event", "flag_appwidget_event_click");
        }
        return clickIntent;
    }
}
