/*
 * Tests RemoteControlReceiver with headset button taps and media keys, each sent as
 * ACTION_MEDIA_BUTTON broadcasts. press counts broadcasts: each tap is a down and an up broadcast,
 * and the receiver sends one control broadcast once the tap window closes. One tap toggles
 * playback, two go to the next song and three to the previous one. Bluetooth media next, previous
 * and play-pause keys act without the tap window.
 */
package com.cytevia.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.playback.PlaybackHost;
import app.playback.control.PlaybackClient;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlReceiverTest {
    @After
    public void reset() throws Exception {
        PlaybackHost.reset();
        // The pending click and clickCount are static, so leftover taps would merge into the next
        // test's count.
        RemoteControlReceiver.cancelPendingClick();
        RemoteControlReceiver.clickCount = 0;
    }

    @Test
    public void headsetTapsPlayPauseSkipAndGoBack() throws Exception {
        PlaybackHost.library(3, 10);
        // The client is used only to read the player's state.
        PlaybackClient client = PlaybackHost.connect(null);

        press(1);
        assertTrue(client.isPlaying());
        assertEquals("Song 1", client.getCurrentSong().title);

        press(2);
        assertEquals("Song 2", client.getCurrentSong().title);
        assertTrue(client.isPlaying());

        press(3);
        assertEquals("Song 1", client.getCurrentSong().title);
        assertTrue(client.isPlaying());

        press(1);
        // A single tap while playing pauses; idling 1200 ms lets the pause show in isPlaying.
        PlaybackHost.idleFor(1200);
        assertFalse(client.isPlaying());

        // The media keys of a Bluetooth remote.
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        PlaybackHost.idle();
        assertEquals("Song 2", client.getCurrentSong().title);
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        PlaybackHost.idle();
        assertEquals("Song 1", client.getCurrentSong().title);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        PlaybackHost.idleFor(1200);
        assertFalse(client.isPlaying());
    }

    /**
     * Presses the headset button taps times in a row, then waits (in real time) for the 300 ms tap
     * window to close and the receiver's control broadcast to go out.
     */
    static void press(int taps) throws Exception {
        // Example: with 0 sent so far, press(3) waits for 7, six key broadcasts and one control
        // broadcast.
        int expected = sent() + 2 * taps + 1;
        for (int i = 0; i < taps; i++) {
            key(KeyEvent.KEYCODE_HEADSETHOOK);
        }
        // Polls for up to 5 s of real time.
        for (int i = 0; i < 500 && sent() < expected; i++) {
            Thread.sleep(10);
        }
        // The timer thread records a broadcast before it posts the delivery to the main looper.
        Thread.sleep(50);
        PlaybackHost.idle();
    }

    static int sent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
    }

    static void key(int code) {
        Application app = RuntimeEnvironment.getApplication();
        // Down and up go as two separate broadcasts, matching the 2 per tap counted in press.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
            button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
            app.sendBroadcast(button);
        }
        // Idling the main looper delivers both broadcasts to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
