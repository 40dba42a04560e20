package app.ui.dialog;

import app.drag.DropCallback;

/**
 * One instance is given to the list view and another to the adapter.
 */
public final class DropListener implements DropCallback {
    public final PlaylistDialog dialog;

    public DropListener(PlaylistDialog playlistDialog) {
        this.dialog = playlistDialog;
    }
}
