/*
 * Shows a selectable list for the playlist whose id comes from the _id extra of the activity
 * intent. The instance is retained, so when the view is recreated the existing adapter and its
 * selection flags are reattached and counted. On a first view, a TaskRunnable is posted to run 300
 * ms later instead. updateCountText writes into countText, so onViewCreated must bind that view
 * first.
 */
package app.playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.core.content.ContextCompat;

import app.menu.ToolbarMenuListener;

import app.compat.TaskRunnable;

import app.ui2.ThemeTint;

import com.cytevia.music.R;

import java.util.ArrayList;

import app.fragment.PlayerFragment;

public class ChecklistFragment extends PlayerFragment {

    public String playlistId;
    public TextView countText;
    public ArrayList selectedItems;
    public SongSelectAdapter adapter;
    public ListView listView;

    /**
     * A count of 0 uses one string resource. Any other count is formatted into a second resource,
     * so 3 gives that resource filled with 3.
     */
    public static void updateCountText(ChecklistFragment fragment, int count) {
        if (count == 0) {
            fragment.countText.setText(fragment.getString(2131820629));
        } else {
            fragment.countText.setText(fragment.getResources().getString(2131820630, count));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_music_check, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.listView = (ListView) view.findViewById(R.id.content_ls);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.playlist_add_title));
        // Navigation uses DialogButtonListener mode 0 and the floating button uses mode 1.
        toolbar.setNavigationOnClickListener(new DialogButtonListener(this, 0));
        toolbar.inflateMenu(R.menu.menu_check_playlist);
        toolbar.getMenu().findItem(R.id.action_create).setTitle(getString(R.string.playlist_new));
        toolbar.getMenu().findItem(R.id.action_create).setIcon(R.drawable.toolbar_add);
        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(7, this));
        view.findViewById(R.id.check_fab).setOnClickListener(new DialogButtonListener(this, 1));
        this.countText = (TextView) view.findViewById(R.id.count_text);
        applyTheme(view);
        // With no retained state yet, setup is left to a TaskRunnable with code 17 that runs 300
        // ms later, and no adapter is attached here.
        if (this.selectedItems == null || this.adapter == null) {
            handler.postDelayed(new TaskRunnable(17, this), 300L);
            return;
        }
        this.listView.setAdapter(this.adapter);
        int i = 0;
        // Counts the true flags, so {true, false, true} gives 2.
        for (boolean checked : this.adapter.selected) {
            if (checked) {
                i++;
            }
        }
        updateCountText(this.adapter.fragment, i);
    }

    @Override
    public final void applyTheme(View view) {
        ThemeTint.setViewBackground(view.findViewById(R.id.content_bg_layout), ContextCompat.getColor(view.getContext(), R.color.content_bg));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        ListView listView = this.listView;
        if (listView != null) {
            listView.setOnItemClickListener(null);
            this.listView.setAdapter(null);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Retaining keeps playlistId, selectedItems and the adapter across view recreation, which
        // the branch in onViewCreated relies on.
        setRetainInstance(true);
        this.playlistId = getActivity().getIntent().getStringExtra("_id");
    }
}
