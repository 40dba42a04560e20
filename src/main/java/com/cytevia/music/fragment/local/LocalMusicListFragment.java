/*
 * Base list screen for local songs, built on MusicListFragment. After the view is created it adds
 * a count footer, applies the theme, sets the row action listener and schedules a reLoad 300 ms
 * later. The two load tasks query MusicManager, one by selection and type and one by playlist id,
 * off the main thread; both set musics and backupMusic to the same list and set a queue id if none
 * exists, then order and show it on the main thread through initMusicList. filter narrows musics
 * by title or artist while backupMusic keeps the full list, and deleteMusic removes a song from
 * both lists and from the service queue.
 */
package com.cytevia.music.fragment.local;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevia.greenmusic.R;
import com.cytevia.music.adapter.LocalMusicAdapter;
import com.cytevia.music.db.MusicManager;
import com.cytevia.music.db.MusicStore$Type;
import com.cytevia.music.model.Music;
import com.cytevia.music.util.SettingPreferences;
import com.cytevia.music.util.SystemUIHelper;
import com.cytevia.music.view.FootView;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicListFragment extends MusicListFragment {

    public FootView mFootView;
    public Animation mAnimation;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFootView = new FootView(getContext());
        mListView = view.findViewById(R.id.local_listview);
        mListView.addFooterView(new View(getContext()));
        mListView.addFooterView(mFootView, null, false);

        onThemeChanged(view);

        // After a row action the overridable actionHappened hook runs first, then the footer count
        // is refreshed.
        setActionListener((music, pos) -> {
            actionHappened(music, pos);
            updateFootViewInfo();
        });

        // The load is delayed by 300 ms and skipped if the fragment has been detached by then.
        getHandler().postDelayed(() -> {
            if (isAdded()) {
                reLoad(new Intent());
            }
        }, 300);
    }

    public void actionHappened(Music music, int pos) {
        //提供外部刷新功能
    }

    @Override
    public void onThemeChanged(View root) {
        super.onThemeChanged(root);
        if (mFootView != null) {
            mFootView.setTitleColor();
        }
    }

    @Override
    public void hideNavigationBar() {
        // Hides the navigation bar only when the tint-navigation setting is on and the screen is
        // in landscape.
        if (SettingPreferences.isTintNavigation(getContext())
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SystemUIHelper.hideNavigation(getActivity());
        }
    }

    public void loadMusicByType(String local, MusicStore$Type type) {
        new LoadMusicByTypeTask(local, type).execute();
    }

    public class LoadMusicByTypeTask extends AsyncTask<Void, Void, Void> {
        public String selection;
        public MusicStore$Type type;

        public LoadMusicByTypeTask(String selection, MusicStore$Type type) {
            this.selection = selection;
            this.type = type;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Both fields are written on the background thread and then read on the main thread in
            // onPostExecute. A queue id of 0 means none is set yet, so the list's hash becomes the
            // id only on the first load.
            backupMusic = musics = MusicManager.getInstance().queryMusic(getContext(), selection, type);
            if (getQueueId() == 0 && musics != null) {
                setQueueId(musics.hashCode());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the fragment was detached while the query ran, the loaded list is kept but
            // nothing is drawn.
            if (isAdded()) {
                orderMusic();
                initMusicList();
            }
        }
    }

    public void loadMusicByPlaylistId(String playlistId) {
        new loadMusicByPlaylistIdTask(playlistId).execute();
    }

    public class loadMusicByPlaylistIdTask extends AsyncTask<Void, Void, Void> {

        public String playlistId;

        public loadMusicByPlaylistIdTask(String playlistId) {
            this.playlistId = playlistId;
        }

        @Override
        public Void doInBackground(Void... voids) {
            backupMusic = musics = MusicManager.getInstance().queryPlaylistMusic(getContext(), playlistId);
            if (getQueueId() == 0 && musics != null) {
                setQueueId(musics.hashCode());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isAdded()) {
                orderMusic();
                initMusicList();
            }
        }
    }

    public final void initMusicList() {
        if (!isAdded()) {
            return;
        }
        if (musics == null) {
            return;
        }
        // The first call creates the adapter and scrolls to the current song; later calls swap the
        // data and jump back to the top.
        if (musicAdapter == null) {
            musicAdapter = new LocalMusicAdapter(this, musics);
            mListView.setAdapter(musicAdapter);
            mListView.setOnItemClickListener(this);
            locationCurrentMusic();
        } else {
            musicAdapter.setData(musics);
            mListView.setSelection(0);
        }
        updateFootViewInfo();
    }

    public void filter(String text) {
        // Returns when nothing has loaded yet, or when the list is already unfiltered and the text
        // is empty.
        if (musics == backupMusic && TextUtils.isEmpty(text)
                || backupMusic == null) {
            return;
        }
        text = text.trim().toLowerCase();
        if (TextUtils.isEmpty(text)) {
            musics = backupMusic;
        } else {
            List<Music> result = new ArrayList<>();
            for (Music music : (List<Music>) backupMusic) {
                String title = music.title;
                String artist = music.artist;
                // A null title or artist counts as empty, so that song can still match on the
                // other field.
                if (title == null) {
                    title = "";
                }
                if (artist == null) {
                    artist = "";
                }
                if (title.toLowerCase().contains(text) || artist.toLowerCase().contains(text)) {
                    result.add(music);
                }
            }

            musics = result;
        }
        // The queue id follows the visible list: the full list's hash when unfiltered, or the hash
        // of the query text, e.g. "love".hashCode(), for a filtered one.
        setQueueId(musics == backupMusic ? backupMusic.hashCode() : text.hashCode());
        initMusicList();
    }

    public void deleteMusic(Music music) {
        musics.remove(music);
        // When filtered the two lists differ, so the song is removed from the backup too;
        // otherwise a later reset would bring it back. When unfiltered they are one list and one
        // removal is enough.
        if (backupMusic != musics) {
            backupMusic.remove(music);
        }
        // The id is recomputed from what remains, so the shortened list counts as a new queue
        // before the service is told.
        setQueueId(musics.hashCode());
        mMediaService.deleteQueueItem(music);
    }

    @Override
    public void showFavouriteImageAnimation() {
        if (mFavouriteImg == null) return;

        mFavouriteImg.setVisibility(View.VISIBLE);
        // The animation is loaded once and reused on later favourite taps.
        if (mAnimation == null) {
            mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_out);
        }
        mFavouriteImg.startAnimation(mAnimation);
    }

    public final void updateFootViewInfo() {
        // Shows zero when nothing has loaded yet.
        mFootView.setSize(R.plurals.local_music_num, musics != null ? musics.size() : 0);
    }
}
