/*
 * Personal page showing counts of local songs, favourites and playlists, each row opening its
 * sub-screen on the back stack. The host context must implement MusicLoadListener. When storage
 * permission is held, onViewCreated triggers reLoad, which runs QueryMusicInfoTask to scan music
 * in the background. The task's onPostExecute then notifies the host and fills the three counts.
 * onKeyDown moves D-pad focus down through the three rows in a cycle.
 */
package com.cytevia.greenmusic.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.db.MusicManager;
import com.cytevia.greenmusic.fragment.MediaFragment;
import com.cytevia.greenmusic.fragment.local.FavouriteFragment;
import com.cytevia.greenmusic.fragment.local.LocalHostFragment;
import com.cytevia.greenmusic.fragment.local.LocalMusicFragment;
import com.cytevia.greenmusic.fragment.local.PlaylistFragment;
import com.cytevia.greenmusic.model.ScanResult;
import com.cytevia.greenmusic.util.PermissionHelper;
import com.cytevia.greenmusic.util.Toasts;

public class MeFragment extends MediaFragment implements View.OnClickListener {

    public TextView mMusicNum;
    public TextView mFavouriteNum;
    public TextView mPlaylistNum;

    public MusicLoadListener loadListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement MusicLoadListener; otherwise this cast throws
        // ClassCastException on attach.
        loadListener = (MusicLoadListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView(view);
        super.onViewCreated(view, savedInstanceState);
        // Without storage permission no scan runs here, and the counts keep their layout text
        // until reLoad is called.
        if (PermissionHelper.hasStoragePermission(getContext())) {
            reLoad(null);
        }
    }

    private void initView(View view) {
        mMusicNum = view.findViewById(R.id.tv_me_music_num);
        mFavouriteNum = view.findViewById(R.id.tv_me_favourite_num);
        mPlaylistNum = view.findViewById(R.id.tv_me_playlist_num);

        view.findViewById(R.id.ll_me_music).setOnClickListener(this);
        view.findViewById(R.id.ll_me_favourite).setOnClickListener(this);
        view.findViewById(R.id.ll_me_playlist).setOnClickListener(this);
    }

    @Override
    public void reLoad(Intent data) {
        super.reLoad(data);
        new QueryMusicInfoTask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_me_music:
                // While the song count shows the scanning text, opening the song list is refused
                // with a toast.
                if (mMusicNum.getText().toString().equals(getString(R.string.scanning_music))) {
                    Toasts.show(getActivity(), getString(R.string.scanning_music));
                    return;
                }
                addToBackStack(new LocalMusicFragment());
                break;
            case R.id.ll_me_favourite: {
                // Favourites are not opened directly but hosted inside a LocalHostFragment.
                LocalHostFragment localFragment = new LocalHostFragment();
                localFragment.setFragment(new FavouriteFragment());
                addToBackStack(localFragment);
                break;
            }
            case R.id.ll_me_playlist:
                addToBackStack(new PlaylistFragment());
                break;
        }
    }

    /**
     * 实时更新音乐列表状态
     */
    public class QueryMusicInfoTask extends AsyncTask<Void, Void, ScanResult> {

        @Override
        public ScanResult doInBackground(Void... params) {
            // Runs off the main thread, so only data work happens here and views are touched in
            // onPostExecute.
            MusicManager manager = MusicManager.getInstance();
            ScanResult result = manager.scanMusics(getContext());
            // Playlists are only counted when the scan found songs; with zero songs playlistCount
            // keeps whatever ScanResult holds.
            if (result.count != 0)
                result.playlistCount = manager.loadAllPlaylists(getContext()).size();
            return result;
        }

        @Override
        public void onPostExecute(ScanResult result) {
            super.onPostExecute(result);
            // The host is notified before the three counts are written.
            loadListener.onMusicLoaded();
            mMusicNum.setText(String.valueOf(result.count));
            mFavouriteNum.setText(String.valueOf(result.favouriteCount));
            mPlaylistNum.setText(String.valueOf(result.playlistCount));
        }

        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Guards getString, which needs the fragment to be attached.
            if (isAdded()) {
                mMusicNum.setText(getString(R.string.scanning_music));
            }
        }
    }

    /**
     * Down moves favourite to playlist and music to favourite; from playlist or any other focus it
     * goes to music. It returns true for every key, so all keys are reported as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (getView().findViewById(R.id.ll_me_favourite).isFocused()) {
                getView().findViewById(R.id.ll_me_playlist).requestFocus();
            } else if (getView().findViewById(R.id.ll_me_music).isFocused()) {
                getView().findViewById(R.id.ll_me_favourite).requestFocus();
            } else {
                getView().findViewById(R.id.ll_me_music).requestFocus();
            }
        }
        return true;
    }

    /**
     * Implemented by the host context so it learns when a scan has finished.
     */
    public interface MusicLoadListener {
        void onMusicLoaded();
    }
}
