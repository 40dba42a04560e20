/*
 * Owns the ongoing media-playback notification of MusicPlaybackService and receives the broadcasts
 * its buttons send. Below API 24 it draws compact and expanded RemoteViews layouts and sets texts,
 * icons and colors on both. From 24 on it uses NotificationCompat actions with a MediaStyle tied
 * to the media session. buildNotification creates the builder and views, updateMetadata and
 * updateArtwork fill them and rebuild the Notification, and showForeground posts it under id 291.
 * onReceive maps each action to a playback, lyric-overlay or notification change, then rebuilds or
 * reposts through the shared builder, views and notification fields.
 */
package app.playback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import app.compat.TaskRunnable;
import app.model.ArtistPortrait;
import app.model.Music;
import app.AppContext;
import app.playback.control.PlaybackClient;
import app.ui.CallbackDispatcher;
import app.ui2.AppUtils;
import app.ui2.ThemeTint;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.service.MusicPlaybackService;

public final class NotificationReceiver extends BroadcastReceiver {
    public final MusicPlaybackService service;
    public final android.support.v4.media.session.MediaSessionCompat mediaSession;
    public final PlaybackBinder player;
    public final MediaSessionController lyricState;
    public final NotificationManager notificationManager;

    /**
     * Recreated on each buildNotification call. The RemoteViews are used only below API 24, while
     * builder and notification are shared by every later update method.
     */
    public RemoteViews compactViews;
    public RemoteViews expandedViews;
    public NotificationCompat.Builder builder;
    public Notification notification;

    /**
     * Pending broadcasts for the notification buttons, recreated by buildNotification and reused
     * by updateActions.
     */
    public PendingIntent playPauseIntent;
    public PendingIntent prevIntent;
    public PendingIntent nextIntent;
    public PendingIntent lyricIntent;

    /**
     * Icons drawn once, on first need, for releases below API 21, where the RemoteViews get
     * bitmaps instead of resource ids.
     */
    public Bitmap playBitmap;
    public Bitmap pauseBitmap;

    /**
     * player and lyricState must be set before buildNotification, because it ends in
     * updateMetadata, which reads the current song and play mode. cancelAll first removes every
     * notification this app had posted, and the filter lists the ten actions that onReceive
     * switches on.
     */
    public NotificationReceiver(MusicPlaybackService service, android.support.v4.media.session.MediaSessionCompat mediaSession) {
        this.service = service;
        this.mediaSession = mediaSession;
        this.player = service.binder;
        this.lyricState = service.mediaSessionHelper;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationManager.cancelAll();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE");
        filter.addAction("com.cytevia.greenmusic.NOTIFY_PRE");
        filter.addAction("com.cytevia.greenmusic.NOTIFY_NEXT");
        filter.addAction("com.cytevia.greenmusic.NOTIFY_EXIT");
        filter.addAction("com.cytevia.greenmusic.NOTIFY_CLOSE");
        filter.addAction("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE");
        filter.addAction("com.cytevia.greenmusic.NOTIFY_LYRIC_CLOSE");
        filter.addAction("com.cytevia.greenmusic.NOTIFY_LYRIC_LOCK");
        filter.addAction("com.cytevia.greenmusic.NOTIFY_INVERSE_COLOR");
        filter.addAction("com.cytevia.greenmusic.NOTIFY_SIZE_CHANGE");
        AppUtils.registerReceiver(service, this, filter);
        buildNotification();
    }

    /**
     * Builds a launcher-style intent for MainActivity so that tapping the notification body opens
     * the app; request code 0 is reused on every call.
     */
    public static PendingIntent createLaunchIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, 0, intent, AppUtils.pendingIntentFlags());
    }

    /**
     * Returns the current display portrait, or else a default cover drawn once from a drawable
     * resource and kept in AppUtils.defaultArtwork for all later calls.
     */
    public final Bitmap artworkOrDefault(ArtistPortrait songInfo) {
        if (songInfo.getDisplayPortrait() == null) {
            // lazily cached default cover
            if (AppUtils.defaultArtwork == null) {
                AppUtils.defaultArtwork = ThemeTint.drawableToBitmap(service, 2131230872);
            }
            return AppUtils.defaultArtwork;
        }
        return songInfo.getDisplayPortrait();
    }

    /**
     * Rebuilds the views, pending intents and builder from scratch, then ends in updateMetadata,
     * so each call also posts the notification again.
     */
    public final void buildNotification() {
        Context context = service;
        String packageName = context.getPackageName();
        compactViews = new RemoteViews(packageName, R.layout.music_notificatipn_small);
        expandedViews = new RemoteViews(packageName, R.layout.music_notification);
        Intent playIntent = new Intent("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE");
        // All of these broadcasts share request code 0 but carry different actions, so
        // PendingIntent keeps them apart instead of handing back one shared intent.
        playPauseIntent = PendingIntent.getBroadcast(context, 0, playIntent, AppUtils.pendingIntentFlags());
        prevIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.cytevia.greenmusic.NOTIFY_PRE"), AppUtils.pendingIntentFlags());
        nextIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.cytevia.greenmusic.NOTIFY_NEXT"), AppUtils.pendingIntentFlags());
        lyricIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE"), AppUtils.pendingIntentFlags());
        PendingIntent closeIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.cytevia.greenmusic.NOTIFY_EXIT"), AppUtils.pendingIntentFlags());
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 24) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Default");
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            builder.setSmallIcon(R.drawable.status_icon);
            builder.setContentIntent(createLaunchIntent(context));
            builder.setCustomContentView(compactViews);
            this.builder = builder;
            // The expanded layout is attached only while the notication_size preference is 0, its
            // default; any other value leaves only the compact view.
            if (AppUtils.getPreferences(context).getInt("notication_size", 0) == 0) {
                this.builder.setCustomBigContentView(expandedViews);
            }
            // The view ids don't match their roles: next carries the play/pause intent and play
            // carries the skip-forward intent. updateMetadata relies on this when it swaps the
            // icon on next.
            compactViews.setOnClickPendingIntent(R.id.next, playPauseIntent);
            expandedViews.setOnClickPendingIntent(R.id.next, playPauseIntent);
            compactViews.setOnClickPendingIntent(R.id.pre, prevIntent);
            expandedViews.setOnClickPendingIntent(R.id.pre, prevIntent);
            compactViews.setOnClickPendingIntent(R.id.play, nextIntent);
            expandedViews.setOnClickPendingIntent(R.id.play, nextIntent);
            compactViews.setOnClickPendingIntent(R.id.notification_close, closeIntent);
            expandedViews.setOnClickPendingIntent(R.id.notification_close, closeIntent);
            compactViews.setOnClickPendingIntent(R.id.notification_show_lyric, this.lyricIntent);
            expandedViews.setOnClickPendingIntent(R.id.notification_show_lyric, this.lyricIntent);
            refreshTextColor();
            // API 21 to 23 take the drawable resource directly; older releases get bitmaps
            // rendered by ThemeTint.drawableToBitmap.
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                compactViews.setImageViewResource(R.id.pre, R.drawable.ic_media_prev);
                expandedViews.setImageViewResource(R.id.pre, R.drawable.ic_media_prev);
                compactViews.setImageViewResource(R.id.play, R.drawable.ic_media_next);
                expandedViews.setImageViewResource(R.id.play, R.drawable.ic_media_next);
                compactViews.setImageViewResource(R.id.notification_close, R.drawable.ic_exit);
                expandedViews.setImageViewResource(R.id.notification_close, R.drawable.ic_exit);
            } else {
                Bitmap prevBitmap = ThemeTint.drawableToBitmap(context, R.drawable.ic_media_prev);
                Bitmap nextBitmap = ThemeTint.drawableToBitmap(context, R.drawable.ic_media_next);
                Bitmap closeBitmap = ThemeTint.drawableToBitmap(context, R.drawable.ic_exit);
                compactViews.setImageViewBitmap(R.id.pre, prevBitmap);
                expandedViews.setImageViewBitmap(R.id.pre, prevBitmap);
                compactViews.setImageViewBitmap(R.id.play, nextBitmap);
                expandedViews.setImageViewBitmap(R.id.play, nextBitmap);
                compactViews.setImageViewBitmap(R.id.notification_close, closeBitmap);
                expandedViews.setImageViewBitmap(R.id.notification_close, closeBitmap);
            }
            // Mode 0 keeps the layout's own colors. Mode 1 gives a white title and a white artist
            // at alpha 138 of 255 (about 54%). Mode 2 gives black at alpha 222 (about 87%) for the
            // title and 138 for the artist. Any other non-zero value leaves both colors at 0,
            // which is fully transparent.
            int mode = AppUtils.getPreferences(context).getInt("notication_textcolor", 0);
            if (mode != 0) {
                int titleColor = 0;
                int artistColor = 0;
                switch (mode) {
                    case 1: {
                        titleColor = Color.WHITE;
                        artistColor = Color.argb(138, 255, 255, 255);
                    }
                    break;
                    case 2: {
                        titleColor = Color.argb(222, 0, 0, 0);
                        artistColor = Color.argb(138, 0, 0, 0);
                    }
                }
                expandedViews.setTextColor(R.id.music_title, titleColor);
                compactViews.setTextColor(R.id.music_title, titleColor);
                expandedViews.setTextColor(R.id.music_artist, artistColor);
                compactViews.setTextColor(R.id.music_artist, artistColor);
            }
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Default");
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setShowWhen(true);
            // Priority 1 is NotificationCompat.PRIORITY_HIGH.
            builder.setPriority(1);
            builder.setSmallIcon(R.drawable.status_icon);
            builder.setContentIntent(createLaunchIntent(context));
            this.builder = builder;
            if (sdk >= Build.VERSION_CODES.O) {
                // The channel id must equal the builder's "Default" id. Creating a channel that
                // already exists does nothing, so repeated rebuilds don't add channels.
                NotificationChannel mChannel = new NotificationChannel("Default", "Default", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        // This Notification is built before any text is set; updateMetadata then fills in the
        // texts, rebuilds on API 24 and above, and posts it.
        notification = this.builder.build();
        updateMetadata();
    }

    /**
     * Shows the current lyric mode. Below API 24 it tints the lyric button text (mode 1 blue, 2
     * orange, anything else gray). From 24 to 32 it rebuilds the actions so the lyric icon
     * changes, and from 33 on it only sets lyricState.metadataUpdated. Nothing is posted here;
     * callers follow with showForeground.
     */
    public final void refreshTextColor() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 24) {
            int color;
            switch (AppUtils.getLyricMode(service)) {
                case 1:
                    color = Color.parseColor("#0489cc");
                    break;
                case 2:
                    color = Color.parseColor("#f76809");
                    break;
                case 0:
                default:
                    color = Color.parseColor("#808080");
            }
            compactViews.setTextColor(R.id.notification_show_lyric, color);
            expandedViews.setTextColor(R.id.notification_show_lyric, color);
        } else if (sdk < 33) {
            updateActions();
        } else {
            lyricState.metadataUpdated = true;
        }
    }

    /**
     * Rebuilds the action list in a fixed order: prev at index 0, play/pause at 1, next at 2 and
     * lyric at 3. The compact view indices 1, 2 and 3 pick out the last three. The result is
     * stored in notification but not posted.
     */
    public final void updateActions() {
        builder.clearActions();
        builder.addAction(R.drawable.ic_media_prev, "PREV", prevIntent);
        builder.setOngoing(true);
        // Play mode 4 is treated as playing, so the button offers pause.
        if (player.getPlayMode() == 4) {
            builder.addAction(R.drawable.ic_media_pause, "PAUSE", playPauseIntent);
        } else {
            builder.addAction(R.drawable.ic_media_play, "PLAY", playPauseIntent);
        }
        // Below API 26 the accent color comes from the theme color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setColor(AppUtils.getThemeColor(service));
        }
        builder.addAction(R.drawable.ic_media_next, "NEXT", nextIntent);
        // A lyric mode outside 0 to 2 adds no lyric action.
        switch (AppUtils.getLyricMode(service)) {
            case 1: {
                builder.addAction(R.drawable.ic_lyric_light_normal, "LYRIC", lyricIntent);
            }
            break;
            case 2: {
                builder.addAction(R.drawable.ic_lyric_normal_pressed, "LYRIC", lyricIntent);
            }
            break;
            case 0: {
                builder.addAction(R.drawable.ic_lyric_dark_normal, "LYRIC", lyricIntent);
            }
        }
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        style.setMediaSession(mediaSession.getSessionToken());
        style.setShowActionsInCompactView(1, 2, 3);
        builder.setStyle(style);
        notification = builder.build();
    }

    /**
     * Id 291 is the same id NOTIFY_CLOSE cancels, and calling startForeground again with it
     * replaces the shown notification. From API 34 the media playback service type must be passed.
     */
    public final void showForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            service.startForeground(291, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            service.startForeground(291, notification);
        }
    }

    /**
     * Does nothing, not even reposting, unless both a current song and a session state exist.
     */
    public final void updateArtwork() {
        Music songBean = player.getCurrentSong();
        ArtistPortrait songInfo = CallbackDispatcher.getInstance().getSessionState();
        if (songBean != null && songInfo != null) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < 24) {
                expandedViews.setImageViewBitmap(R.id.music_image, artworkOrDefault(songInfo));
                compactViews.setImageViewBitmap(R.id.music_image, artworkOrDefault(songInfo));
            } else {
                builder.setOngoing(true);
                builder.setShowWhen(true);
                builder.setColor(AppUtils.getThemeColor(service));
                Bitmap artwork = artworkOrDefault(songInfo);
                IconCompat icon;
                if (artwork == null) {
                    icon = null;
                } else {
                    // Below API 27 the bitmap is shrunk here to the builder's largest icon size,
                    // keeping its aspect ratio.
                    if (sdk < 27) {
                        // scale down to the maximum large icon size
                        Resources resources = builder.mContext.getResources();
                        int maxWidth = resources.getDimensionPixelSize(2131165279);
                        int maxHeight = resources.getDimensionPixelSize(2131165278);
                        if (artwork.getWidth() > maxWidth || artwork.getHeight() > maxHeight) {
                            // For example, a 1000×500 bitmap against a 200×200 limit gives scale
                            // min(0.2, 0.4) = 0.2, so 200×100. Math.max(1, …) keeps a zero
                            // dimension out of the divisor, and ceil rounds up so no side comes
                            // out a pixel short.
                            double scale = Math.min((double) maxWidth / Math.max(1, artwork.getWidth()),
                                    (double) maxHeight / Math.max(1, artwork.getHeight()));
                            int scaledWidth = (int) Math.ceil(artwork.getWidth() * scale);
                            artwork = Bitmap.createScaledBitmap(artwork, scaledWidth,
                                    (int) Math.ceil(artwork.getHeight() * scale), true);
                        }
                    }
                    icon = IconCompat.createWithBitmap(artwork);
                }
                // A null artwork clears the large icon.
                builder.setLargeIcon(icon != null ? icon.getBitmap() : null);
                notification = builder.build();
            }
            showForeground();
        }
    }

    /**
     * A missing song is replaced by one with an empty title and artist, so the texts are blanked
     * rather than left stale.
     */
    public final void updateMetadata() {
        Music metaData = player.getCurrentSong();
        if (metaData == null) {
            metaData = new Music();
            metaData.artist = "";
            metaData.title = "";
        }
        String artist = metaData.artist;
        CharSequence artistText = artist;
        String title = metaData.title;
        CharSequence titleText = title;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 24) {
            expandedViews.setTextViewText(R.id.music_title, titleText);
            compactViews.setTextViewText(R.id.music_title, titleText);
            expandedViews.setTextViewText(R.id.music_artist, artistText);
            compactViews.setTextViewText(R.id.music_artist, artistText);
            int playDrawable;
            // Play mode 4 counts as playing, so the toggle shows the pause icon.
            if (player.getPlayMode() == 4) {
                playDrawable = R.drawable.ic_media_pause;
            } else {
                playDrawable = R.drawable.ic_media_play;
            }
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                compactViews.setImageViewResource(R.id.next, playDrawable);
                expandedViews.setImageViewResource(R.id.next, playDrawable);
            } else {
                // Each of the two bitmaps is drawn once and reused, so switching play state
                // doesn't render a new icon every time.
                Bitmap bitmap;
                if (playDrawable == R.drawable.ic_media_pause) {
                    if (pauseBitmap == null) {
                        pauseBitmap = ThemeTint.drawableToBitmap(service, playDrawable);
                    }
                    bitmap = pauseBitmap;
                } else {
                    if (playBitmap == null) {
                        playBitmap = ThemeTint.drawableToBitmap(service, playDrawable);
                    }
                    bitmap = playBitmap;
                }
                compactViews.setImageViewBitmap(R.id.next, bitmap);
                expandedViews.setImageViewBitmap(R.id.next, bitmap);
            }
            // The ticker is set directly on the already built notification, so it takes effect
            // without a rebuild when showForeground posts it.
            notification.tickerText = titleText;
        } else {
            // notification texts are capped at 5120 characters
            this.builder.setContentTitle(titleText != null && title.length() > 5120 ? title.subSequence(0, 5120) : titleText);
            // A 6000-character artist string is cut to its first 5120 characters; a null artist
            // passes through as null.
            this.builder.setContentText(artistText != null && artist.length() > 5120 ? artist.subSequence(0, 5120) : artistText);
            // updateActions rebuilds the notification, so the new texts are in it before it is
            // posted.
            updateActions();
        }
        showForeground();
    }

    /**
     * Runs for each broadcast that matches the constructor's filter. Each case changes playback or
     * the lyric overlay and then, where the notification shows that state, rebuilds or reposts it.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        boolean handle;
        PlaybackBinder playback = this.player;
        MediaSessionController lyricState = this.lyricState;
        switch (action) {
            case "com.cytevia.greenmusic.NOTIFY_INVERSE_COLOR":
            case "com.cytevia.greenmusic.NOTIFY_SIZE_CHANGE":
                // buildNotification already reposts with the current texts. The extra metadata and
                // artwork pass runs only while a song is loaded, because updateArtwork needs its
                // cover.
                buildNotification();
                handle = playback.getCurrentSong() != null;
                if (!handle) break;
                updateMetadata();
                updateArtwork();
                break;
            case "com.cytevia.greenmusic.NOTIFY_LYRIC_CLOSE": {
                // nothing to do
                break;
            }
            case "com.cytevia.greenmusic.NOTIFY_PRE":
                playback.playNext();
                break;
            // Advances through the playback engine, then gives the scheduler's fadeIn a
            // VolumeSetter built with the binder and 0.
            case "com.cytevia.greenmusic.NOTIFY_NEXT": {
                MusicPlaybackService playbackService = playback.service;
                playbackService.playbackEngine.playNext();
                playbackService.scheduler.fadeIn(new VolumeSetter(playback, 0));
                break;
            }
            // Only the lyric indicator and the posted notification are refreshed here.
            case "com.cytevia.greenmusic.NOTIFY_LYRIC_LOCK":
                refreshTextColor();
                showForeground();
                break;
            case "com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE":
                // Pausing goes through fadeOutAndStop, while resuming calls play directly.
                if (playback.isPlaying()) {
                    playback.fadeOutAndStop();
                } else {
                    playback.play();
                }
                break;
            case "com.cytevia.greenmusic.NOTIFY_EXIT": {
                // The app's activities are told to finish first. A TaskRunnable with code 26 for
                // the binder then runs 200 ms later on a Handler tied to the calling thread's
                // Looper.
                Intent finishIntent = new Intent("com.cytevia.greenmusic.ACTIVITY_FINISH");
                playback.service.sendBroadcast(finishIntent);
                new Handler().postDelayed(new TaskRunnable(26, playback), 200L);
                break;
            }
            case "com.cytevia.greenmusic.NOTIFY_CLOSE": {
                // Below API 24 the notification is removed by leaving the foreground state; from
                // 24 on only notification 291 is cancelled.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    service.stopForeground(true);
                } else {
                    notificationManager.cancel(291);
                }
                break;
            }
            case "com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE": {
                // Without overlay permission, the toggle opens MainActivity with draw_overlay set
                // instead of touching the lyric window.
                boolean isShowDesktopLyric = AppUtils.canDrawOverlays(context);
                if (isShowDesktopLyric) {
                    DesktopLyricOverlay desktopLyric = lyricState.desktopLyric;
                    AppContext appContext = desktopLyric.context;
                    // desktop_lyric_toggle moves between states. 0 shows the overlay when the app
                    // is in the background or on the Windows subsystem, then moves to 1. 1 hides
                    // it and returns to 0. 2 resets the lyric window flags while the lyrics client
                    // is active, then moves to 1.
                    switch (AppUtils.getPreferences(appContext).getInt("desktop_lyric_toggle", 0)) {
                        case 0:
                            if (!AppUtils.isInForeground(appContext) || AppUtils.isAndroidWindowsSubsystem()) {
                                desktopLyric.show();
                            }
                            AppUtils.putInt(1, appContext, "desktop_lyric_toggle");
                            AppUtils.showToast(appContext, appContext.getString(R.string.desktop_lyric_lock));
                            break;
                        case 1:
                            desktopLyric.hide();
                            AppUtils.putInt(0, appContext, "desktop_lyric_toggle");
                            AppUtils.showToast(appContext, appContext.getString(R.string.desktop_lyric_close));
                            break;
                        case 2:
                            PlaybackClient lyricsRemoteUtil = desktopLyric.lyricsManager;
                            if (lyricsRemoteUtil != null && lyricsRemoteUtil.active) {
                                WindowManager.LayoutParams params = desktopLyric.layoutParams;
                                // Assigning replaces every flag the window had, rather than adding
                                // these two to them.
                                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                                desktopLyric.windowManager.updateViewLayout(desktopLyric.lyricView, params);
                            }
                            AppUtils.putInt(1, appContext, "desktop_lyric_toggle");
                            AppUtils.showToast(appContext, appContext.getString(R.string.desktop_lyric_unlock));
                    }
                    // A toggle value outside 0 to 2 changes no state but still refreshes and
                    // reposts the notification.
                    refreshTextColor();
                    showForeground();
                } else {
                    Intent lyricIntent = new Intent(context, MainActivity.class);
                    lyricIntent.putExtra("draw_overlay", true);
                    lyricIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(lyricIntent);
                }
            }
        }
    }
}
