package lyric.view;

/**
 * Marks the listener handed to LyricView.setOnLyricListener (app.player.PreviewUpdateListener);
 * LyricView reaches the lyric page through it when a drag ends.
 */
public interface LyricListener {
}
