/*
 * Shows the full local music list with its own layout and the large favourite image, taking list
 * behaviour from LocalMusicListFragment.
 */
package com.cytevia.music.fragment.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevia.greenmusic.R;
import com.cytevia.music.db.MusicStore;
import com.cytevia.music.util.Utils;

public class AllMusicFragment extends LocalMusicListFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_music_music, container, false);
        mFavouriteImg = view.findViewById(R.id.local_favourite_image_big);
        return view;
    }

    @Override
    public void reLoad(Intent intent) {
        super.reLoad(intent);
        // Skips broadcasts this fragment sent itself; a broadcast without a "from" extra yields
        // null, which never equals TAG, so it reloads.
        if (!TAG.equals(intent.getStringExtra("from"))) {
            loadMusicByType(null, MusicStore.Type.MUSIC);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the inherited click handling, then hides the soft keyboard.
        super.onItemClick(parent, view, position, id);
        Utils.hideSoftKeyboard(getActivity());
    }
}
