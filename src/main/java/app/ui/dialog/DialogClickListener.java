/*
 * Click handler for the playlist dialog. Mode 0 dismisses the dialog; any other mode scrolls the
 * list to near the playing song.
 */
package app.ui.dialog;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final PlaylistDialog dialog;
    // 0: dismiss the dialog, otherwise scroll to the playing song
    public final int mode;

    public DialogClickListener(PlaylistDialog playlistDialog, int mode) {
        this.mode = mode;
        this.dialog = playlistDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                return;
            default:
                PlaylistDialog playlistDialog = this.dialog;
                // The list is placed two rows above the current index and clamped at zero, so
                // index 7 selects row 5 and index 1 selects row 0. This leaves the playing song a
                // little below the top.
                playlistDialog.listView.setSelection(Math.max(playlistDialog.player.getCurrentIndex() -
                        2, 0));
                return;
        }
    }
}
