/*
 * Handles a song dialog button: mode 0 passes the song's musicId to deletePlaylistDetails and
 * notifies the callback, while any other mode opens a tag editor whose OK button hands the three
 * fields to SaveTagsListener.
 */
package app.ui2;

import com.cytevia.music.R;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.alert.DialogParams;
import app.model.Music;
import app.music.MusicRepository;
import lyric.view.AlertBuilder;

public final class TagEditClickListener implements DialogInterface.OnClickListener{
    public final int mode;
    public final Context context;
    public final Music songInfo;
    public final MusicListener callback;

    public TagEditClickListener(Context context, Music musicInfo, MusicListener callback, int mode) {
        this.mode = mode;
        this.context = context;
        songInfo = musicInfo;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode){
            case 0:
                MusicRepository.getInstance().deletePlaylistDetails(context,songInfo.musicId);
                callback.onComplete();
                AppUtils.showToast(context, context.getString(R.string.song_delete));
                break;
            default:
                final Context context = this.context;
                View editView = View.inflate(context, R.layout.music_tags, null);
                EditText titleField = (EditText) editView.findViewById(R.id.et_song_name);
                EditText artistField = (EditText) editView.findViewById(R.id.et_artist);
                EditText albumField = (EditText) editView.findViewById(R.id.et_album);
                final Music musicInfo = songInfo;
                titleField.setText(SongActions.valueOrUnknown(musicInfo.title));
                artistField.setText(SongActions.valueOrUnknown(musicInfo.artist));
                albumField.setText(SongActions.valueOrUnknown(musicInfo.album));
                // Focus goes to the title with the cursor placed after its last character, ready
                // for editing.
                titleField.requestFocus();
                titleField.setSelection(titleField.getText().length());
                AlertBuilder builder = new AlertBuilder(context);
                String editDialog = context.getString(R.string.edittag);
                // The title and custom view are set on the builder's params object, cast to
                // DialogParams, before the buttons are added and the dialog is shown.
                DialogParams params = (DialogParams) builder.params;
                params.title = editDialog;
                params.view = editView;
                // SaveTagsListener gets the EditText objects themselves rather than their text, so
                // it reads whatever the user typed by the time OK is pressed; the same callback is
                // passed on.
                builder.setPositiveButton(R.string.ok, new SaveTagsListener(titleField,musicInfo,artistField,albumField,context,callback));
                builder.setNegativeButton(null);
                builder.show();
                break;
        }
    }
}
