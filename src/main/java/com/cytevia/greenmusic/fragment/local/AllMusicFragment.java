/*
 * Lists all local music through LocalMusicListFragment, inflating its own layout and fetching the
 * favourite icon view. On a RELOAD_MUSIC broadcast it reloads type MUSIC unless the sender's tag
 * matches. Clicks keep the parent's handling and then hide the soft keyboard.
 */
package com.cytevia.greenmusic.fragment.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.db.MusicStore;
import com.cytevia.greenmusic.util.Utils;

public class AllMusicFragment extends LocalMusicListFragment {

    public AllMusicFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_music, container, false);

        mFavouriteImg = view.findViewById(R.id.iv_music_like);
        return view;
    }

    @Override
    public void reLoad(Intent intent) {
        super.reLoad(intent);
        // A broadcast whose "from" equals TAG is skipped. A missing extra gives null, which never
        // equals TAG, so it triggers a reload.
        if (!TAG.equals(intent.getStringExtra("from"))) {
            loadMusicByType(null, MusicStore.Type.MUSIC);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        Utils.hideSoftKeyboard(getActivity());
    }
}
