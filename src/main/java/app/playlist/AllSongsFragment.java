/*
 * A song list screen that reloads its songs when an intent arrives from another screen, and hides
 * the soft keyboard once an item has been tapped.
 */
package app.playlist;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.ui2.AppUtils;

import com.cytevia.music.R;

public class AllSongsFragment extends SongListFragment {

    @Override
    public final void onNewIntent(Intent intent) {
        String stringExtra = intent.getStringExtra("from");
        // An intent with no "from" extra also reloads, because equals(null) is false; only an
        // intent sent with this fragment's own logTag is ignored.
        if (!this.logTag.equals(stringExtra)) {
            new LoadSongsTask(this, null, 1).execute(new Void[0]);
        }
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int pos, long id) {
        super.onItemClick(adapterView, view, pos, id);
        AppUtils.hideSoftKeyboard(getActivity());
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.fragment_artist_list, viewGroup, false);
        // The layout must contain a nav_menu view, or navMenu stays null.
        this.navMenu = (ImageView) inflate.findViewById(R.id.nav_menu);
        return inflate;
    }
}
