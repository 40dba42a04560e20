package app.ui2;

/**
 * Told when a song action (sort order, playlist add, tag edit, song info) has finished, so the
 * caller can refresh its list.
 */
public interface MusicListener {
    void onComplete();
}
