/*
 * Holds the playlist dialog; one instance becomes the list's drop listener and another the
 * adapter's queue callback.
 */
package app.ui.dialog;

import callback.OnItemDropListener;

public final class DropListener implements OnItemDropListener {
    public final PlaylistDialog dialog;

    public DropListener(PlaylistDialog playlistDialog) {
        this.dialog = playlistDialog;
    }
}
