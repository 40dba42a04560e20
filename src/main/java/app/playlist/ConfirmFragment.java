/*
 * Confirmation screen whose button either closes the activity or starts a LoadTask with code 6.
 * When name is set, it and subtitle fill the button and title when the view is built. The retained
 * instance keeps them and the running task across view recreation. canSubmit starts true; while it
 * is false, clicks are ignored and destroying the view cancels the task.
 */
package app.playlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.task.LoadTask;

import app.playback.MediaScanner;

import app.action.ActionClickListener;

import app.menu.ToolbarMenuListener;

import com.cytevia.music.R;

import java.util.ArrayList;

import app.fragment.PlayerFragment;

public class ConfirmFragment extends PlayerFragment implements View.OnClickListener {

    public ImageView imageView;
    public Button actionButton;
    public TextView titleText;
    public String name;
    public String subtitle;
    public Toolbar toolbar;
    public ArrayList loadedItems;
    public MediaScanner taskState;
    
    public LoadTask loadTask;
    public boolean canSubmit = true;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_confirm, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.toolbar = (Toolbar) view.findViewById(R.id.tool_bar);
        this.toolbar.setTitle(getString(R.string.import_title));
        this.toolbar.setNavigationOnClickListener(new ActionClickListener(15, this));
        this.toolbar.inflateMenu(R.menu.menu_check_playlist);
        this.toolbar.getMenu().findItem(R.id.action_create).setTitle(getString(R.string.music_play));
        this.toolbar.getMenu().findItem(R.id.action_create).setIcon(R.drawable.toolbar_play);
        this.toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(8, this));
        this.imageView = (ImageView) view.findViewById(R.id.import_img);
        this.actionButton = (Button) view.findViewById(R.id.import_btn);
        this.titleText = (TextView) view.findViewById(R.id.import_name);
        // An empty or null name leaves the layout's default texts in place.
        if (!TextUtils.isEmpty(this.name)) {
            this.actionButton.setText(this.name);
            this.titleText.setText(this.subtitle);
        }
        this.actionButton.setOnClickListener(this);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cancels only when both a task and a scanner exist and canSubmit is false. The scanner's
        // cancelled flag is raised alongside cancel(false), which asks for no interruption.
        if (this.loadTask != null && this.taskState != null && !this.canSubmit) {
            this.taskState.cancelled = true;
            this.loadTask.cancel(false);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRetainInstance(true);
    }

    @Override
    public final void applyTheme(View view) {
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.import_btn && this.canSubmit) {
            // The button's label decides the action: a label equal to the music_detail string
            // finishes the activity, and any other label runs the task.
            if (this.actionButton.getText().toString().equals(getString(R.string.music_detail))) {
                getActivity().finish();
            } else {
                // The task is kept in a field so onDestroyView can cancel it.
                this.loadTask = new LoadTask(6, this);
                this.loadTask.execute(new Void[0]);
            }
        }
    }
}
