/*
 * Applies the edited title, artist and album from the tag dialog to the Music object, then
 * persists the change: directly below API 30, or from API 30 by asking the system for write access
 * to the song's media entry.
 */
package app.ui2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.Collections;

import app.model.Music;

public final class SaveTagsListener implements DialogInterface.OnClickListener {
    public final EditText artistField;
    public final EditText albumField;
    public final Context context;
    public final Music songInfo;
    public final EditText titleField;
    public final MusicListener callback;

    public SaveTagsListener(EditText titleField1, Music musicInfo, EditText artistField, EditText albumField,
                            Context context, MusicListener callback) {
        titleField = titleField1;
        songInfo = musicInfo;
        this.artistField = artistField;
        this.albumField = albumField;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Blank fields keep the current value, so clearing a field never erases a tag.
        if (!TextUtils.isEmpty(titleField.getText().toString())) {
            songInfo.title = titleField.getText().toString();
        }
        if (!TextUtils.isEmpty(artistField.getText().toString())) {
            songInfo.artist = artistField.getText().toString();
        }
        if (!TextUtils.isEmpty(albumField.getText().toString())) {
            songInfo.album = albumField.getText().toString();
        }

        if (Build.VERSION.SDK_INT >= 30) {
            Uri fileUri = SongActions.findAudioUri(context,songInfo);
            // When no media URI is found nothing more happens here, and the in-memory edits stay
            // on songInfo.
            if (fileUri != null) {
                try {
                    // The context must be an Activity, because the request is launched through it;
                    // the user's answer returns to that activity with request code 13108, and the
                    // callback is not called on this path.
                    PendingIntent pendingIntent = MediaStore.createWriteRequest(context.getContentResolver(),
                            Collections.singletonList(fileUri));
                    ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(), 13108, null, 2, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        } else {
            SongActions.saveTags(context,songInfo,callback);
        }
    }
}
