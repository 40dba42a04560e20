/*
 * Builds and maintains the playback notification for MusicPlaybackService and receives the
 * broadcasts its buttons send. The constructor registers this receiver and calls init, which
 * creates the RemoteViews, PendingIntents and NotificationCompat.Builder, then posts the first
 * notification through updateNotifyInfo. Below Nougat the notification is drawn from two custom
 * layouts edited in place; from Nougat a MediaStyle notification with builder actions tied to the
 * session token is rebuilt instead. Every visible change ends in updateNotify, which reposts
 * notification 291 through startForeground. Button presses come back to onReceive, which drives
 * playback and the desktop lyric, and reruns init when colour or size settings change.
 */
package com.cytevia.music.service;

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
import androidx.media.app.NotificationCompat.MediaStyle;

import com.cytevia.greenmusic.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.model.ArtistInfo;
import com.cytevia.music.model.Music;
import com.cytevia.music.util.ArtistHelper;
import com.cytevia.music.util.PermissionHelper;
import com.cytevia.music.util.SettingPreferences;
import com.cytevia.music.util.TintUtils;
import com.cytevia.music.util.Utils;

public class MediaNotification extends BroadcastReceiver {

    public MediaSessionCompat mSession;
    public MediaSessionService mMediaSessionService;
    public MusicPlaybackService.PlaybackService mPlaybackService;
    /**
     * Play and pause icons turned into bitmaps on first use, only below Lollipop, and kept for
     * later updates.
     */
    public Bitmap playBitmap;
    public Bitmap pauseBitmap;
    public MusicPlaybackService service;

    public NotificationManager notifyManager;

    /**
     * Custom collapsed and expanded layouts, used only below Nougat; each init call replaces both.
     */
    public RemoteViews rNormalViews, rBigViews;

    /**
     * Broadcast intents behind the buttons, created in init and reused by
     * setNougatNotifyBuilderAction.
     */
    public PendingIntent playPendingIntent;
    public PendingIntent prevPendingIntent;
    public PendingIntent nextPendingIntent;
    public PendingIntent lyricTogglePendingIntent;

    /**
     * Last built notification; updateNotify always posts this object, so a builder change shows
     * only after build() stores a new one here.
     */
    public Notification notify;
    public NotificationCompat.Builder notifyBuilder;

    /**
     * Posting happens inside this constructor: init ends in updateNotifyInfo, which calls
     * startForeground.
     */
    public MediaNotification(MusicPlaybackService service, MediaSessionCompat session) {
        this.service = service;
        this.mSession = session;
        this.mPlaybackService = service.getPlaybackService();
        this.mMediaSessionService = service.getMediaSessionService();

        notifyManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification this app has already posted, so an old one is not left beside
        // the new one.
        notifyManager.cancelAll();
        // The receiver is registered before init, so presses on the first posted notification are
        // already handled.
        registerReceiver();
        init();
    }

    /**
     * Rebuilds all notification state from scratch and is rerun by onReceive, so it must stay safe
     * to call repeatedly: each call replaces the views, intents and builder, then builds and
     * posts.
     */
    public final void init() {
        final String packageName = service.getPackageName();

        rNormalViews = new RemoteViews(packageName, R.layout.notification_normal);
        rBigViews = new RemoteViews(packageName, R.layout.notification_big);

        Intent playIntent = new Intent("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE");
        Intent preIntent = new Intent("com.cytevia.greenmusic.NOTIFY_PRE");
        Intent nextIntent = new Intent("com.cytevia.greenmusic.NOTIFY_NEXT");
        Intent closeIntent = new Intent("com.cytevia.greenmusic.NOTIFY_EXIT");
        Intent logicToggle = new Intent("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE");
        // All five intents share request code 0 but carry different actions, and PendingIntent
        // identity compares the action, so each stays separate; FLAG_UPDATE_CURRENT lets a rerun
        // of init reuse them.
        playPendingIntent = PendingIntent.getBroadcast(service, 0, playIntent, Utils.getPendingIntentFlags(true, PendingIntent.FLAG_UPDATE_CURRENT));
        prevPendingIntent = PendingIntent.getBroadcast(service, 0, preIntent, Utils.getPendingIntentFlags(true, PendingIntent.FLAG_UPDATE_CURRENT));
        nextPendingIntent = PendingIntent.getBroadcast(service, 0, nextIntent, Utils.getPendingIntentFlags(true, PendingIntent.FLAG_UPDATE_CURRENT));
        lyricTogglePendingIntent = PendingIntent.getBroadcast(service, 0, logicToggle, Utils.getPendingIntentFlags(true, PendingIntent.FLAG_UPDATE_CURRENT));
        PendingIntent exitPendingIntent = PendingIntent.getBroadcast(service, 0, closeIntent, Utils.getPendingIntentFlags(true, PendingIntent.FLAG_UPDATE_CURRENT));

        final String channelID = "Default";
        // Below Nougat the buttons are wired directly on the custom layouts; from Nougat the
        // builder's own actions and MediaStyle replace them.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notifyBuilder = new NotificationCompat.Builder(service, channelID)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setShowWhen(false)
                    .setSmallIcon(R.drawable.notify)
                    .setContentIntent(getNotifyPendingIntent(service))
                    .setCustomContentView(rNormalViews);
            // The expanded layout is attached only when the size setting is 0; for any other value
            // only the collapsed layout is used.
            if (SettingPreferences.getNotificationSize(service) == 0) {
                notifyBuilder.setCustomBigContentView(rBigViews);
            }

            rNormalViews.setOnClickPendingIntent(R.id.play_pause_btn, playPendingIntent);
            rBigViews.setOnClickPendingIntent(R.id.play_pause_btn, playPendingIntent);
            rNormalViews.setOnClickPendingIntent(R.id.prev_btn, prevPendingIntent);
            rBigViews.setOnClickPendingIntent(R.id.prev_btn, prevPendingIntent);
            rNormalViews.setOnClickPendingIntent(R.id.next_btn, nextPendingIntent);
            rBigViews.setOnClickPendingIntent(R.id.next_btn, nextPendingIntent);
            rNormalViews.setOnClickPendingIntent(R.id.exit_btn, exitPendingIntent);
            rBigViews.setOnClickPendingIntent(R.id.exit_btn, exitPendingIntent);
            rNormalViews.setOnClickPendingIntent(R.id.play_lyric_toggle, lyricTogglePendingIntent);
            rBigViews.setOnClickPendingIntent(R.id.play_lyric_toggle, lyricTogglePendingIntent);
            setDesktopLyricSwitchState();

            // From Lollipop the drawable ids go straight to RemoteViews; before that the icons are
            // drawn to bitmaps with TintUtils. updateNotifyInfo makes the same split for the
            // play/pause button.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rNormalViews.setImageViewResource(R.id.prev_btn, R.drawable.ic_mini_prev);
                rBigViews.setImageViewResource(R.id.prev_btn, R.drawable.ic_mini_prev);
                rNormalViews.setImageViewResource(R.id.next_btn, R.drawable.ic_mini_next);
                rBigViews.setImageViewResource(R.id.next_btn, R.drawable.ic_mini_next);
                rNormalViews.setImageViewResource(R.id.exit_btn, R.drawable.ic_close);
                rBigViews.setImageViewResource(R.id.exit_btn, R.drawable.ic_close);
            } else {
                Bitmap prevBitmap = TintUtils.vectorToBitmap(service, R.drawable.ic_mini_prev);
                Bitmap nextBitmap = TintUtils.vectorToBitmap(service, R.drawable.ic_mini_next);
                Bitmap closeBitmap = TintUtils.vectorToBitmap(service, R.drawable.ic_close);
                rNormalViews.setImageViewBitmap(R.id.prev_btn, prevBitmap);
                rBigViews.setImageViewBitmap(R.id.prev_btn, prevBitmap);
                rNormalViews.setImageViewBitmap(R.id.next_btn, nextBitmap);
                rBigViews.setImageViewBitmap(R.id.next_btn, nextBitmap);
                rNormalViews.setImageViewBitmap(R.id.exit_btn, closeBitmap);
                rBigViews.setImageViewBitmap(R.id.exit_btn, closeBitmap);
            }
            // Passing false sets the text colours without reposting, because updateNotifyInfo
            // below posts anyway.
            inverseTextColor(false);
        } else {
            notifyBuilder = new NotificationCompat.Builder(service, channelID)
                    .setShowWhen(false)
                    .setColorized(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.notify)
                    .setContentIntent(getNotifyPendingIntent(service));
            // From Oreo a notification needs a channel, so the "Default" channel is created at low
            // importance; creating it again on a later init keeps the existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel notificationChannel = new NotificationChannel(channelID, channelID, importance);
                notifyManager.createNotificationChannel(notificationChannel);
            }
        }
        // On Nougat and later this build is replaced when updateNotifyInfo calls
        // setNougatNotifyBuilderAction, which builds again after adding the actions.
        notify = notifyBuilder.build();
        updateNotifyInfo();
    }

    /**
     * Listens for ten actions; NOTIFY_CLOSE, NOTIFY_LYRIC_CLOSE, NOTIFY_LYRIC_LOCK,
     * NOTIFY_INVERSE_COLOR and NOTIFY_SIZE_CHANGE are not fired by any PendingIntent built in this
     * class.
     */
    public final void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE");
        intentFilter.addAction("com.cytevia.greenmusic.NOTIFY_PRE");
        intentFilter.addAction("com.cytevia.greenmusic.NOTIFY_NEXT");
        intentFilter.addAction("com.cytevia.greenmusic.NOTIFY_EXIT");
        intentFilter.addAction("com.cytevia.greenmusic.NOTIFY_CLOSE");
        intentFilter.addAction("com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE");
        intentFilter.addAction("com.cytevia.greenmusic.NOTIFY_LYRIC_CLOSE");
        intentFilter.addAction("com.cytevia.greenmusic.NOTIFY_LYRIC_LOCK");
        intentFilter.addAction("com.cytevia.greenmusic.NOTIFY_INVERSE_COLOR");
        intentFilter.addAction("com.cytevia.greenmusic.NOTIFY_SIZE_CHANGE");
        Utils.registerReceiver(service, this, intentFilter);
    }

    public final void unregisterReceiver() {
        // Context.unregisterReceiver throws IllegalArgumentException when this receiver is not
        // registered; catching it lets exitNotify run more than once.
        try {
            service.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Needs both a current track and cached ArtistInfo; if either is missing, the image stays as
     * it was and nothing is reposted.
     */
    public void updateNotifyImage() {
        Music currentMusic = mPlaybackService.getCurrentQueueItem();
        ArtistInfo artistInfo = ArtistCache.getCache().get();

        if(currentMusic == null || artistInfo == null) {
            return;
        }

        // Below Nougat the image fills artist_bg in both layouts; from Nougat it becomes the large
        // icon, and the builder is rebuilt with the theme colour so notify carries the change.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            rBigViews.setImageViewBitmap(R.id.artist_bg, getAlbumBitmap(artistInfo));
            rNormalViews.setImageViewBitmap(R.id.artist_bg, getAlbumBitmap(artistInfo));
        } else {
            notifyBuilder.setColorized(true);
            notifyBuilder.setColor(SettingPreferences.getThemeColor(service));
            notifyBuilder.setLargeIcon(getAlbumBitmap(artistInfo));
            notify = notifyBuilder.build();
        }
        updateNotify();
    }

    /**
     * Falls back to the default artist image when the info has none, so the result is null only
     * when artistInfo itself is null.
     */
    public final Bitmap getAlbumBitmap(ArtistInfo artistInfo) {
        if(artistInfo == null) {
            return null;
        }
        return artistInfo.getImage() == null ? ArtistHelper.getDefaultArtist(service) : artistInfo.getImage();
    }

    public void updateNotifyInfo() {
        Music currentMusic = mPlaybackService.getCurrentQueueItem();
        // With no current track, a blank title and artist are shown, so the notification can be
        // posted before anything is queued.
        if(currentMusic == null) {
            currentMusic = new Music();
            currentMusic.artist = "";
            currentMusic.title = "";
        }
        String artist = currentMusic.artist;
        String title = currentMusic.title;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            rBigViews.setTextViewText(com.yalantis.ucrop.R.id.title, title);
            rNormalViews.setTextViewText(com.yalantis.ucrop.R.id.title, title);
            rBigViews.setTextViewText(R.id.artist, artist);
            rNormalViews.setTextViewText(R.id.artist, artist);

            final int noticeState = mPlaybackService.getState();
            int pauseOrPlay = R.drawable.ic_mini_play;
            // state 4 means the service is playing, so the button offers pause
            if (noticeState == 4) {
                pauseOrPlay = R.drawable.ic_mini_pause;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rNormalViews.setImageViewResource(R.id.play_pause_btn, pauseOrPlay);
                rBigViews.setImageViewResource(R.id.play_pause_btn, pauseOrPlay);
            } else {
                // Each bitmap is drawn once, the first time it is needed, and then reused from its
                // field.
                if (pauseOrPlay == R.drawable.ic_mini_pause) {
                    if (pauseBitmap == null) {
                        pauseBitmap = TintUtils.vectorToBitmap(service, pauseOrPlay);
                    }
                    rNormalViews.setImageViewBitmap(R.id.play_pause_btn, pauseBitmap);
                    rBigViews.setImageViewBitmap(R.id.play_pause_btn, pauseBitmap);
                } else {
                    if (playBitmap == null) {
                        playBitmap = TintUtils.vectorToBitmap(service, pauseOrPlay);
                    }
                    rNormalViews.setImageViewBitmap(R.id.play_pause_btn, playBitmap);
                    rBigViews.setImageViewBitmap(R.id.play_pause_btn, playBitmap);
                }
            }
            // Below Nougat the ticker text is set on the already built notify object, not through
            // the builder.
            notify.tickerText = title;
        } else {
            // The text goes into the builder; setNougatNotifyBuilderAction then rebuilds notify so
            // the new title and artist are included.
            notifyBuilder.setContentTitle(title);
            notifyBuilder.setContentText(artist);
            setNougatNotifyBuilderAction();
        }
        updateNotify();
    }

    /**
     * Each call reposts notify under id 291 and keeps the service in the foreground; API 34 and
     * above also pass the media playback service type.
     */
    public final void updateNotify() {
        if(Build.VERSION.SDK_INT >= 34) {
            service.startForeground(291, notify, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            service.startForeground(291, notify);
        }
    }

    /**
     * Passing true removes the notification as the service leaves the foreground.
     */
    public void cancelNotify() {
        service.stopForeground(true);
    }

    /**
     * Teardown order: the notification is removed first, then the receiver stops listening.
     */
    public void exitNotify() {
        cancelNotify();
        unregisterReceiver();
    }

    /**
     * Setting 0 keeps the layout's own colours and returns early. Setting 1 gives a white title
     * and a white artist at alpha 138/255 (about 54%). Setting 2 gives black at 222/255 (about
     * 87%) and at 138/255. Only the RemoteViews change, and the only caller shown is the
     * pre-Nougat branch of init.
     */
    public final void inverseTextColor(boolean update) {
        int textColor = SettingPreferences.getNotificationTextColor(service);
        int musicColor = 0, artistColor = 0;

        switch (textColor) {
            case 0:
                return;
            case 1:
                musicColor = Color.WHITE;
                artistColor = Color.argb(138, 255, 255, 255);
                break;
            case 2:
                musicColor = Color.argb(222, 0, 0, 0);
                artistColor = Color.argb(138, 0, 0, 0);
                break;
        }
        rBigViews.setTextColor(com.yalantis.ucrop.R.id.title, musicColor);
        rNormalViews.setTextColor(com.yalantis.ucrop.R.id.title, musicColor);
        rBigViews.setTextColor(R.id.artist, artistColor);
        rNormalViews.setTextColor(R.id.artist, artistColor);
        if(update) {
            updateNotify();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.cytevia.greenmusic.NOTIFY_PLAY_PAUSE":
                // The toggle reads the live playing state, not the icon shown, so an outdated icon
                // still sends the right command.
                if (mPlaybackService.isPlaying()) {
                    mPlaybackService.pause();
                } else {
                    mPlaybackService.play();
                }
                break;
            case "com.cytevia.greenmusic.NOTIFY_PRE":
                mPlaybackService.prev();
                break;
            case "com.cytevia.greenmusic.NOTIFY_NEXT":
                mPlaybackService.next();
                break;
            case "com.cytevia.greenmusic.NOTIFY_EXIT":
                mPlaybackService.exit();
                break;
            case "com.cytevia.greenmusic.NOTIFY_CLOSE":
                // Below Nougat the service leaves the foreground and the notification is removed;
                // from Nougat only notification 291, the id updateNotify posts under, is
                // cancelled.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    service.stopForeground(true);
                } else {
                    notifyManager.cancel(291);
                }
                break;
            case "com.cytevia.greenmusic.NOTIFY_LYRIC_TOGGLE":
                // Without overlay permission the lyric is not toggled; MainActivity opens with the
                // draw_overlay extra, and CLEAR_TOP with SINGLE_TOP brings an existing instance
                // forward instead of stacking another.
                if(PermissionHelper.hasDrawOverlayPermission(context)) {
                    mMediaSessionService.toggleDesktopLyric();
                    updateDesktopLyricSwitchState();
                } else {
                    Intent i = new Intent(context, MainActivity.class);
                    i.putExtra("draw_overlay", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(i);
                }
                break;
            case "com.cytevia.greenmusic.NOTIFY_LYRIC_CLOSE":
                mMediaSessionService.closeDesktopLyric();
                break;
            case "com.cytevia.greenmusic.NOTIFY_LYRIC_LOCK":
                // Only the toggle's appearance is refreshed here; this receiver does not change
                // the lock itself.
                updateDesktopLyricSwitchState();
                break;
            // Both settings change how the notification is built, so init rebuilds everything.
            // When nothing is queued, the blank info init posted is left as it is; otherwise the
            // text and image are refreshed.
            case "com.cytevia.greenmusic.NOTIFY_INVERSE_COLOR":
            case "com.cytevia.greenmusic.NOTIFY_SIZE_CHANGE":
                init();
                if(mPlaybackService.getCurrentQueueItem() == null) {
                    return;
                }
                updateNotifyInfo();
                updateNotifyImage();
                break;
        }
    }

    /**
     * The repost after applying the state is what makes the changed views or the rebuilt
     * notification visible.
     */
    public final void updateDesktopLyricSwitchState() {
        setDesktopLyricSwitchState();
        updateNotify();
    }

    /**
     * Below Nougat the toggle text is coloured by state: 1 and 2 get their own colours and every
     * other value gets grey. Nougat through API 32 rebuild the action row, whose lyric icon
     * follows the state; Tiramisu and later hand it to mMediaSessionService.updatePlaybackState.
     */
    public final void setDesktopLyricSwitchState() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int state = SettingPreferences.getDesktopLyricState(service);
            int color = 0;
            switch (state) {
                default:
                    color = Color.parseColor("#808080");
                    break;
                case 1:
                    color = Color.parseColor("#0489cc");
                    break;
                case 2:
                    color = Color.parseColor("#f76809");
                    break;
            }
            rNormalViews.setTextColor(R.id.play_lyric_toggle, color);
            rBigViews.setTextColor(R.id.play_lyric_toggle, color);
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            setNougatNotifyBuilderAction();
        } else {
            mMediaSessionService.updatePlaybackState();
        }
    }

    /**
     * Tapping the notification body opens MainActivity as a launcher entry, with new-task and
     * reset-if-needed flags.
     */
    public static PendingIntent getNotifyPendingIntent(Context context) {
        Intent moveIntent = new Intent(context, MainActivity.class);
        moveIntent.setAction(Intent.ACTION_MAIN);
        moveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        moveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, 0, moveIntent, Utils.getPendingIntentFlags(true, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Clears mActions first, so repeated calls replace the button row instead of appending another
     * set.
     */
    public final void setNougatNotifyBuilderAction() {
        notifyBuilder.mActions.clear();
        notifyBuilder.addAction(R.drawable.ic_mini_prev, "PREV", prevPendingIntent);
        notifyBuilder.setOngoing(true);
        // Actions are added in a fixed order: 0 previous, 1 play/pause, 2 next, 3 lyric. The
        // compact view indices 1, 2 and 3 below depend on this order to show play/pause, next and
        // lyric when collapsed.
        if (mPlaybackService.getState() == 4) {
            notifyBuilder.addAction(R.drawable.ic_mini_pause, "PAUSE", playPendingIntent);
        } else {
            notifyBuilder.addAction(R.drawable.ic_mini_play, "PLAY", playPendingIntent);
        }
        // Before Oreo the theme colour is set here; from Oreo only updateNotifyImage sets it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notifyBuilder.setColor(SettingPreferences.getThemeColor(service));
        }
        notifyBuilder.addAction(R.drawable.ic_mini_next, "NEXT", nextPendingIntent);

        // The lyric icon follows the saved state: 0 off, 1 on, 2 locked.
        int state = SettingPreferences.getDesktopLyricState(service);
        switch (state) {
            case 0:
                notifyBuilder.addAction(R.drawable.ic_lyric_off,
                        "LYRIC", lyricTogglePendingIntent);
                break;
            case 1:
                notifyBuilder.addAction(R.drawable.ic_lyric_on,
                        "LYRIC", lyricTogglePendingIntent);
                break;
            case 2:
                notifyBuilder.addAction(R.drawable.ic_lyric_lock,
                        "LYRIC", lyricTogglePendingIntent);
                break;
        }
        // Binding the session token ties the media-style notification to mSession.
        notifyBuilder.setStyle(new MediaStyle()
                .setMediaSession(mSession.getSessionToken())
                .setShowActionsInCompactView(1, 2, 3));
        // Only builds notify and does not post it; callers reach updateNotify afterwards.
        notify = notifyBuilder.build();
    }
}
