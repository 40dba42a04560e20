/*
 * Shows favourite songs through LocalMusicListFragment, with a toolbar whose back arrow pops the
 * host back stack. Each song action is handled by the parent first and then passed to deleteMusic.
 * A reload broadcast refreshes the FAVOURITE list.
 */
package com.cytevia.greenmusic.fragment.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.db.MusicStore;
import com.cytevia.greenmusic.model.Music;

public class FavouriteFragment extends LocalMusicListFragment {

    public Toolbar toolbar;

    public FavouriteFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);
        toolbar = view.findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.drawer_local_favorite));
        toolbar.setNavigationOnClickListener(v -> popBackStack());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // toolbar is assigned in onCreateView, so this relies on the view having been created.
        toolbar.setNavigationOnClickListener(null);
    }

    @Override
    public void actionHappened(Music music, int action) {
        super.actionHappened(music, action);
        deleteMusic(music);
    }

    @Override
    public void reLoad(Intent intent) {
        super.reLoad(intent);
        // Example: a broadcast from another screen always reloads, while one tagged with this TAG
        // reloads only if it also carries "musicId".
        if (!TAG.equals(intent.getStringExtra("from")) || intent.hasExtra("musicId")) {
            loadMusicByType("1", MusicStore.Type.FAVOURITE);
        }
    }
}
