/*
 * Keeps the home-screen widgets in step with playback and turns taps on them into commands.
 * onEvent records each event and creates and connects the playback client on first use. Once the
 * client is active, it sends widget clicks to onButtonPressed and other events to playerCallbacks.
 * updateWidgets redraws every widget with the current portrait and a click intent that starts the
 * playback service with the widget click extras. Taps are counted in clickState, and a Timer with
 * PlaybackTimerTask decides after 300 ms how many arrived.
 */
package app.playback;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.widget.RemoteViews;

import app.listener.PlayerCallbacks;
import app.model.ArtistPortrait;
import app.playback.control.PlaybackClient;
import app.ui.CallbackDispatcher;
import app.ui2.AppUtils;
import app.ui2.ThemeTint;

import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.service.GreenMusicWidgetProvider;
import com.cytevia.music.service.MusicPlaybackService;

import java.util.Timer;

public final class WidgetController {
    public Intent clickIntent;
    /**
     * Taps not yet settled; it stays between 0 and 2 between calls.
     */
    public int clickState;
    public final NotificationReceiver host;
    public String lastEvent;
    public PlaybackClient player;
    /**
     * PendingIntents cached by widget id, so each widget's intent is built once.
     */
    public final SparseArray pendingIntents;
    public final PlayerCallbacks playerCallbacks;
    public boolean isForeground;
    public final MusicPlaybackService service;
    public RemoteViews views;
    public final CallbackDispatcher dispatcher;
    public final ComponentName widgetComponent;
    public final AppWidgetManager widgetManager;
    /**
     * At most one pending Timer; each tap cancels the previous one before scheduling.
     */
    public Timer timer;

    public WidgetController(final MusicPlaybackService service, final NotificationReceiver host) {
        this.pendingIntents = new SparseArray();
        this.playerCallbacks = new PlayerCallbacks(9, this);
        this.dispatcher = new CallbackDispatcher(16, this);
        this.service = service;
        this.host = host;
        this.widgetManager = AppWidgetManager.getInstance(service);
        this.widgetComponent = new ComponentName(service, GreenMusicWidgetProvider.class);
    }

    public static void updateWidgets(final WidgetController widgetController) {
        final ArtistPortrait sessionState = CallbackDispatcher.getInstance().getSessionState();
        final int[] appWidgetIds = widgetController.widgetManager.getAppWidgetIds(widgetController.widgetComponent);
        // One RemoteViews is rebuilt per call and shared by all widgets.
        widgetController.views = new RemoteViews((widgetController.service).getPackageName(), 2131492904);
        for (final int n : appWidgetIds) {
            final RemoteViews views = widgetController.views;
            // Using the widget id as request code gives each widget its own PendingIntent instead
            // of one replacing another, though all carry the same click extras.
            PendingIntent service = (PendingIntent) widgetController.pendingIntents.get(n);
            if (service == null) {
                if (widgetController.clickIntent == null) {
                    (widgetController.clickIntent = new Intent(widgetController.service, MusicPlaybackService.class)).putExtra("flag_appwidget", true);
                    widgetController.clickIntent.putExtra("flag_appwidget_event", "flag_appwidget_event_click");
                }
                service = PendingIntent.getService(widgetController.service, n, widgetController.clickIntent, AppUtils.pendingIntentFlags());
                widgetController.pendingIntents.put(n, service);
            }
            views.setOnClickPendingIntent(2131296370, service);
            // Without session state the image is cleared. With it, the portrait is used, or else a
            // default bitmap that is drawn once from a drawable and cached in AppUtils for later
            // calls.
            if (sessionState != null) {
                Bitmap defaultBitmap;
                if ((defaultBitmap = sessionState.getDisplayPortrait()) == null) {
                    if (AppUtils.defaultBitmap == null) {
                        AppUtils.defaultBitmap = ThemeTint.drawableToBitmap(widgetController.service, 2131230872);
                    }
                    defaultBitmap = AppUtils.defaultBitmap;
                }
                widgetController.views.setImageViewBitmap(2131296370, defaultBitmap);
            }
            else {
                widgetController.views.setImageViewBitmap(2131296370, null);
            }
            widgetController.widgetManager.updateAppWidget(n, widgetController.views);
        }
    }

    // one tap toggles playback, two taps skip to the next song, three taps go to the previous one
    public synchronized void onButtonPressed() {
        // With no current song, a tap opens the main activity instead of being counted.
        if (this.player.getCurrentSong() == null) {
            final Intent intent = new Intent(this.service, MainActivity.class);
            intent.setFlags(872415232);
            this.service.startActivity(intent);
            return;
        }
        // Trace: one tap sets the count to 1 and schedules action 0. A second tap within 300 ms
        // cancels that, sets 2 and schedules action 1. A third cancels that too, resets to 0 and
        // broadcasts previous at once.
        switch (this.clickState) {
            case 0: {
                ++this.clickState;
                if (this.timer != null) {
                    this.timer.cancel();
                    this.timer = null;
                }
                (this.timer = new Timer()).schedule(new PlaybackTimerTask(this, 0), 300L);
                break;
            }
            case 1: {
                ++this.clickState;
                if (this.timer != null) {
                    this.timer.cancel();
                    this.timer = null;
                }
                (this.timer = new Timer()).schedule(new PlaybackTimerTask(this, 1), 300L);
                break;
            }
            case 2: {
                ++this.clickState;
                if (this.timer != null) {
                    this.timer.cancel();
                    this.timer = null;
                }
                this.clickState = 0;
                this.service.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_PRE"));
                break;
            }
        }
    }

    public void onEvent(final String lastEvent) {
        this.lastEvent = lastEvent;
        // The first event only creates and connects the client; it is kept in lastEvent but not
        // handled here.
        if (this.player == null) {
            (this.player = new PlaybackClient(this.service)).connect(this.dispatcher);
            return;
        }
        // Events arriving while the client is inactive are dropped, apart from being kept in
        // lastEvent.
        if (!this.player.active) {
            return;
        }
        if ("flag_appwidget_event_click".equals(lastEvent)) {
            this.onButtonPressed();
            return;
        }
        // Any non-click event refreshes from the current song, passing false.
        this.playerCallbacks.onSongChanged(this.player.getCurrentSong(), false);
    }
}
