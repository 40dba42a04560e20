/*
 * Routes broadcasts for the media session controller, with the action code given at construction
 * choosing which group of intents an instance handles: screen events, shake toggles, a song
 * refresh, app foreground or background, and otherwise audio becoming noisy. Each branch reads or
 * changes state on the shared MediaSessionController and its player, shake detector and desktop
 * lyric overlay.
 */
package app.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.AudioManager;

import app.AppContext;
import app.playback.control.PlaybackClient;
import app.ui2.AppUtils;

public final class ControlReceiver extends BroadcastReceiver {
    public final MediaSessionController controller;
    public final int action;

    public ControlReceiver(MediaSessionController controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MediaSessionController c = controller;

        switch (action) {
            case 0:
                c.lastAction = intent.getAction();
                // When the screen turns on, the lyric and album art are pushed again from the
                // values the controller already holds.
                if (Intent.ACTION_SCREEN_ON.equals(c.lastAction)) {
                    c.setLyric(c.lyric);
                    c.setAlbumArt(c.albumArt);
                }
                break;
            case 1:
                switch (intent.getAction()) {
                    case "com.cytevia.greenmusic.SHAKE_OPEN":
                        c.shakeDetector.setShakeLevel(
                                AppUtils.getPreferences(context)
                                        .getInt("shake_level", 0));
                        break;
                    case "com.cytevia.greenmusic.SHAKE_CLOSE":
                        ShakeDetector detector = c.shakeDetector;
                        SensorManager sensorManager = detector.sensorManager;
                        // The registered flag is cleared before unregistering. A detector that was
                        // never registered, or that has no sensor manager, is left alone, so a
                        // repeated close does nothing.
                        if (sensorManager != null && detector.registered) {
                            detector.registered = false;
                            sensorManager.unregisterListener(detector);
                        }
                        break;
                }
                break;
            case 2:
                // Any broadcast reaching this receiver, whatever its action, calls replaceSong
                // with the current song as both the old and the new entry.
                c.player.replaceSong(
                        c.player.getCurrentSong(),
                        c.player.getCurrentSong());
                break;
            case 3:
                switch (intent.getAction()) {
                    case "com.cytevia.greenmusic.APP_IN_FOREGROUND":
                        DesktopLyricOverlay dl = c.desktopLyric;
                        // On the Windows subsystem the desktop lyric stays visible while the app
                        // is in front.
                        if (!AppUtils.isAndroidWindowsSubsystem()) {
                            dl.hide();
                        }
                        break;
                    case "com.cytevia.greenmusic.APP_IN_BACKGROUND":
                        DesktopLyricOverlay lyric = c.desktopLyric;
                        AppContext appContext = lyric.context;
                        if (AppUtils.getPreferences(appContext).getInt("desktop_lyric_toggle", 0) != 0 &&
                                AppUtils.canDrawOverlays(appContext)) {
                            PlaybackClient client = lyric.lyricsManager;
                            // The overlay is added only if the desktop_lyric_toggle preference is
                            // nonzero, overlay drawing is allowed, and the lyric's playback client
                            // is missing or not active.
                            if (client == null || !client.active) {
                                lyric.createLayoutParams();
                                lyric.initViews();
                                try {
                                    lyric.windowManager.addView(lyric.lyricView, lyric.layoutParams);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                        break;
                }
                break;
            default:
                String action = intent.getAction();
                // The reference comparison covers the same constant string. equals covers an equal
                // but distinct string, and the null check guards it.
                if (action == AudioManager.ACTION_AUDIO_BECOMING_NOISY ||
                        action != null &&
                                action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                    if (c.player.isPlaying()) {
                        c.player.stopPlayback();
                    }
                }
                break;
        }
    }
}
