/*
 * Notified by PlaylistHandler after each message, once the client is marked active.
 */
package app.playback;

public interface PlaylistReadyListener {

    void onPlaylistReady();
}
