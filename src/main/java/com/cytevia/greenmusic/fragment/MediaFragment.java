/*
 * Adds media-list plumbing on top of BaseFragment. The host activity, cast to
 * MediaFragmentListener on attach, handles back-stack navigation. A RELOAD_MUSIC receiver turns
 * library-change broadcasts into reLoad calls. sendMediaChangedBroadcast sends that same action
 * with a "from" tag, so every attached MediaFragment, the sender included, receives it and can use
 * the tag to decide whether to reload.
 */
package com.cytevia.greenmusic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cytevia.greenmusic.util.MediaActionHelper;
import com.cytevia.greenmusic.util.Utils;

public class MediaFragment extends BaseFragment {

    public Handler handler;

    public ReloadBroadcast reloadBroadcast;
    public MediaFragmentListener mMediaFragmentListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement MediaFragmentListener; any other host makes this cast
        // throw ClassCastException.
        mMediaFragmentListener = (MediaFragmentListener) context;
        reloadBroadcast = new ReloadBroadcast();
        Utils.registerReceiver(context, reloadBroadcast, new IntentFilter("com.cytevia.greenmusic.RELOAD_MUSIC"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so addToBackStack and popBackStack only work while the fragment is
        // attached.
        mMediaFragmentListener = null;
        if (getActivity() != null) {
            getActivity().unregisterReceiver(reloadBroadcast);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the main thread, so anything posted to it runs on the main
        // looper.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so nothing posted to this
        // handler runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    public interface MediaFragmentListener {
        void addToBackStack(Fragment fragment);

        void popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the MediaActionHelper singleton together with this fragment's context.
        MediaActionHelper.getInstance().onActivityResult(getContext(), requestCode, resultCode, data);
    }

    /**
     * 截面发生改变事
     *
     * @param from 发出广播页名
     */
    public void sendMediaChangedBroadcast(String from) {
        Intent intent = new Intent("com.cytevia.greenmusic.RELOAD_MUSIC");
        intent.putExtra("from", from);
        requireActivity().sendBroadcast(intent);
    }

    public class ReloadBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The whole intent is handed to reLoad so that subclasses can read extras such as
            // "from".
            reLoad(intent);
        }
    }

    public void reLoad(Intent intent) {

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
}
