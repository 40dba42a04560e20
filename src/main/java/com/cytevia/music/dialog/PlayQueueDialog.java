/*
 * Shows the service's play queue in a full-width dialog at the bottom of the screen. Tapping a row
 * plays that item, dragging a row reorders it, deleting removes it, and the title shows the item
 * count. When the service returns a queue, the dialog registers a playback callback that re-marks
 * the playing row. On dismiss or detach, release unhooks that callback along with the list's
 * listeners and adapter. The same queue list object is given to the adapter and edited by the drop
 * listener, so a move appears after notifyDataSetChanged.
 */
package com.cytevia.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytevia.greenmusic.R;
import com.cytevia.music.adapter.PlayQueueAdapter;
import com.cytevia.music.model.Music;
import com.cytevia.music.service.MediaService;
import com.cytevia.music.service.Playback;
import com.cytevia.music.util.Utils;
import com.cytevia.music.view.DragDropListView;

import java.util.List;

/**
 * 播放列表了弹出框
 */
public class PlayQueueDialog extends Dialog implements AdapterView.OnItemClickListener {

    public final MediaService mMediaService;
    public DragDropListView dragDropListView;
    public List queue;
    public TextView mTitle;
    public PlayQueueAdapter mAdapter;

    public LinearLayout listviewWrap;

    public PlayQueueDialog(Context context, MediaService service) {
        super(context, R.style.MediaQueueStyle);
        initWindow();
        mMediaService = service;
        init();
    }

    public final void initWindow() {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();//获取顶层窗口的DecorView
            decorView.setPadding(0, 0, 0, 0);//去除padding
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    public final void init() {
        setContentView(R.layout.dialog_playlist);
        dragDropListView = findViewById(R.id.playlist_listview);
        dragDropListView.setOnItemClickListener(this);
        mTitle = findViewById(R.id.dialog_title);
        listviewWrap = findViewById(R.id.listview_wrap);
        // On screens shorter than 450dp, the list wrapper stretches to its parent's height instead
        // of keeping the height it has in the layout.
        if (Utils.getScreenHeight(getContext()) < Utils.dip2px(getContext(), 450)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listviewWrap.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            listviewWrap.setLayoutParams(params);
        }

        ImageButton closeDialog = findViewById(R.id.playlist_close_btn);
        closeDialog.setOnClickListener(v -> {
            dismiss();
        });

        setOnDismissListener(dialog1 -> {
            release();
        });

        // A null queue skips the callback, adapter and scroll, and the title then reads 0.
        queue = mMediaService.getQueue();
        if (queue != null) {
            mMediaService.addCallback(playbackCallback);
            mAdapter = new PlayQueueAdapter(getContext(), queue);
            mAdapter.setCallback(new PlayQueueAdapter.Callback() {
                @Override
                public void onDelete(Music music) {
                    mMediaService.deleteQueueItem(music);
                    // The title recounts the queue size after the service deletes the item.
                    updateTitle();
                    mAdapter.notifyDataSetChanged();
                }
            });
            dragDropListView.setAdapter(mAdapter);
            dragDropListView.setDropListener(mDropListener);

            if (mMediaService.getCurrentQueueItem() != null) {
                mAdapter.setPlayId(mMediaService.getCurrentQueueItem().id);
            }
            // Scrolls so the playing item sits two rows below the top; for example, position 10
            // puts row 8 first.
            dragDropListView.setSelection(mMediaService.getCurrentQueuePosition() - 2);
        }

        updateTitle();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Plays the queue entry shown at the tapped row.
        mMediaService.play(mAdapter.getItem(position));
    }

    public final void updateTitle() {
        mTitle.setText(getContext().getString(R.string.music_playlist, queue == null ? 0 : queue.size()));
    }

    public final Playback.Callback playbackCallback = new Playback.Callback() {
        @Override
        public void onPlaybackQueueItemChanged(Music music, boolean continuePlay) {
            // Moves the playing marker to the new item's id so the adapter can highlight that row.
            mAdapter.setPlayId(music.id);
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPlaybackArtistChanged(String artist) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Moves one entry within the list: a drop from 1 to 3 on A,B,C,D,E removes B to give A,C,D,E,
     * then inserts it at 3 to give A,C,D,B,E.
     */
    public final DragDropListView.DropListener mDropListener = (from, to) -> {
        Music music = (Music) queue.get(from);
        queue.remove(from);
        queue.add(to, music);
        mAdapter.notifyDataSetChanged();
    };

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Can run twice, once from the dismiss listener and once from detach; each call only removes
     * the callback or clears references.
     */
    public final void release() {
        if (mMediaService != null)
            mMediaService.removeCallback(playbackCallback);
        if (dragDropListView != null) {
            dragDropListView.setOnItemClickListener(null);
            dragDropListView.setDropListener(null);
            dragDropListView.setAdapter(null);
        }
    }
}
