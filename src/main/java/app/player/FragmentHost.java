package app.player;

import app.fragment.PlayerFragment;

/**
 * The activity that shows full-screen pages over its content: showFragment pushes a page onto
 * the back stack, popFragment closes the top one.
 */
public interface FragmentHost {
    void showFragment(PlayerFragment fragment);

    void popFragment();
}
