/*
 * A bottom-anchored dialog that shows the playback engine's playlist in a drag-and-drop list.
 * While open, it listens to the player and to a theme-change broadcast. The constructor wires the
 * views, adapter and listeners. Tapping a row plays, resumes or stops that song. When the window
 * detaches, onDetachedFromWindow unregisters the receiver and then removes the player listener and
 * clears the list's callbacks and adapter.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.listener.MainDismissListener;
import app.listener.PlayerCallbacks;
import app.model.Music;
import app.playback.PlaybackBinder;
import app.playback.VolumeSetter;
import app.playback.control.PlaybackClient;
import app.ui2.AppUtils;
import app.widget.PlayQueueAdapter;

import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.view.DragDropListView;

import f.z_2;

import java.util.List;

public final class PlaylistDialog extends Dialog implements
        AdapterView.OnItemClickListener {
    public final PlaybackClient player;
    public final z_2 themeReceiver;
    public final PlayerCallbacks playlistListener;
    public final TextView songCountText;
    public final DragDropListView listView;
    public final List songs;
    public PlayQueueAdapter adapter;

    public PlaylistDialog(MainActivity
    mainActivity, PlaybackClient
            playbackClient) {
        // Below API 19, or when the "tint_navigation" preference is false, the first theme is
        // used. The preference is treated as true when it is missing.
        super(mainActivity, (Build.VERSION.SDK_INT < 19 || !AppUtils.getPreferences
                (mainActivity).getBoolean("tint_navigation", true)) ? 2131886415 :
                2131886416);
        setOwnerActivity(mainActivity);
        themeReceiver = new z_2(1, this);
        // This registration is undone in unregisterReceivers, which runs on detach.
        AppUtils.registerReceiver(getContext(), themeReceiver, new IntentFilter("com" +
                ".cytevia.greenmusic.THEME_CHANGE"));
        playlistListener = new PlayerCallbacks(1, this);
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // -1 makes the window match the screen width. Gravity 81 is bottom plus horizontal
            // centre.
            attributes.width = -1;
            attributes.gravity = 81;
            window.setAttributes(attributes);
        }
        player = playbackClient;
        setContentView(2131492926);
        listView = findViewById(2131296801);
        listView.setOnItemClickListener(this);
        listView.setDropListener(new DropListener(this));
        songCountText = findViewById(2131296472);
        ((ImageView) findViewById(2131296792)).setOnClickListener(new DialogClickListener
                (this, 0));
        setOnDismissListener(new MainDismissListener(1, this));
        findViewById(2131296802).setOnClickListener(new DialogClickListener(this, 1));
        // With no binding, songs stays null. In that case no adapter or player listener is set up,
        // and the count shows 0.
        PlaybackBinder playbackBinder = (PlaybackBinder) playbackClient.binding;
        songs = playbackBinder != null ? playbackBinder.service.playbackEngine.playlist : null;
        if (songs != null) {
            // The listener is added only in this branch; releaseResources removes it.
            playbackClient.addListener(playlistListener);
            adapter = new PlayQueueAdapter(getContext(), songs);
            adapter.queueCallback = new DropListener(this);
            DragDropListView list = listView;
            int itemHeight = list.itemHeight;
            list.setAdapter(adapter);
            if (playbackClient.getCurrentSong() != null) {
                // The adapter marks the playing row by the current song's musicId; with no current
                // song it stays unset.
                adapter.playingPath = playbackClient.getCurrentSong().musicId;
            }
            // This uses the same two-rows-above placement as the scroll button, so index 7 selects
            // row 5.
            listView.setSelection(Math.max(playbackClient.getCurrentIndex() - 2, 0));
        }
        updateSongCount();
        refreshCover();
        // The visible-frame listener is only attached under the Windows subsystem.
        if (AppUtils.isAndroidWindowsSubsystem()) {
            View view = findViewById(2131296471);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this,
                    view));
        }
    }

    public final void refreshCover() {
        AppUtils.tintStatusBar(getOwnerActivity(), findViewById(2131296709));
        ImageView imageView = findViewById(2131296374);
        if (imageView != null) {
            imageView.setImageBitmap(AppUtils.defaultCover(getContext()));
        }
    }

    /**
     * Besides unregistering, this calls the superclass's detach handler. onDetachedFromWindow
     * reaches the superclass only through this method.
     */
    public final void unregisterReceivers() {
        if (themeReceiver != null) {
            getContext().unregisterReceiver(themeReceiver);
        }
        super.onDetachedFromWindow();
    }

    /**
     * The floating drag view is removed before the callbacks and adapter are cleared.
     */
    public final void releaseResources() {
        PlaybackClient playbackClient = player;
        if (playbackClient != null) {
            playbackClient.removeListener(playlistListener);
        }
        DragDropListView list = listView;
        if (list != null) {
            list.removeFloatingView();
            listView.setOnItemClickListener(null);
            listView.setDropListener(null);
            listView.setAdapter(null);
        }
    }

    public final void updateSongCount() {
        TextView textView = songCountText;
        Context context = getContext();
        List list = songs;
        // A null list is shown as a count of 0.
        textView.setText(context.getString(2131820811,
                list == null ? 0 : list.size()));
    }

    @Override
    public final void onDetachedFromWindow() {
        // The receiver is unregistered first, and then the player listener and list callbacks are
        // released.
        unregisterReceivers();
        releaseResources();
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The row's song comes from the adapter's item list; nothing happens while unbound or for
        // a null item.
        Music music = (Music) adapter.items.get(position);
        PlaybackBinder playbackBinder = (PlaybackBinder) player.binding;
        if (playbackBinder == null || music == null) {
            return;
        }
        // State 0 or a different song starts the tapped song. The same song in state 5 or 7 goes
        // to play, and any other state fades out and stops.
        boolean equals = music.equals(playbackBinder.service.playbackEngine.currentSong);
        int state = playbackBinder.service.playbackEngine.playbackState;
        if (state == 0 || !equals) {
            playbackBinder.service.playbackEngine.play(music);
            // The tapped song starts and its volume fades in.
            playbackBinder.service.scheduler.fadeIn(new VolumeSetter(playbackBinder, 2));
        } else if (state == 5 || state == 7) {
            playbackBinder.play();
        } else {
            playbackBinder.fadeOutAndStop();
        }
    }
}
