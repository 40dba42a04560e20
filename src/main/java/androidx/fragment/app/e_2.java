package androidx.fragment.app;

import android.content.Context;
import android.content.DialogInterface;

import com.cytevia.music.R;

import java.util.ArrayList;

import app.model.Music;
import app.ui2.AppUtils;
import app.ui2.MusicListener;
import app.ui2.StringCallback;

/**
 * After "new playlist" in the add-to-playlist dialog: adds the song to the playlist just created,
 * tells the listener and closes the dialog.
 */
public final class e_2 implements StringCallback {
    public final Context context;
    public final Music music;
    public final MusicListener listener;
    public final DialogInterface dialog;

    public e_2(Context context, Music music, MusicListener listener, DialogInterface dialog) {
        this.context = context;
        this.music = music;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onResult(String playlistId) {
        ArrayList list = new ArrayList<>(1);
        list.add(music);
        F_2.addToPlaylist(context, playlistId, list);
        listener.onComplete();
        dialog.cancel();
        AppUtils.showToast(context, context.getString(R.string.add_playlist_succeed));
    }
}
