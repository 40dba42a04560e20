package lyric.view;

/**
 * Owner of a LyricControlView. The view reaches the DesktopLyricOverlay it is given for lines,
 * window and hide task, so the interface only marks who may be set.
 */
public interface LyricCallback {
}
