/*
 * Builds a one-field dialog for entering a playlist name, used to create a playlist and, when
 * create is given an existing name, to rename one. The confirm button hands the typed name to the
 * listener passed to create, or shows an invalid-name toast when the name is blank. Cancel only
 * closes the dialog.
 */
package com.cytevia.greenmusic.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.util.TintUtils;
import com.cytevia.greenmusic.util.Toasts;

public class PlaylistActions extends AlertDialog {

    public interface onCreatePlaylistListener {
        void onCreatedPlaylist(String name);
    }

    public onCreatePlaylistListener listener;
    public EditText playlistName;

    public PlaylistActions(Context context) {
        super(context);
        init();
    }

    private void init() {
        View popView = View.inflate(getContext(), R.layout.layout_add_to_playlist, null);
        playlistName = popView.findViewById(R.id.playlist_name);
        // Focus on the field, together with SOFT_INPUT_STATE_VISIBLE below, brings up the keyboard
        // when the dialog opens.
        playlistName.requestFocus();

        setTitle(getContext().getString(R.string.add_new_playlist));
        setView(popView);
        setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.confirm), (dialog, which) -> {
            String name = playlistName.getText().toString();
            // Whitespace-only names are rejected, but an accepted name is passed untrimmed, so "
            // Rock " reaches the listener with its spaces.
            if (!name.trim().isEmpty()) {
                if (listener != null) {
                    listener.onCreatedPlaylist(name);
                }
            } else {
                Toasts.show(getContext(), R.string.invalid_name);
            }
        });
        setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (dialog, which) -> {
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void create(onCreatePlaylistListener listener, String name) {
        this.listener = listener;
        if (!TextUtils.isEmpty(name)) {
            setTitle(getContext().getString(R.string.rename_playlist));
            playlistName.setText(name);
            // Places the cursor after the prefilled name.
            playlistName.setSelection(name.length());
        }
        show();
        TintUtils.tintAlertDialogBtnTextColor(this);
    }
}
