/*
 * Lets the toolbar add item of the playlist screen open an input dialog. When a name comes back,
 * it refreshes the playlist list and tells other screens about the change. One class serves both
 * parts: the menu handler builds a second instance and passes it, with the context, to d_2, which
 * InputDialog.show receives.
 */
package app.playlist;

import android.content.Context;
import android.view.MenuItem;

import com.cytevia.music.R;

import androidx.appcompat.widget.Toolbar;
import app.ui.dialog.InputDialog;
import app.ui2.StringCallback;

public final class NewPlaylistMenuListener implements Toolbar.OnMenuItemClickListener, StringCallback {
    public final PlaylistFragment fragment;

    public NewPlaylistMenuListener(final PlaylistFragment playlistFragment) {
        super();
        this.fragment = playlistFragment;
    }

    @Override
    public void onResult(final String s) {
        // The entered string s is not read here; this step only refreshes the adapter and sends
        // the change notice.
        final PlaylistFragment fragment = this.fragment;
        fragment.playlistAdapter.notifyDataSetChanged();
        // Uses the "PlaylistFragment" tag, which PlaylistFragment.onNewIntent ignores, so the
        // sender does not reload itself.
        fragment.notifyChanged("PlaylistFragment");
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        final PlaylistFragment fragment = this.fragment;
        if (menuItem.getItemId() == R.id.action_add) {
            Context context = fragment.getContext();
            NewPlaylistMenuListener listener = new NewPlaylistMenuListener(fragment);
            new InputDialog(context).show(new androidx.fragment.app.d_2(context, listener), "");
        }
        // Returning false reports the menu click as not consumed.
        return false;
    }
}
