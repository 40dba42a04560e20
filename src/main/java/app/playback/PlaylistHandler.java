/*
 * Handles messages for a PlaybackClient. Message 0 with a non-empty list in client.layout loads
 * that list as the playlist, picks the current song, reloads it in the playback engine and may
 * start playback. Every message then marks the client active and notifies its
 * PlaylistReadyListener.
 */
package app.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.session.x_2;

import app.model.Music;
import app.playback.control.PlaybackClient;
import app.ui2.AppUtils;

import java.util.ArrayList;

public final class PlaylistHandler implements Handler.Callback {
    public final PlaybackClient owner;

    public PlaylistHandler(PlaybackClient owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        PlaybackClient client = owner;

        if (msg.what == 0 &&
                client.layout != null &&
                !((ArrayList) ((x_2) client.layout).c_2).isEmpty()) {
            ArrayList<Music> songs = (ArrayList<Music>) ((x_2) client.layout).c_2;
            client.setPlaylist(songs, songs.hashCode());

            x_2 layout = (x_2) client.layout;
            Music current = (Music) layout.b;
            if (current != null) {
                client.setCurrentSong(current);
            } else {
                // Without a stored current song, the first list entry is used.
                client.setCurrentSong((Music) ((ArrayList) layout.c_2).get(0));
            }

            PlaybackBinder binder = (PlaybackBinder) client.binding;
            if (binder != null) {
                binder.service.playbackEngine.reloadCurrent();
            }

            // Playback starts when sPaused is set, in which case it is cleared here, or when the
            // auto_play preference is on. Without a binder nothing starts.
            if (binder != null && (PlaybackClient.sPaused ||
                    AppUtils.getPreferences((Context) client.context)
                            .getBoolean("auto_play", false))) {
                PlaybackClient.sPaused = false;
                binder.play();
            }
        }

        client.active = true;

        PlaylistReadyListener listener = (PlaylistReadyListener) client.items;
        if (listener != null) {
            listener.onPlaylistReady();
        }

        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }
}
