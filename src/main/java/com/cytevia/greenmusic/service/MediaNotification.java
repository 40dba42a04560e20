/*
 * Builds the foreground media notification for MusicPlaybackService, keeps it up to date, and
 * receives the broadcasts its buttons send. Below Android N it draws two custom RemoteViews
 * layouts with hand-wired click targets. From N up it uses a NotificationCompat MediaStyle tied to
 * the media session, with builder actions. The constructor clears old notifications, registers
 * this receiver, then runs init, which creates the views, pending intents and builder and posts
 * the first notification through updateNotifyInfo. Each later update changes or rebuilds the
 * shared notify object and re-posts it under id 291, while onReceive sends each action to the
 * playback or lyric service.
 */
package com.cytevia.greenmusic.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.cytevia.greenmusic.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.greenmusic.model.ArtistInfo;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.util.ArtistHelper;
import com.cytevia.greenmusic.util.PermissionHelper;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.TintUtils;
import com.cytevia.greenmusic.util.Utils;

public class MediaNotification extends BroadcastReceiver {

    /**
     * Owning service; it supplies the context, the playback and media session services, and the
     * foreground state the notification is posted under.
     */
    public MusicPlaybackService service;
    public NotificationManager notifyManager;

    /**
     * Most recently built notification, replaced on every rebuild; builder changes become visible
     * only after both build and updateNotify have run.
     */
    public Notification notify;

    public MediaSessionCompat mSession;
    public MediaSessionService mMediaSessionService;
    public MusicPlaybackService.PlaybackService mPlaybackService;
    /**
     * Collapsed and expanded custom layouts; init creates them on every version, but they are
     * attached to the builder only below Android N.
     */
    public RemoteViews rNormalViews;
    public RemoteViews rBigViews;

    /**
     * Rasterised play and pause icons, filled lazily below Lollipop so each vector is converted
     * only once.
     */
    public Bitmap playBitmap;
    public Bitmap pauseBitmap;

    /**
     * Broadcasts aimed back at this receiver, shared by the custom layout buttons and the
     * MediaStyle actions.
     */
    public PendingIntent playPendingIntent;
    public PendingIntent prevPendingIntent;
    public PendingIntent nextPendingIntent;
    public PendingIntent lyricTogglePendingIntent;

    public NotificationCompat.Builder notifyBuilder;

    /**
     * Order matters: cancelAll clears any earlier notification, the receiver is registered before
     * a button can fire, and init runs last because it needs mPlaybackService to post the first
     * notification.
     */
    public MediaNotification(MusicPlaybackService service, MediaSessionCompat session) {
        this.service = service;
        this.mSession = session;
        mPlaybackService = service.getPlaybackService();
        mMediaSessionService = service.getMediaSessionService();
        notifyManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.cancelAll();
        registerReceiver();
        init();
    }

    /**
     * Builds a launcher-style intent (MAIN, LAUNCHER, NEW_TASK, RESET_TASK_IF_NEEDED), so tapping
     * the notification opens the app the way the launcher does.
     */
    public static PendingIntent getNotifyPendingIntent(Context context) {
        Intent startMainIntent = new Intent(context, MainActivity.class);
        startMainIntent.setAction(Intent.ACTION_MAIN);
        startMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, 0, startMainIntent,
                Utils.getPendingIntentFlags(true, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * May run more than once, since onReceive calls it again on colour or size changes. Each run
     * recreates the views, pending intents and builder from the current preferences and then posts
     * through updateNotifyInfo.
     */
    public final void init() {
        String packageName = service.getPackageName();
        rNormalViews = new RemoteViews(packageName, 2131493015);
        rBigViews = new RemoteViews(packageName, 2131493012);

        // All broadcasts share request code 0 but stay separate PendingIntents because their
        // actions differ; FLAG_UPDATE_CURRENT only refreshes a matching one.
        playPendingIntent = PendingIntent.getBroadcast(service, 0,
                new Intent("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE"), Utils.getPendingIntentFlags(true, PendingIntent.FLAG_UPDATE_CURRENT));
        prevPendingIntent = PendingIntent.getBroadcast(service, 0,
                new Intent("com.cytevia.greenmusic.NOTIFY_PRE"), Utils.getPendingIntentFlags(true, PendingIntent.FLAG_UPDATE_CURRENT));
        nextPendingIntent = PendingIntent.getBroadcast(service, 0,
                new Intent("com.cytevia.greenmusic.NOTIFY_NEXT"), Utils.getPendingIntentFlags(true, PendingIntent.FLAG_UPDATE_CURRENT));
        lyricTogglePendingIntent = PendingIntent.getBroadcast(service, 0,
                new Intent("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE"), Utils.getPendingIntentFlags(true, PendingIntent.FLAG_UPDATE_CURRENT));
        PendingIntent exitPendingIntent = PendingIntent.getBroadcast(service, 0,
                new Intent("com.cytevia.greenmusic.NOTIFY_EXIT"), Utils.getPendingIntentFlags(true, PendingIntent.FLAG_UPDATE_CURRENT));

        // Below N the notification is built from custom layouts whose buttons are wired here. From
        // N up it is a MediaStyle notification whose actions are added later by
        // setNougatNotifyBuilderAction.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notifyBuilder = new NotificationCompat.Builder(service, "Default")
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setShowWhen(false)
                    .setSmallIcon(2131231010)
                    .setContentIntent(getNotifyPendingIntent(service))
                    .setCustomContentView(rNormalViews);
            // The expanded layout is attached only when the size setting is 0; any other value
            // leaves only the collapsed layout.
            if (SettingPreferences.getNotificationSize(service) == 0) {
                notifyBuilder.setCustomBigContentView(rBigViews);
            }

            rNormalViews.setOnClickPendingIntent(R.id.notify_play, playPendingIntent);
            rBigViews.setOnClickPendingIntent(R.id.notify_play, playPendingIntent);

            rNormalViews.setOnClickPendingIntent(R.id.notify_prev, prevPendingIntent);
            rBigViews.setOnClickPendingIntent(R.id.notify_prev, prevPendingIntent);

            rNormalViews.setOnClickPendingIntent(R.id.notify_next, nextPendingIntent);
            rBigViews.setOnClickPendingIntent(R.id.notify_next, nextPendingIntent);

            rNormalViews.setOnClickPendingIntent(R.id.notify_exit, exitPendingIntent);
            rBigViews.setOnClickPendingIntent(R.id.notify_exit, exitPendingIntent);

            rNormalViews.setOnClickPendingIntent(R.id.notify_lyric, lyricTogglePendingIntent);
            rBigViews.setOnClickPendingIntent(R.id.notify_lyric, lyricTogglePendingIntent);

            // Colours the lyric button from the saved desktop lyric state before the first build.
            setDesktopLyricSwitchState();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rNormalViews.setImageViewResource(R.id.notify_prev, 2131230904);
                rBigViews.setImageViewResource(R.id.notify_prev, 2131230904);
                rNormalViews.setImageViewResource(R.id.notify_next, 2131230900);
                rBigViews.setImageViewResource(R.id.notify_next, 2131230900);
                rNormalViews.setImageViewResource(R.id.notify_exit, 2131230870);
                rBigViews.setImageViewResource(R.id.notify_exit, 2131230870);
            } else {
                Bitmap prevBit = TintUtils.vectorToBitmap(service, 2131230904);
                Bitmap nextBit = TintUtils.vectorToBitmap(service, 2131230900);
                Bitmap closeBit = TintUtils.vectorToBitmap(service, 2131230870);
                rNormalViews.setImageViewBitmap(R.id.notify_prev, prevBit);
                rBigViews.setImageViewBitmap(R.id.notify_prev, prevBit);
                rNormalViews.setImageViewBitmap(R.id.notify_next, nextBit);
                rBigViews.setImageViewBitmap(R.id.notify_next, nextBit);
                rNormalViews.setImageViewBitmap(R.id.notify_exit, closeBit);
                rBigViews.setImageViewBitmap(R.id.notify_exit, closeBit);
            }
            // Applies the saved text colour without posting, since init posts once at its end.
            inverseTextColor(false);

        } else {
            // Only android 8.0 or above to create the notification channel.
            notifyBuilder = new NotificationCompat.Builder(service, "Default")
                    .setShowWhen(false)
                    .setColorized(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(2131231010)
                    .setContentIntent(getNotifyPendingIntent(service));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("Default", "Default", NotificationManager.IMPORTANCE_LOW);
                notifyManager.createNotificationChannel(channel);
            }
        }

        // Builds a first version so notify is non-null before updateNotifyInfo, which on older
        // versions writes tickerText straight into it.
        notify = notifyBuilder.build();
        updateNotifyInfo();
    }

    /**
     * Besides the five actions the pending intents in init send, it also accepts close, lyric
     * close, lyric lock, colour and size actions, none of which this class's pending intents send.
     */
    public final void registerReceiver() {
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

        Utils.registerReceiver(service, this, filter);
    }

    /**
     * Swallows the IllegalArgumentException thrown when the receiver is not registered, so a
     * second exitNotify does not crash.
     */
    public final void unregisterReceiver() {
        try {
            service.unregisterReceiver(this);
        } catch (IllegalArgumentException ignore) {
        }
    }

    /**
     * Does nothing until both a current track and a cached ArtistInfo exist. Below N the picture
     * goes into both layouts; from N up the builder gets the theme colour and large icon and is
     * rebuilt. Both paths then re-post.
     */
    public void updateNotifyImage() {
        Music music = mPlaybackService.getCurrentQueueItem();
        ArtistInfo artistInfo = ArtistCache.getCache().get();
        if (music == null || artistInfo == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            rBigViews.setImageViewBitmap(R.id.notify_icon, getAlbumBitmap(artistInfo));
            rNormalViews.setImageViewBitmap(R.id.notify_icon, getAlbumBitmap(artistInfo));
        } else {
            notifyBuilder.setColorized(true);
            notifyBuilder.setColor(SettingPreferences.getThemeColor(service));
            notifyBuilder.setLargeIcon(getAlbumBitmap(artistInfo));
            notify = notifyBuilder.build();
        }
        updateNotify();
    }

    /**
     * Null info gives null; info without an image falls back to the default artist bitmap from
     * ArtistHelper.
     */
    public final Bitmap getAlbumBitmap(ArtistInfo artistInfo) {
        if (artistInfo == null) return null;
        if (artistInfo.getImage() == null) {
            return ArtistHelper.getDefaultArtist(service);
        } else {
            return artistInfo.getImage();
        }
    }

    public void updateNotifyInfo() {
        Music music = mPlaybackService.getCurrentQueueItem();
        // With nothing queued, an empty Music with blank artist and title is used, so the views
        // show empty text.
        if (music == null) {
            music = new Music();
            music.artist = "";
            music.title = "";
        }
        String artist = music.artist;
        String title = music.title;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            rBigViews.setTextViewText(R.id.title, title);
            rNormalViews.setTextViewText(R.id.title, title);
            rBigViews.setTextViewText(R.id.artist, artist);
            rNormalViews.setTextViewText(R.id.artist, artist);

            int playImg;
            // State 4 picks the icon cached as pauseBitmap, the same state that
            // setNougatNotifyBuilderAction labels PAUSE; every other state shows the play icon.
            if (mPlaybackService.getState() == 4) {
                playImg = 2131230901;
            } else {
                playImg = 2131230902;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rNormalViews.setImageViewResource(R.id.notify_play, playImg);
                rBigViews.setImageViewResource(R.id.notify_play, playImg);
            } else {
                if (playImg == 2131230901) {
                    if (pauseBitmap == null) {
                        pauseBitmap = TintUtils.vectorToBitmap(service, playImg);
                    }
                    rNormalViews.setImageViewBitmap(R.id.notify_play, pauseBitmap);
                    rBigViews.setImageViewBitmap(R.id.notify_play, pauseBitmap);
                } else {
                    if (playBitmap == null) {
                        playBitmap = TintUtils.vectorToBitmap(service, playImg);
                    }
                    rNormalViews.setImageViewBitmap(R.id.notify_play, playBitmap);
                    rBigViews.setImageViewBitmap(R.id.notify_play, playBitmap);
                }
            }
            // Set directly on the built notify, because this path never rebuilds from the builder.
            notify.tickerText = title;

        } else {
            notifyBuilder.setContentTitle(title);
            notifyBuilder.setContentText(artist);
            // Rebuilds the actions so the play or pause action matches the current state.
            setNougatNotifyBuilderAction();
        }
        updateNotify();
    }

    /**
     * Re-posting through startForeground updates the visible notification and keeps the service in
     * the foreground. Id 291 must match the cancel in onReceive. On API 34 and up, the media
     * playback service type is passed explicitly.
     */
    public final void updateNotify() {
        if (Build.VERSION.SDK_INT >= 34) {
            service.startForeground(291, notify, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            service.startForeground(291, notify);
        }
    }

    /**
     * Passing true removes the notification together with the foreground state.
     */
    public void cancelNotify() {
        service.stopForeground(true);
    }

    /**
     * Teardown: once the receiver is unregistered, button broadcasts are no longer handled.
     */
    public void exitNotify() {
        cancelNotify();
        unregisterReceiver();
    }

    /**
     * Text colour setting: 0 keeps the layout's own colours. 1 uses white, with a 138-alpha white
     * artist line. 2 uses black at alpha 222, with a 138-alpha black artist line. Only the custom
     * layouts change, so this matters below N; update=true re-posts at once.
     */
    public final void inverseTextColor(boolean update) {
        int colorID = SettingPreferences.getNotificationTextColor(service);
        if (colorID != 0) {
            int titleColor = 0;
            int artistColor = 0;
            if (colorID == 1) {
                titleColor = Color.WHITE;
                artistColor = Color.argb(138, 255, 255, 255);
            } else if (colorID == 2) {
                titleColor = Color.argb(222, 0, 0, 0);
                artistColor = Color.argb(138, 0, 0, 0);
            }
            rBigViews.setTextColor(R.id.title, titleColor);
            rNormalViews.setTextColor(R.id.title, titleColor);
            rBigViews.setTextColor(R.id.artist, artistColor);
            rNormalViews.setTextColor(R.id.artist, artistColor);

            if (update) updateNotify();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are ignored.
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case "com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE": {
                // Toggles from the service's own playing flag rather than from the icon currently
                // shown.
                if (mPlaybackService.isPlaying()) {
                    mPlaybackService.pause();
                } else {
                    mPlaybackService.play();
                }
                break;
            }
            case "com.cytevia.greenmusic.NOTIFY_PRE": {
                mPlaybackService.prev();
                break;
            }
            case "com.cytevia.greenmusic.NOTIFY_NEXT": {
                mPlaybackService.next();
                break;
            }
            case "com.cytevia.greenmusic.NOTIFY_EXIT": {
                mPlaybackService.exit();
                break;
            }
            case "com.cytevia.greenmusic.NOTIFY_CLOSE": {
                // Below N, dropping foreground state removes the notification. From N up, only
                // notification 291 is cancelled and foreground state is not touched.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    service.stopForeground(true);
                } else {
                    notifyManager.cancel(291);
                }
                break;
            }
            case "com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE": {
                // Without overlay permission, MainActivity is opened with the draw_overlay extra.
                // NEW_TASK is required to start an activity from a receiver context, and CLEAR_TOP
                // with SINGLE_TOP reuses an existing MainActivity.
                if (PermissionHelper.hasDrawOverlayPermission(context)) {
                    mMediaSessionService.toggleDesktopLyric();
                    updateDesktopLyricSwitchState();
                } else {
                    Intent requestDrawPermission = new Intent(context, MainActivity.class);
                    requestDrawPermission.putExtra("draw_overlay", true);
                    requestDrawPermission.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(requestDrawPermission);
                }
                break;
            }
            case "com.cytevia.greenmusic.NOTIFY_LYRIC_CLOSE": {
                mMediaSessionService.closeDesktopLyric();
                break;
            }
            // Only refreshes and re-posts the lyric indicator.
            case "com.cytevia.greenmusic.NOTIFY_LYRIC_LOCK": {
                updateDesktopLyricSwitchState();
                break;
            }
            case "com.cytevia.greenmusic.NOTIFY_INVERSE_COLOR": {
                // Rebuilds everything from the current preferences. Because init has already
                // posted with whatever item is current, the method returns early when nothing is
                // queued and skips the image step.
                init();

                if (mPlaybackService.getCurrentQueueItem() == null) return;
                updateNotifyInfo();
                updateNotifyImage();
                break;
            }
            case "com.cytevia.greenmusic.NOTIFY_SIZE_CHANGE": {
                init();

                if (mPlaybackService.getCurrentQueueItem() == null) return;
                updateNotifyInfo();
                updateNotifyImage();
                break;
            }
        }
    }

    /**
     * Refreshes the lyric indicator and then posts, because setDesktopLyricSwitchState never posts
     * by itself.
     */
    public final void updateDesktopLyricSwitchState() {
        setDesktopLyricSwitchState();
        updateNotify();
    }

    public final void setDesktopLyricSwitchState() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int color;
            int lyric = SettingPreferences.getDesktopLyricState(service);
            // Lyric states 1 and 2 each get their own colour; any other value, including 0, falls
            // to the default colour.
            switch (lyric) {
                case 1:
                    color = Color.parseColor("#0489cc");
                    break;
                case 2:
                    color = Color.parseColor("#f76809");
                    break;
                default:
                    color = Color.parseColor("#808080");
                    break;
            }
            rNormalViews.setTextColor(R.id.notify_lyric, color);
            rBigViews.setTextColor(R.id.notify_lyric, color);
        } else if (Build.VERSION.SDK_INT < 33) {
            setNougatNotifyBuilderAction();
        } else {
            // For Android 13 or above, updates state of desktop lyrics in notification by updating
            // MediaSession PlaybackState.
            mMediaSessionService.updatePlaybackState();
        }
    }

    /**
     * Clears mActions first, so repeated calls replace the actions instead of appending them.
     * Actions are added in the order PREV, PLAY or PAUSE, NEXT, LYRIC, so compact view indices 1,
     * 2 and 3 show play/pause, next and lyric. Rebuilds notify without posting it; the shown
     * callers follow with updateNotify.
     */
    public final void setNougatNotifyBuilderAction() {
        notifyBuilder.mActions.clear();
        notifyBuilder.addAction(2131230904, "PREV", prevPendingIntent);
        notifyBuilder.setOngoing(true);
        if (mPlaybackService.getState() == 4) {
            notifyBuilder.addAction(2131230901, "PAUSE", playPendingIntent);
        } else {
            notifyBuilder.addAction(2131230902, "PLAY", playPendingIntent);
        }
        // An explicit colour is set here only below O; from O up the colour comes from
        // updateNotifyImage alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notifyBuilder.setColor(SettingPreferences.getThemeColor(service));
        }
        notifyBuilder.addAction(2131230900, "NEXT", nextPendingIntent);
        int lyric = SettingPreferences.getDesktopLyricState(service);
        // The lyric action's icon follows the saved desktop lyric state 0, 1 or 2.
        switch (lyric) {
            case 0:
                notifyBuilder.addAction(2131230891, "LYRIC", lyricTogglePendingIntent);
                break;
            case 1:
                notifyBuilder.addAction(2131230892, "LYRIC", lyricTogglePendingIntent);
                break;
            case 2:
                notifyBuilder.addAction(2131230890, "LYRIC", lyricTogglePendingIntent);
                break;
        }
        notifyBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mSession.getSessionToken())
                .setShowActionsInCompactView(1, 2, 3)
        );
        notify = notifyBuilder.build();
    }

}
