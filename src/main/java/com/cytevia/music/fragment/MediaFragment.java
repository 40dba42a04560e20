/*
 * Adds media-list plumbing on top of BaseFragment. The host activity must implement
 * MediaFragmentListener, which receives back-stack requests, and a RELOAD_MUSIC receiver passes
 * each reload broadcast to the reLoad hook. sendMediaChangedBroadcast emits that same broadcast
 * with a "from" tag, so subclasses can tell their own changes apart. A Handler created in onCreate
 * is offered to subclasses and cleared in onDestroy.
 */
package com.cytevia.music.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cytevia.music.util.MediaActionHelper;
import com.cytevia.music.util.Utils;

public class MediaFragment extends BaseFragment {
    public MediaFragmentListener mMediaFragmentListener;
    public ReloadBroadcast reloadBroadcast;
    public Handler handler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement MediaFragmentListener;
        // because onDetach nulls the listener, addToBackStack and popBackStack work only while the
        // fragment is attached.
        mMediaFragmentListener = (MediaFragmentListener) context;
        reloadBroadcast = new ReloadBroadcast();
        Utils.registerReceiver(context, reloadBroadcast, new IntentFilter("com.cytevia.greenmusic.RELOAD_MUSIC"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMediaFragmentListener = null;
        if (getActivity() != null) {
            getActivity().unregisterReceiver(reloadBroadcast);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the looper of the creating thread, which here is the
        // main thread.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending callback and message, so nothing posted by subclasses runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the shared MediaActionHelper instance along with this
        // fragment's context.
        MediaActionHelper.getInstance().onActivityResult(getContext(), requestCode, resultCode, data);
    }

    public void sendMediaChangedBroadcast(String tag) {
        Intent intent = new Intent("com.cytevia.greenmusic.RELOAD_MUSIC");
        // Receivers compare this tag with their own before reloading; for example,
        // AllMusicFragment ignores a broadcast whose tag equals its TAG.
        intent.putExtra("from", tag);
        requireActivity().sendBroadcast(intent);
    }

    public Handler getHandler() {
        return handler;
    }

    public void addToBackStack(Fragment fragment) {
        mMediaFragmentListener.addToBackStack(fragment);
    }

    public void popBackStack() {
        mMediaFragmentListener.popBackStack();
    }

    public void reLoad(Intent intent) {
    }

    public class ReloadBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            reLoad(intent);
        }
    }

    public interface MediaFragmentListener {
        void addToBackStack(Fragment fragment);

        void popBackStack();
    }
}
