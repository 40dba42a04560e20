/*
 * Shows a list of local songs and keeps it in step with the playback service, which is created and
 * connected in onCreate. Once the connection is up, a playback callback is registered so the
 * adapter highlights whichever song the service moves to. queueId tells whether this list is
 * already the service's queue; it survives recreation through the saved-state bundle. Clicking a
 * row hands the list to the service as a new queue when needed, then plays the song. Row favourite
 * and popup-menu actions update the song in MusicManager and in the service queue, tell an
 * optional ActionHappenedListener, and send a media-changed broadcast tagged with TAG.
 */
package com.cytevia.music.fragment.local;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;

import com.cytevia.greenmusic.R;
import com.cytevia.music.adapter.MusicAdapter;
import com.cytevia.music.db.MusicManager;
import com.cytevia.music.fragment.MediaFragment;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.Playlist;
import com.cytevia.music.service.MediaService;
import com.cytevia.music.service.Playback;
import com.cytevia.music.util.CharacterParser;
import com.cytevia.music.util.MLog;
import com.cytevia.music.util.MediaActionHelper;
import com.cytevia.music.util.SettingPreferences;
import com.cytevia.music.util.TintUtils;
import com.cytevia.music.util.Toasts;
import com.cytevia.music.util.Utils;

import java.util.Collections;
import java.util.List;

/**
 * 本地音乐主列表
 */
public class MusicListFragment extends MediaFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the runtime subclass name, not this class's name. It is sent as the sender on
     * media-changed broadcasts, so a subclass's reLoad can ignore events it raised itself.
     */
    public String TAG = getClass().getSimpleName();

    public ListView mListView;
    public ImageView mFavouriteImg;   //收藏动画

    /**
     * The song list behind the adapter. orderMusic sorts it in place, and delete and remove
     * actions shrink it.
     */
    public List musics;
    public MusicAdapter musicAdapter;

    /**
     * Compared with the service's queue id to decide whether clicking a row must replace the
     * service queue.
     */
    public int queueId;
    /**
     * A second song list that the device-delete action also keeps in step when it is a different
     * list object from musics.
     */
    public List backupMusic;

    public MediaService mMediaService;
    public ActionHappenedListener actionHappenedListener;


    /**
     * The playback callback can only be registered after the service reports it is connected, so
     * registration happens here rather than in onCreate.
     */
    public MediaService.ConnectionListener connectionListener = new MediaService.ConnectionListener() {
        @Override
        public void onConnected() {
            MLog.i(TAG + " MediaService connected successfully");
            mMediaService.addCallback(playbackCallback);
        }
    };

    /**
     * Re-highlights the row of the new current song whenever the service changes queue item.
     */
    public Playback.Callback playbackCallback = new Playback.Callback() {
        @Override
        public void onPlaybackQueueItemChanged(Music music, boolean userAction) {
            refresh(music);
        }
    };

    /**
     * 保存数据
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // Saved under "queue_id" and restored in onActivityCreated, so a recreated fragment still
        // recognises its own queue.
        outstate.putInt("queue_id", queueId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("queue_id")) {
            queueId = savedInstanceState.getInt("queue_id");
        }
    }

    @Override
    public void onThemeChanged(View view) {
        super.onThemeChanged(view);
        if (mListView != null) {
            // Fast scroll is turned on again and re-tinted so the scroll thumb follows the new
            // theme colours.
            mListView.setFastScrollEnabled(true);
            TintUtils.tintFastScroll(getContext(), mListView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so later lifecycle methods and listeners can use it; onDestroy removes the
        // callback and disconnects.
        mMediaService = new MediaService(getContext());
        mMediaService.connectService(connectionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list view may never have been assigned, so it is released only when present.
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.setAdapter(null);
            mListView.setFastScrollEnabled(false);
        }
        mMediaService.removeCallback(playbackCallback);
        mMediaService.disConnectService();
    }

    /**
     * Asks the service for the current song, highlights it, and scrolls to its index minus one.
     * For example, a song at index 5 gives selection 4, leaving one row visible above it.
     */
    public void locationCurrentMusic() {
        if (musics != null) {
            Music curMusic = mMediaService.getCurrentQueueItem();
            refresh(curMusic);
            mListView.setSelection(musics.indexOf(curMusic) - 1);
        }
    }

    public void refresh(Music curMusic) {
        if (musicAdapter != null) {
            musicAdapter.refresh(curMusic);
        }
    }

    /**
     * 本地音乐tab排序
     */
    public void orderMusic() {
        // The sort key comes from preferences and is handed to the comparator. The list is sorted
        // in place, so the adapter's rows follow the new order.
        String sortType = SettingPreferences.getMusicOrderName(getContext());
        if (null != musics) {
            Collections.sort(musics, new CharacterParser.MusicsComparator(sortType));
            if (null != musicAdapter) {
                // Sorting moves the current song, so it is located and scrolled to again.
                locationCurrentMusic();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond the adapter count are ignored. For example, with 10 songs, a
        // click at position 10 does nothing.
        if (musicAdapter.getCount() > position) {
            Music music = musicAdapter.getItem(position);
            refresh(music);
            // The service queue is replaced only when it is not already this list. Otherwise
            // playing just jumps within the existing queue.
            if (queueId != mMediaService.getQueueId()) {
                mMediaService.setQueue(Utils.getCopy(musics), queueId);
            }
            mMediaService.play(music);
        }
    }

    public FavouriteClickListener getFavouriteClickListener(Music music) {
        return new FavouriteClickListener(music);
    }

    public MenuItemClickListener getMenuItemClickListener(Music music) {
        return new MenuItemClickListener(music);
    }

    /**
     * Returns 0 for the plain local list; PlaylistDetailFragment overrides this to return 1.
     */
    public int getMusicListType() {
        return 0;
    }

    public final void notifyActionHappened(Music music, int action) {
        if (actionHappenedListener != null) {
            actionHappenedListener.onHappened(music, action);
        }
    }

    /**
     * Handles one row's popup menu for the song bound at construction. Each branch finishes by
     * updating the list, the service queue and listeners as needed, then broadcasting the change.
     */
    public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        public Music music;

        public MenuItemClickListener(Music music) {
            this.music = music;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share:
                    MediaActionHelper.share(getContext(), music);
                    break;
                case R.id.action_bell:
                    MediaActionHelper.bell(getActivity(), music);
                    break;
                case R.id.action_add_to:
                    MediaActionHelper.addTo(getContext(), music, () -> sendMediaChangedBroadcast(TAG));
                    break;
                case R.id.action_remove:
                    // Relies on a "playlist" argument, which PlaylistFragment supplies when it
                    // opens a playlist's details.
                    Playlist playlist = (Playlist) getArguments().getSerializable("playlist");
                    MediaActionHelper.deleteFromPlaylist(getContext(), playlist, music, () -> {
                        // inQueue must be read before setQueueId changes queueId, or the
                        // comparison would always use the new id.
                        boolean inQueue = queueId == mMediaService.getQueueId();
                        musics.remove(music);
                        // The id is recomputed from the shrunken list's contents, so it normally
                        // no longer matches the service's queue. The next row click then hands
                        // over a fresh queue.
                        setQueueId(musics.hashCode());
                        musicAdapter.notifyDataSetChanged();
                        notifyActionHappened(music, ActionHappenedListener.DELETE_MUSIC_FROM_PLAYLIST);
                        if (inQueue) {
                            mMediaService.deleteQueueItem(music);
                        }
                        sendMediaChangedBroadcast(TAG);
                    });
                    break;
                case R.id.action_delete:
                    // When deleted is true, the song record is removed by id. Otherwise it is
                    // removed from all playlists and its record is updated.
                    MediaActionHelper.getInstance().delete(getActivity(), music, deleted -> {
                        boolean inQueue = queueId == mMediaService.getQueueId();
                        if (deleted) {
                            MusicManager.getInstance().deleteMusicById(getContext(), music.id);
                        } else {
                            MusicManager.getInstance().deleteMusicFromPlaylistByMusicId(getContext(), music.id);
                            MusicManager.getInstance().updateMusic(getContext(), music);
                        }
                        musics.remove(music);
                        // Skipped when backupMusic is the same list object, since the song was
                        // already removed from musics.
                        if (backupMusic != null && backupMusic != musics) {
                            backupMusic.remove(music);
                        }
                        setQueueId(musics.hashCode());
                        musicAdapter.notifyDataSetChanged();

                        if (inQueue) {
                            mMediaService.deleteQueueItem(music);
                        }
                        notifyActionHappened(music, ActionHappenedListener.DELETE_MUSIC_FROM_DEVICE);
                        sendMediaChangedBroadcast(TAG);

                        // With no songs left, the now-empty screen is closed.
                        if (musics.size() == 0) {
                            popBackStack();
                        }
                    });
                    break;
                case R.id.action_property:
                    // The pre-edit copy lets the service find and replace the old queue entry
                    // after the property dialog changes music.
                    Music oldMusic = music.clone();
                    MediaActionHelper.getInstance().property(getContext(), music, () -> {
                        MusicManager.getInstance().updateMusic(getContext(), music);
                        musicAdapter.notifyDataSetChanged();
                        mMediaService.updateQueueItem(oldMusic, music);
                        sendMediaChangedBroadcast(TAG);
                    });
                    break;
            }
            return true;
        }
    }

    /**
     * Toggles one song's favourite flag between 0 and 1 and saves it.
     */
    public class FavouriteClickListener implements View.OnClickListener {
        public Music music;

        public FavouriteClickListener(Music music) {
            this.music = music;
        }

        @Override
        public void onClick(View view) {
            // The copy taken before the change lets the service match the queue entry that still
            // holds the old values.
            Music oldMusic = music.clone();
            if (music.favourite == 0) {
                music.favourite = 1;
                showFavouriteImageAnimation();
                Toasts.show(getContext(), getString(R.string.collected_to_favourite));
            } else {
                music.favourite = 0;
                Toasts.show(getContext(), getString(R.string.canceled_to_unfavourite));
            }
            MusicManager.getInstance().updateMusic(getContext(), music);
            mMediaService.updateQueueItem(oldMusic, music);
            // COLLECT_TO_FAVOURITE is reported for both marking and unmarking.
            notifyActionHappened(music, ActionHappenedListener.COLLECT_TO_FAVOURITE);
            musicAdapter.notifyDataSetChanged();
            sendMediaChangedBroadcast(TAG);
        }
    }

    /**
     * Hook called when a song becomes a favourite; it does nothing in this class.
     */
    public void showFavouriteImageAnimation() {

    }

    public void setActionListener(ActionHappenedListener actionListener) {
        this.actionHappenedListener = actionListener;
    }

    public interface ActionHappenedListener {
        int COLLECT_TO_FAVOURITE = 1;
        int DELETE_MUSIC_FROM_DEVICE = 2;
        int DELETE_MUSIC_FROM_PLAYLIST = 3;

        void onHappened(Music music, int action);
    }

    public int getQueueId() {
        return queueId;
    }

    public void setQueueId(int queueId) {
        this.queueId = queueId;
    }
}
