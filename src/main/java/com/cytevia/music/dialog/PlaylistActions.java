/*
 * Builds a dialog with one text field that asks for a playlist name and hands a non-blank entry to
 * a listener. create sets that listener, switches to rename mode when given an existing title, and
 * shows the dialog.
 */
package com.cytevia.music.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.cytevia.greenmusic.R;
import com.cytevia.music.util.TintUtils;
import com.cytevia.music.util.Toasts;

/**
 * 创建播放列表对话框
 */
public class PlaylistActions extends AlertDialog {

    public EditText playlistName;
    public onCreatePlaylistListener listener;

    public PlaylistActions(Context context) {
        super(context);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.dialog_create_playlist, null);
        playlistName = view.findViewById(R.id.playlist_name);
        setTitle(getContext().getString(R.string.create_playlist));
        setView(view);
        // AlertDialog closes after either button, so a blank name only shows a toast and the
        // dialog still goes away; the listener receives the text untrimmed.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.action_ok), (dialog, which) -> {
            String name = playlistName.getText().toString();
            if (name.trim().isEmpty()) {
                Toasts.show(getContext(), R.string.please_input_playlist_name);
            } else if (listener != null) {
                listener.onCreatedPlaylist(name);//创建播放列表回调播放列表名称
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.action_cancel), (dialog, which) -> {

        });
        // Asks for the soft keyboard to be shown when the dialog window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }


    /**
     * 弹出创建播放列表的对话框
     */
    public void create(onCreatePlaylistListener listener, String playlistTitle) {
        this.listener = listener;
        if (!TextUtils.isEmpty(playlistTitle)) {
            setTitle(getContext().getString(R.string.modify_playlist));
            playlistName.setText(playlistTitle);
            // Puts the cursor after the last character so typing extends the old title.
            playlistName.setSelection(playlistTitle.length());
        }
        show();
        // Runs after show because the dialog's buttons only exist once it has been shown.
        TintUtils.tintAlertDialogBtnTextColor(this);
    }

    public interface onCreatePlaylistListener {
        void onCreatedPlaylist(String playlistName);
    }
}
