/*
 * Handles the buttons of the song checklist screen. Action 0 closes the activity. Any other action
 * collects the checked songs from the owner fragment's SongSelectAdapter and adds them to the
 * playlist whose id the fragment holds. The adapter's selected flags and the fragment's
 * selectedItems list share indexes, so flag i picks item i.
 */
package app.playlist;

import android.content.Context;
import android.view.View;

import com.cytevia.music.R;

import java.util.ArrayList;

import app.model.Music;
import app.music.MusicRepository;
import app.ui2.AppUtils;

public final class DialogButtonListener implements View.OnClickListener {
    public final int action;
    public final ChecklistFragment owner;

    public DialogButtonListener(ChecklistFragment dialogFragment, int i) {
        this.action = i;
        this.owner = dialogFragment;
    }


    @Override
    public final void onClick(View paramView) {
        switch (this.action) {
            case 0: {
                this.owner.getActivity().finish();
                return;
            }
            default: {
                ChecklistFragment dialogFragment = this.owner;

                SongSelectAdapter songSelectAdapter = dialogFragment.adapter;
                // With no adapter set on the fragment, the click does nothing.
                if (songSelectAdapter != null) {
                    ArrayList arrayList = new ArrayList();
                    boolean[] selected = songSelectAdapter.selected;
                    int length = selected.length;
                    for (int i = 0; i < length; i++) {
                        if (selected[i]) {
                            arrayList.add((Music) songSelectAdapter.fragment.selectedItems.get(i));
                        }
                    }

                    // An empty selection only shows a toast and leaves the screen open. A
                    // non-empty one adds the songs, reports a result and closes.
                    if (arrayList.size() > 0) {
                        MusicRepository musicRepository = MusicRepository.getInstance();
                        Context context = dialogFragment.getContext();
                        String itemId = dialogFragment.playlistId;
                        androidx.fragment.app.F_2.addToPlaylist(context, itemId, arrayList);
                        AppUtils.showToast(dialogFragment.getContext(), dialogFragment.getString(R.string.playlist_updated));
                        // -1 equals Activity.RESULT_OK, the value
                        // PlaylistFragment.onActivityResult checks before it reloads.
                        dialogFragment.getActivity().setResult(-1);
                        dialogFragment.getActivity().finish();
                        return;
                    } else {
                        AppUtils.showToast(dialogFragment.getContext(), dialogFragment.getString(R.string.no_song_selected));
                    }
                }
            }
        }
    }
}
