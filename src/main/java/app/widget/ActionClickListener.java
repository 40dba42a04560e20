/*
 * Handles icon and check-box clicks for the play-queue and folder lists, choosing what to do by
 * the action code. Code 0 flips a queue song's favourite flag, saves it through the repository,
 * swaps it into the player and refreshes the dialog. Code 1 removes the song from the player. Any
 * other code flips a folder's selected flag and writes the whole folder list as JSON to the
 * "customFolder" setting. Codes 0 and 1 cast the adapter to PlayQueueAdapter and the item to
 * Music, and other codes cast them to FolderAdapter and SearchResult, so callers must pass
 * matching pairs.
 */
package app.widget;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Music;
import app.model.SearchResult;
import app.music.MusicRepository;
import app.ui.dialog.DropListener;
import app.ui.dialog.PlaylistDialog;
import app.ui2.AppUtils;
import app.ui2.SongActions;

public final class ActionClickListener implements View.OnClickListener {
    public final BaseAdapter adapter;
    public final Serializable item;
    /**
     * Values 0 and 1 act on a queue song; FolderAdapter passes 2, which reaches the default
     * branch.
     */
    public final int action;

    public ActionClickListener(BaseAdapter adapter, Serializable item, int action) {
        this.action = action;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                DropListener callback = ((PlayQueueAdapter) this.adapter).queueCallback;
                // With no DropListener there is no dialog to reach, so the click does nothing.
                if (callback != null) {
                    Music song = (Music) this.item;
                    // The copy keeps the state before the toggle, for replaceSong.
                    Music previous = song.clone();
                    if (song.favourite == 0) {
                        song.favourite = 1;
                    } else {
                        song.favourite = 0;
                    }

                    MusicRepository repository = MusicRepository.getInstance();
                    PlaylistDialog dialog = callback.dialog;
                    repository.updateMusic(dialog.getContext(), song);
                    dialog.player.replaceSong(previous, song);
                    // PlayQueueAdapter picks the heart icon from favourite when it binds a row, so
                    // this redraw shows the new state.
                    dialog.adapter.notifyDataSetChanged();
                    // Other screens are told to reload, with the dialog's name given as the
                    // source.
                    SongActions.sendReloadBroadcast(dialog.getContext(), "PlayQueueDialog");
                }
                break;

            case 1:
                DropListener listener = ((PlayQueueAdapter) this.adapter).queueCallback;
                if (listener != null) {
                    PlaylistDialog dialog = listener.dialog;
                    dialog.player.remove((Music) this.item);
                    // The count label is updated before the list is redrawn without the removed
                    // song.
                    dialog.updateSongCount();
                    dialog.adapter.notifyDataSetChanged();
                }
                break;

            default:
                FolderAdapter folderAdapter = (FolderAdapter) this.adapter;
                SearchResult folder = (SearchResult) this.item;
                // XOR with true flips the flag: true becomes false and false becomes true.
                folder.selected = folder.selected ^ true;
                Context context = folderAdapter.context;

                // Persist every folder with its scan flag
                JSONArray array = new JSONArray();

                try {
                    for (SearchResult result : folderAdapter.folders) {
                        JSONObject obj = new JSONObject();
                        obj.put("path", result.label);
                        // A checked row is saved under the key "unscan".
                        obj.put("unscan", result.selected);
                        array.put(obj);
                    }

                    // The whole array replaces the stored value on each click, so the setting
                    // holds every folder's current flag, not only the one clicked.
                    AppUtils.putString(context, "customFolder", array.toString());
                } catch (JSONException e) {
                    // If building the JSON fails, nothing is stored and the flip stays only in
                    // memory.
                    e.printStackTrace();
                }
        }
    }
}
