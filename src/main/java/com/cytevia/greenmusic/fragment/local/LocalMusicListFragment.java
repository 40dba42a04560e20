/*
 * Song list built on the musics and backupMusic lists of its parent class, with a footer showing
 * the song count. Loading runs in one of two AsyncTasks, by section and type or by playlist id.
 * Each task points both fields at the same loaded list and derives a queue id from it if none is
 * set, then orders the list and builds or refreshes the adapter in initMusicList. filter and
 * deleteMusic change musics and recompute the queue id from its hashCode. The first load is a
 * reLoad posted 300 ms after the view is created.
 */
package com.cytevia.greenmusic.fragment.local;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevia.greenmusic.adapter.LocalMusicAdapter;
import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.db.MusicStore;
import com.cytevia.greenmusic.model.Music;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.SystemUIHelper;
import com.cytevia.greenmusic.view.FootView;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐列表
 */
public class LocalMusicListFragment extends MusicListFragment {

    public Animation mAnimation;

    public FootView mFootView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A plain empty footer comes first, then the count footer, which is added as not
        // selectable.
        mFootView = new FootView(getContext());
        mListView = (ListView) view.findViewById(2131296578);
        mListView.addFooterView(new View(getContext()));
        mListView.addFooterView(mFootView, null, false);

        // Called once here so the footer created above gets the theme's title color.
        onThemeChanged(view);

        // After an action on a row, the footer count is refreshed because the action may have
        // changed the list.
        setActionListener((music, adapterIndex) -> {
            actionHappened(music, adapterIndex);
            updateFootViewInfo();
        });

        // The first reload waits 300 ms and is skipped if the fragment is no longer attached by
        // then.
        getHandler().postDelayed(() -> {
            if (isAdded()) {
                reLoad(new Intent());
            }
        }, 300);
    }

    @Override
    public void onThemeChanged(View rootView) {
        super.onThemeChanged(rootView);
        if (mFootView != null) {
            mFootView.setTitleColor();
        }
    }

    @Override
    public void hideNavigationBar() {
        // The navigation bar is hidden only when the tint setting is on and the screen is in
        // landscape.
        if (SettingPreferences.isTintNavigation(getContext())) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                SystemUIHelper.hideNavigation(getActivity());
        }
    }

    public void actionHappened(Music music, int position) {

    }

    /**
     * 加载指定类型的音乐
     */
    public void loadMusicByType(String section, MusicStore.Type type) {
        LoadMusicByTypeTask loadMusicByTypeTask = new LoadMusicByTypeTask(section, type);
        loadMusicByTypeTask.execute();
    }

    /**
     * 加载指定播放列表
     */
    public void loadMusicByPlaylistId(String playlistId) {
        loadMusicByPlaylistIdTask loadMusicByPlaylistIdTask = new loadMusicByPlaylistIdTask(playlistId);
        loadMusicByPlaylistIdTask.execute();
    }

    public final void initMusicList() {
        // Does nothing while detached or before any list has been loaded.
        if (!isAdded() || musics == null) return;
        // The first load creates the adapter and scrolls to the current song; later loads only
        // replace its data and jump to the top.
        if (musicAdapter == null) {
            musicAdapter = new LocalMusicAdapter(this, musics);
            mListView.setAdapter((LocalMusicAdapter) musicAdapter);
            mListView.setOnItemClickListener(this);
            locationCurrentMusic();
        } else {
            musicAdapter.setData(musics);
            mListView.setSelection(0);
        }

        updateFootViewInfo();
    }

    /**
     * 根据关键字过滤list中的项目
     */
    public void filter(String key) {
        //ListView 源数据相同即返回
        if ((musics == backupMusic && TextUtils.isEmpty(key)) || backupMusic == null) {
            return;
        }
        key = key.trim().toLowerCase();
        if (TextUtils.isEmpty(key)) {
            musics = backupMusic;
        } else {
            List<Music> list = new ArrayList<>();
            // A null title or artist counts as empty; a song matches if either field contains the
            // key, so the key "ada" matches the artist "Adam".
            for (Music music : (List<Music>) backupMusic) {
                String title = music.title == null ? "" : music.title;
                String artist = music.artist == null ? "" : music.artist;
                if (title.toLowerCase().contains(key) || artist.toLowerCase().contains(key)) {
                    list.add(music);
                }
            }
            musics = list;
        }
        // The queue id follows the contents of the resulting list, so the same key on different
        // lists maps to different ids.
        setQueueId(musics.hashCode());
        initMusicList();
    }

    public void deleteMusic(Music music) {
        // When the list is unfiltered, musics is the same list as backupMusic, so the song is
        // removed from both; when filtered, it is removed from backupMusic too. The queue id is
        // then recomputed from the new contents.
        musics.remove(music);
        if (backupMusic != null && backupMusic != musics) {
            backupMusic.remove(music);
        }
        setQueueId(musics.hashCode());
        // The media service is also told to drop the song from its queue.
        mMediaService.deleteQueueItem(music);
    }

    @Override
    public void showFavouriteImageAnimation() {
        if (mFavouriteImg == null) return;
        mFavouriteImg.setVisibility(View.VISIBLE);
        // The animation is loaded on the first call and reused after that.
        if (mAnimation == null) {
            mAnimation = AnimationUtils.loadAnimation(getActivity(), 2130772021);
        }
        mFavouriteImg.startAnimation(mAnimation);
    }

    public final void updateFootViewInfo() {
        // A null list shows as zero songs.
        mFootView.setSize(2131755011, musics == null ? 0 : musics.size());
    }

    public class loadMusicByPlaylistIdTask extends AsyncTask<Void, Void, Void> {

        public String playlistId;

        public loadMusicByPlaylistIdTask(String playlistId) {
            this.playlistId = playlistId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Both fields point at the same list, which marks it as unfiltered; this assignment
            // runs on the background thread.
            musics = backupMusic = MusicManager.getInstance().queryPlaylistMusic(getContext(), playlistId);
            // A queue id that is already set is kept; a new one is derived only while it is still
            // 0 and a list came back.
            if (getQueueId() == 0 && musics != null) {
                setQueueId(musics.hashCode());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Ordering and adapter updates run on the main thread, and only while the fragment is
            // attached.
            if (!isAdded()) return;
            orderMusic();
            initMusicList();
        }
    }

    public class LoadMusicByTypeTask extends AsyncTask<Void, Void, Void> {

        public String selection;
        public MusicStore.Type type;

        public LoadMusicByTypeTask(String selection, MusicStore.Type type) {
            this.selection = selection;
            this.type = type;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Same steps as the playlist task, except that the query goes by section and type.
            musics = backupMusic = MusicManager.getInstance().queryMusic(getContext(), selection, type);
            if (getQueueId() == 0 && musics != null) {
                setQueueId(musics.hashCode());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isAdded()) return;
            orderMusic();
            initMusicList();
        }
    }
}
