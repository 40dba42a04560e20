/*
 * A FragmentHost with no members of its own; BaseThemeFragment casts its attached context to it.
 */
package app.player;

import app.player.FragmentHost;

public interface PlayerHost extends FragmentHost {
}
