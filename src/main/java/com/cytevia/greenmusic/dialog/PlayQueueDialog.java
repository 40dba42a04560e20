/*
 * Shows the media service's play queue as a bottom-anchored, full-width list that can be reordered
 * by dragging, played by tapping, and edited per row through delete and favourite actions. When
 * getQueue returns a list, the dialog registers a playback callback so the highlighted track and
 * the rows refresh as playback changes. release removes that callback and detaches the list, and
 * it runs both on dismiss and when the window detaches. The title shows the queue size and is
 * refreshed after deletions.
 */
package com.cytevia.greenmusic.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.adapter.PlayQueueAdapter;
import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.service.MediaService;
import com.cytevia.greenmusic.service.Playback;
import com.cytevia.greenmusic.util.MediaActionHelper;
import com.cytevia.greenmusic.util.Utils;
import com.cytevia.greenmusic.view.DragDropListView;

import java.util.List;

public class PlayQueueDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    public final MediaService mMediaService;
    public DragDropListView dragDropListView;
    public PlayQueueAdapter mAdapter;
    /**
     * Holds the list returned by getQueue, which drops reorder in place. It stays null when the
     * service has no queue, and then no adapter or callback is set up.
     */
    public List queue;
    public TextView mTitle;

    public PlayQueueDialog(Activity activity, MediaService service) {
        super(activity, R.style.QueueStyle);
        initWindow();
        // The service must be assigned before init, which reads the queue and registers the
        // callback through it.
        mMediaService = service;
        init();
        if (Utils.isAndroidWindowsSubsystem()) {
            View mainView = findViewById(R.id.mainView);
            // keep the list informed of the window's top offset for drag positioning
            mainView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                Rect windowRect = new Rect();
                mainView.getWindowVisibleDisplayFrame(windowRect);
                dragDropListView.setWindowsTop(windowRect.top);
            });
        }
    }

    public final void initWindow() {
        Window window = getWindow();
        if (window != null) {
            // Clearing the decor view's padding lets the MATCH_PARENT width reach both screen
            // edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            window.setAttributes(layoutParams);
        }
    }

    public final void init() {
        setContentView(R.layout.layout_play_queue);
        dragDropListView = findViewById(R.id.ddlv_queue);
        dragDropListView.setOnItemClickListener(this);
        dragDropListView.setDropListener(mDropListener);

        mTitle = findViewById(R.id.play_queue_title);
        ImageView close = findViewById(R.id.iv_close_queue);
        close.setOnClickListener(view -> dismiss());

        setOnDismissListener(dialogInterface -> release());

        findViewById(R.id.iv_play_current).setOnClickListener(v -> {
            // Scrolls so the playing track appears two rows below the top: position 7 selects row
            // 5, while positions 0 and 1 clamp to row 0.
            int targetPosition = mMediaService.getCurrentQueuePosition() - 2;
            dragDropListView.setSelection(Math.max(targetPosition, 0));
        });

        queue = mMediaService.getQueue();
        if (queue != null) {
            mMediaService.addCallback(playbackCallback);
            mAdapter = new PlayQueueAdapter(getContext(), queue);
            mAdapter.setCallback(new PlayQueueAdapter.Callback() {
                @Override
                public void onDelete(Music music) {
                    mMediaService.deleteQueueItem(music);
                    updateTitle();
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFavourite(Music music) {
                    // The copy keeps the state before the toggle, so updateQueueItem receives both
                    // the old and the new version. Any nonzero favourite value toggles to 0.
                    Music beforeMusic = music.clone();
                    if (music.favourite == 0)
                        music.favourite = 1;
                    else
                        music.favourite = 0;
                    MusicManager.getInstance().updateMusic(getContext(), music);
                    mMediaService.updateQueueItem(beforeMusic, music);
                    mAdapter.notifyDataSetChanged();
                    MediaActionHelper.sendMediaChangedBroadcast(getContext(), "PlayQueueDialog");
                }

                @Override
                public void onHeight(int height, boolean hasPlayer) {
                    dragDropListView.setItemHeight(height, hasPlayer);
                }
            });

            dragDropListView.setAdapter(mAdapter);
            if (mMediaService.getCurrentQueueItem() != null)
                mAdapter.setPlayId(mMediaService.getCurrentQueueItem().id);
            // Uses the same two-row offset as the play-current button when the dialog opens.
            dragDropListView.setSelection(Math.max(mMediaService.getCurrentQueuePosition() - 2, 0));
        }
        updateTitle();
        applyThemeColor();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        mMediaService.play((Music) mAdapter.getItem(position));
    }

    public final DragDropListView.DropListener mDropListener = new DragDropListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // The item is removed first, so to indexes the shortened list: in [A,B,C,D,E], moving
            // from 1 to 3 gives [A,C,D,B,E].
            Music item = (Music) queue.get(from);
            queue.remove(from);
            queue.add(to, item);
            mAdapter.notifyDataSetChanged();
        }
    };

    public final void updateTitle() {
        mTitle.setText(getContext().getString(R.string.player_queue_title,
                queue == null ? 0 : queue.size()));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after BaseDialog has unregistered its theme receiver. release also runs from the
        // dismiss listener, so it can execute twice for one dialog.
        release();
    }

    public final void release() {
        if (mMediaService != null)
            mMediaService.removeCallback(playbackCallback);

        if (dragDropListView != null) {
            // Any drag in progress is stopped before the listeners and adapter are cleared.
            dragDropListView.stopDragging();
            dragDropListView.setOnItemClickListener(null);
            dragDropListView.setDropListener(null);
            dragDropListView.setAdapter(null);
        }
    }

    public final Playback.Callback playbackCallback = new Playback.Callback() {

        @Override
        public void onPlaybackQueueItemChanged(Music music, boolean play) {
            mAdapter.setPlayId(music.id);
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPlaybackArtistChanged(String artist) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPlaybackQueueEmpty() {
            // Refreshes the theme visuals, including the background image, when the queue becomes
            // empty.
            applyThemeColor();
        }
    };
}
