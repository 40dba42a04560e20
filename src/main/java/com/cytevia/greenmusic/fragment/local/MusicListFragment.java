/*
 * Base list of local tracks that keeps its rows in step with a MediaService it connects in
 * onCreate and releases in onDestroy. Once connected, a playback callback re-highlights the
 * adapter row whenever the playing queue item changes. Tapping a row hands the list to the service
 * as the queue when needed, then plays the track. Favourite toggles and popup-menu actions update
 * the database and the service queue, report a numeric action to an optional listener, and
 * broadcast a media change tagged with TAG. queueId is kept across recreation under "queue_id".
 */
package com.cytevia.greenmusic.fragment.local;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.adapter.MusicAdapter;
import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.fragment.MediaFragment;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.model.Playlist;
import com.cytevia.greenmusic.service.MediaService;
import com.cytevia.greenmusic.service.Playback;
import com.cytevia.greenmusic.util.CharacterParser;
import com.cytevia.greenmusic.util.MLog;
import com.cytevia.greenmusic.util.MediaActionHelper;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.TintUtils;
import com.cytevia.greenmusic.util.Toasts;
import com.cytevia.greenmusic.util.Utils;

import java.util.Collections;
import java.util.List;

public class MusicListFragment extends MediaFragment implements AdapterView.OnItemClickListener {
    /**
     * Built from the runtime class, so in a subclass it is the subclass name; it tags outgoing
     * broadcasts so a subclass's reLoad can recognise changes it sent itself.
     */
    public String TAG = getClass().getSimpleName();
    public ListView mListView;
    public MusicAdapter musicAdapter;
    public List<Music> backupMusic;
    public List<Music> musics;
    public MediaService mMediaService;
    /**
     * Identifies which list the service queue was built from; compared with the service's queue id
     * to decide whether the queue must be replaced, and reset to musics.hashCode() after a track
     * is removed.
     */
    public int queueId;
    public ImageView mFavouriteImg;
    public ActionHappenedListener actionHappenedListener;

    /**
     * 队列改变监听器
     */
    public Playback.Callback playbackCallback = new Playback.Callback() {

        // The changed flag is not used; any queue item change just re-highlights the given music.
        @Override
        public void onPlaybackQueueItemChanged(Music music, boolean changed) {
            refresh(music);
        }
    };

    /**
     * 播放服务连接监听
     */
    public MediaService.ConnectionListener connectionListener = new MediaService.ConnectionListener() {
        @Override
        public void onConnected() {
            MLog.i(TAG + " MediaService connected successfully");
            // The callback is registered only after the connection succeeds; onDestroy removes it
            // before disconnecting.
            mMediaService.addCallback(playbackCallback);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("queue_id", queueId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores only when the key exists; otherwise queueId keeps its current value (0 by
        // default).
        if (savedInstanceState != null && savedInstanceState.containsKey("queue_id")) {
            queueId = savedInstanceState.getInt("queue_id");
        }
    }

    @Override
    public void onThemeChanged(View root) {
        super.onThemeChanged(root);
        if (mListView != null) {
            // Fast scroll is re-enabled before tinting so the scroller exists and takes the new
            // theme colours.
            mListView.setFastScrollEnabled(true);
            TintUtils.tintFastScroll(getContext(), mListView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created and connected before any view exists, so mMediaService is
        // non-null in every later callback.
        mMediaService = new MediaService(getContext());
        mMediaService.connectService(connectionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list can be null when no view was built; when present it is detached from this
        // fragment and its adapter.
        if (mListView != null) {
            mListView.setOnItemClickListener(null);
            mListView.setAdapter(null);
            mListView.setFastScrollEnabled(false);
        }
        mMediaService.removeCallback(playbackCallback);
        mMediaService.disConnectService();
    }

    /**
     * 显示当前音乐位置
     */
    public void locationCurrentMusic() {
        // Does nothing until musics is loaded; otherwise highlights the playing track and scrolls
        // to it.
        if (musics != null) {
            Music lm = mMediaService.getCurrentQueueItem();
            refresh(lm);
            if (lm != null) {
                // Selecting index minus one leaves one row above the current track visible, e.g. a
                // track at index 10 puts row 9 at the top.
                mListView.setSelection(lm.findIndex(musics) - 1);
            }
        }
    }

    public void refresh(Music target) {
        if (musicAdapter != null) {
            musicAdapter.refresh(target);
        }
    }

    /**
     * 根据用户偏好，重新排序音乐列表
     */
    public void orderMusic() {
        // 按用户偏好的排序方式排序
        String order = SettingPreferences.getMusicOrderName(getContext());

        if (musics != null) {
            // Sorts musics in place using the preference name as the comparator key, then
            // re-locates the playing track so the list scrolls to its new position.
            Collections.sort(musics, new CharacterParser.MusicsComparator(order));
            if (musicAdapter != null) {
                locationCurrentMusic();
            }
        }
    }

    /**
     * List type 0 here; PlaylistDetailFragment returns 1.
     */
    public int getMusicListType() {
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks at positions at or past the adapter count do nothing.
        if (musicAdapter.getCount() > position) {
            Music target = musicAdapter.getItem(position);
            refresh(target);
            // 队列中的音乐改变了
            if (queueId != mMediaService.getQueueId()) {
                // 修改播放队列内容
                mMediaService.setQueue(Utils.getCopy(musics), queueId);
            }
            // The queue is replaced with a copy of musics only when the service's queue id differs
            // from this list's; when they match, the existing queue is kept and play just jumps to
            // the target.
            mMediaService.play(target);
        }
    }

    /**
     * Per-row favourite toggle bound to one Music instance.
     */
    public class FavouriteClickListener implements View.OnClickListener {

        public Music music;

        public FavouriteClickListener(Music music) {
            this.music = music;
        }

        @Override
        public void onClick(View view) {
            // save old music
            final Music oldMusic = music.clone();
            // The clone taken first holds the pre-toggle state so the service can find and swap
            // the old queue entry; 0 means not favourite, and any other value toggles back to 0.
            if (music.favourite == 0) {
                music.favourite = 1;
                showFavouriteImageAnimation();
                Toasts.show(getContext(), getString(R.string.favourite_success));
            } else {
                music.favourite = 0;
                Toasts.show(getContext(), getString(R.string.favourite_cancel));
            }

            // Persist first, then swap the queue entry, report action 1, redraw and broadcast.
            MusicManager.getInstance().updateMusic(getContext(), music);
            mMediaService.updateQueueItem(oldMusic, music);
            // 1: 收藏状态改变
            notifyActionHappened(music, 1);
            musicAdapter.notifyDataSetChanged();
            sendMediaChangedBroadcast(TAG);
        }
    }

    /**
     * Handles one row's popup menu for a single Music; every item, matched or not, is reported as
     * consumed by returning true.
     */
    public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public Music music;

        public MenuItemClickListener(Music music) {
            this.music = music;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.music_play_next:
                    mMediaService.playNext(music);
                    Toasts.show(getContext(), getString(R.string.play_next));
                    break;
                case R.id.music_queue:
                    mMediaService.insertQueue(music);
                    Toasts.show(getContext(), getString(R.string.added_queue));
                    break;
                case R.id.music_add:
                    MediaActionHelper.addTo(getContext(), music, () -> sendMediaChangedBroadcast(TAG));
                    break;
                case R.id.music_edit:
                    // Cloned before the property dialog can edit music, so updateQueueItem
                    // receives both the old and edited versions.
                    final Music oldMusic = music.clone();
                    MediaActionHelper.getInstance().property(getContext(), music, () -> {
                        MusicManager.getInstance().updateMusic(getContext(), music);
                        musicAdapter.notifyDataSetChanged();

                        mMediaService.updateQueueItem(oldMusic, music);
                        sendMediaChangedBroadcast(TAG);
                    });
                    break;
                case R.id.music_delete:
                    MediaActionHelper.getInstance().delete(getActivity(), music, deleteFile -> {
                        // Must be read before setQueueId below changes queueId; true when the
                        // service is currently playing this list, so only then is the track
                        // removed from the live queue.
                        final boolean queueChanged = queueId == mMediaService.getQueueId();
                        if (deleteFile) {
                            MusicManager.getInstance().deleteMusicById(getContext(), music.id);
                        } else {
                            MusicManager.getInstance().deleteMusicFromPlaylistByMusicId(getContext(), music.id);
                            MusicManager.getInstance().updateMusic(getContext(), music);
                        }
                        musics.remove(music);
                        // Skipped when backupMusic is the same list object, so the track is not
                        // removed twice.
                        if (backupMusic != null && backupMusic != musics) {
                            backupMusic.remove(music);
                        }
                        // The new id is derived from the remaining elements, so it reflects the
                        // shortened list.
                        setQueueId(musics.hashCode());
                        musicAdapter.notifyDataSetChanged();
                        if (queueChanged) {
                            mMediaService.deleteQueueItem(music);
                        }
                        // 2: 音乐被删除
                        notifyActionHappened(music, 2);
                        sendMediaChangedBroadcast(TAG);
                        if (musics.size() == 0) {
                            // fragment backStack 变化在 mediaChanged 之后
                            popBackStack();
                        }
                    });
                    break;
                case R.id.music_share:
                    MediaActionHelper.share(getContext(), music);
                    break;
                case R.id.music_bell:
                    MediaActionHelper.bell(getActivity(), music);
                    break;
                case R.id.music_remove:
                    // Requires the fragment's arguments to carry a Playlist under "playlist".
                    Playlist playlist = (Playlist) getArguments().getSerializable("playlist");
                    MediaActionHelper.deleteFromPlaylist(getContext(), playlist, music, () -> {
                        // Captured before setQueueId for the same reason as in the delete case.
                        boolean queueChanged = queueId == mMediaService.getQueueId();
                        musics.remove(music);
                        setQueueId(musics.hashCode());
                        musicAdapter.notifyDataSetChanged();
                        // 3: 音乐从歌单中移除
                        notifyActionHappened(music, 3);
                        if (queueChanged) {
                            mMediaService.deleteQueueItem(music);
                        }
                        sendMediaChangedBroadcast(TAG);
                    });
                    break;
            }

            return true;
        }
    }

    public FavouriteClickListener getFavouriteClickListener(Music music) {
        return new FavouriteClickListener(music);
    }

    public MenuItemClickListener getMenuItemClickListener(Music music) {
        return new MenuItemClickListener(music);
    }

    /**
     * Empty hook called only when a track becomes a favourite; subclasses may override it to
     * animate.
     */
    public void showFavouriteImageAnimation() {
    }

    /**
     * No-op when no listener is set; cannot be overridden.
     */
    public final void notifyActionHappened(Music music, int action) {
        if (actionHappenedListener != null) {
            actionHappenedListener.onHappened(music, action);
        }
    }

    public void setActionListener(ActionHappenedListener listener) {
        actionHappenedListener = listener;
    }

    /**
     * action is 1 for a favourite change, 2 for deletion, 3 for removal from a playlist.
     */
    public interface ActionHappenedListener {
        void onHappened(Music target, int action);
    }

    public int getQueueId() {
        return queueId;
    }

    public void setQueueId(int id) {
        queueId = id;
    }
}
