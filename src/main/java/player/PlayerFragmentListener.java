package player;

import app.fragment.PlayerFragment;

/**
 * Implemented by an activity that wants to hear when a PlayerFragment attaches to or detaches
 * from it.
 */
public interface PlayerFragmentListener {
    void onPlayerAttached(PlayerFragment fragment);

    void onPlayerDetached();
}
