/*
 * Shows the favourite songs with a toolbar whose back arrow pops the back stack, reusing
 * LocalMusicListFragment for the list itself.
 */
package com.cytevia.music.fragment.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.cytevia.greenmusic.R;
import com.cytevia.music.db.MusicStore;
import com.cytevia.music.model.Music;

public class FavouriteFragment extends LocalMusicListFragment {
    public Toolbar toolbar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_music_favourite, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.my_favourite));
        // The lambda calls popBackStack, which needs the fragment attached; onDestroy removes this
        // listener.
        toolbar.setNavigationOnClickListener(v -> popBackStack());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        toolbar.setNavigationOnClickListener(null);
    }

    @Override
    public void actionHappened(Music music, int action) {
        super.actionHappened(music, action);
        // Every action reported here removes the song from this list, whatever the action value.
        deleteMusic(music);
    }

    @Override
    public void reLoad(Intent intent) {
        super.reLoad(intent);
        // Reloads for broadcasts sent from elsewhere, and also for its own broadcasts when they
        // carry a musicId extra.
        if (!TAG.equals(intent.getStringExtra("from"))
                || intent.hasExtra("musicId")) {
            loadMusicByType("1", MusicStore.Type.FAVOURITE);
        }
    }
}
