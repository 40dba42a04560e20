package app.runner;

import app.model.Folder;
import app.model.Music;
import app.playback.MediaPlayerController;

/**
 * Receiver of a lyric lookup, keyed by kind. Kind 10 is MediaPlayerController's: the result is
 * taken on the player's UI handler and only kept while its song is still the current one.
 */
public final class LyricsCallback {
    public final int kind;
    public final Object owner;

    public LyricsCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Called from the loader's thread with the lyric found for music, or null when there is none.
     */
    public final void onLyric(final Music music, final Folder lyric) {
        switch (kind) {
            case 10:
                final MediaPlayerController controller = (MediaPlayerController) owner;
                controller.uiHandler.post(() -> {
                    Music current = controller.currentSong;
                    if (lyric == null || current == null) return;
                    if (music == null || !music.musicId.equals(current.musicId)) return;
                    controller.currentLyrics = lyric;
                    controller.listener.onLyricChanged(lyric);
                    // No progress ticks run in state 0, so the position is pushed once to place
                    // the lyric.
                    if (controller.playbackState == 0) {
                        controller.listener.onBufferChanged(controller.getCurrentPosition(), controller.getDuration());
                    }
                });
                break;
        }
    }
}
