/*
 * Checks the foreground media notification the playback service posts and the broadcasts that act
 * on it. The test plays Song 1 and reads the last foreground notification from Robolectric's
 * shadow of the service. It checks the id, type, channel, text and action titles. It then fires
 * the actions' pending intents and the size and close broadcasts, checking playback and the
 * notification after each.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.cytevia.music.service.MusicPlaybackService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.playback.control.PlaybackClient;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlaybackHost.library(3, 10);
        PlaybackClient client = PlaybackHost.connect(null);
        MusicPlaybackService service = ((PlaybackBinder) client.binding).service;
        client.playSong(client.getCurrentSong());
        PlaybackHost.idle();

        Notification shown = notification(service);
        // The service went foreground with id 291; the close check later looks the notification up
        // by the same id.
        assertEquals(291, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, service.getForegroundServiceType());
        assertEquals("Song 1", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Artist 1", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Default", shown.getChannelId());
        assertNotNull(shown.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        // titles() joins the action titles with spaces; the middle button reads PAUSE while
        // playing and PLAY while paused.
        assertEquals("PREV PAUSE NEXT LYRIC", titles(shown));

        // Index 2 is next, 1 play/pause and 0 previous, matching the order the titles assert
        // shows.
        tap(service, 2);
        assertEquals("Song 2", client.getCurrentSong().title);
        assertTrue(client.isPlaying());
        assertEquals("Song 2", notification(service).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Pause fades out, so the clock must run before isPlaying turns false.
        tap(service, 1);
        PlaybackHost.idleFor(1200);
        assertFalse(client.isPlaying());
        assertEquals("PREV PLAY NEXT LYRIC", titles(notification(service)));
        // Play from the notification resumes at once: isPlaying is true right after the tap's
        // idle.
        tap(service, 1);
        assertTrue(client.isPlaying());

        tap(service, 0);
        assertEquals("Song 1", client.getCurrentSong().title);
        assertTrue(client.isPlaying());

        // A new text size or colour rebuilds the notification with the song still on it.
        app.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_SIZE_CHANGE"));
        PlaybackHost.idle();
        assertEquals("Song 1", notification(service).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(291));
        // The close broadcast cancels notification 291 in the NotificationManager.
        app.sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_CLOSE"));
        PlaybackHost.idle();
        assertNull(shadowOf(manager).getNotification(291));
    }

    static Notification notification(MusicPlaybackService service) {
        return shadowOf(service).getLastForegroundNotification();
    }

    static String titles(Notification notification) {
        StringBuilder text = new StringBuilder();
        for (Notification.Action action : notification.actions) {
            // The separator is added only once text exists, so there is no leading space.
            text.append(text.length() == 0 ? "" : " ").append(action.title);
        }
        return text.toString();
    }

    /** Taps the notification's button at index (0 previous, 1 play/pause, 2 next). */
    static void tap(MusicPlaybackService service, int index) throws Exception {
        // Sending the action's PendingIntent routes the tap as the system would; the idle then
        // runs the service's handling.
        notification(service).actions[index].actionIntent.send();
        PlaybackHost.idle();
    }
}
