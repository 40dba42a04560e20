/*
 * Runs the actions picked from a song's dialogs: mode 0 deletes a song, either only marking its
 * record or also removing a local file, and any other mode adds the song to a new or existing
 * playlist.
 */
package app.ui2;

import com.cytevia.music.R;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.CheckBox;

import androidx.fragment.app.F_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.ui.dialog.InputDialog;
import app.model.Music;
import app.model.Playlist;
import app.music.MusicRepository;

/**
 * Mode 0 needs a CheckBox view, an Activity host and a DeleteCallback payload; other modes need a
 * Context view, a MusicListener host and a playlist list payload.
 */
public final class SongActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object view;
    public final Music songInfo;
    public final Object host;
    public final Object payload;

    public SongActionListener(Object view, Music musicInfo, Object host, Object payload,int mode) {
        this.mode = mode;
        this.view = view;
        songInfo = musicInfo;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode){
            case 0:
                final boolean isAlsoDeleteFile = ((CheckBox) view).isChecked();
                final Music musicInfo = songInfo;
                final DeleteCallback callback = (DeleteCallback) payload;
                final Activity activity = (Activity) host;
                // Entries whose data starts with "http" are never deleted as files; they take the
                // same branch as an unchecked box, which only sets isDelete to 1 and reports
                // onDeleted(false).
                if (isAlsoDeleteFile && !musicInfo.data.startsWith("http")) {
                    boolean isSuccess = false;
                    if (Build.VERSION.SDK_INT < 30) {
                        // Below API 30 the file is removed directly, and isSuccess reflects
                        // File.delete.
                        isSuccess = new File(musicInfo.data).delete();
                    } else {
                        Uri fileUri = SongActions.findAudioUri(activity,musicInfo);
                        if (fileUri != null) {
                            try {
                                // From API 30 the system asks the user to confirm; isSuccess stays
                                // false here, so the block below is skipped and the outcome
                                // arrives at the activity with request code 13107.
                                PendingIntent pendingIntent = MediaStore.createDeleteRequest(activity.getContentResolver(),
                                        Collections.singletonList(fileUri));
                                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 13107, null, 2, 0, 0);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (isSuccess) {
                        // After a direct delete the path is passed to SongActions.scanMediaFile
                        // before the callback gets onDeleted(true).
                        SongActions.scanMediaFile(activity,musicInfo.data);
                        callback.onDeleted(true);
                        AppUtils.showToast(activity, activity.getString(R.string.song_delete));
                    }
                } else {
                    musicInfo.isDelete = 1;
                    callback.onDeleted(false);
                    AppUtils.showToast(activity, activity.getString(R.string.song_delete));
                }
                break;
            default:
                final Music musicInfo1 = songInfo;
                MusicListener callback1 = (MusicListener) host;
                final Context context = (Context) view;
                // Row 0 of the list opens an input dialog for a new playlist; every later row maps
                // to an existing playlist.
                if (which == 0) {
                    androidx.fragment.app.e_2 createCallback = new androidx.fragment.app.e_2(context, musicInfo1, callback1, dialog);
                    new InputDialog(context).show(new androidx.fragment.app.d_2(context, createCallback), "");
                } else { //选中了一个播放列表
                    MusicRepository repository = MusicRepository.getInstance();
                    final ArrayList playlists = (ArrayList) payload;
                    // The list is shifted by one for that first row, so which 3 selects
                    // playlists.get(2).
                    String playlistId = ((Playlist) playlists.get(which - 1)).playlistId;
                    ((F_2) repository.playlistStore).getClass();
                    ArrayList list = new ArrayList<>(1);
                    list.add(musicInfo1);
                    // The song is wrapped in a one-element list and added, then the caller is
                    // notified and the dialog cancelled before the success toast.
                    F_2.addToPlaylist(context, playlistId, list);
                    callback1.onComplete();
                    dialog.cancel();
                    AppUtils.showToast(context, context.getString(R.string.add_playlist_succeed));
                }
                break;
        }

    }
}
