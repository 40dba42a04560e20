package lyric.view;

/**
 * Listener of a SlidingUpLayout. The layout reaches the main activity through the OverlayHolder
 * it is given, so the interface only marks who may be set.
 */
public interface SlidingListener {
}
