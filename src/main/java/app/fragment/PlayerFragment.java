package app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.player.FragmentHost;
import app.ui2.AppUtils;
import app.ui2.SongActions;
import player.PlayerFragmentListener;

/**
 * Base of the app's fragments. Subclasses build their view in onCreateView(inflater, container)
 * and theme it in applyTheme. While attached it listens for the RELOAD_MUSIC broadcast and hands
 * it to onNewIntent; loadData runs once, on the first resume. Pages and lists are opened and
 * closed through the host activity's FragmentHost.
 */
public class PlayerFragment extends Fragment {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Context attachedContext;
    public View rootView;
    public ImageView navMenu;
    public boolean loaded;
    public BroadcastReceiver reloadReceiver;

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = onCreateView(inflater, container);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTheme(view);
    }

    /**
     * Colours the page's views; the lists override it.
     */
    public void applyTheme(View view) {
    }

    @Override
    public void onAttach(Context context) {
        attachedContext = context;
        super.onAttach(context);
        reloadReceiver = new ReloadReceiver();
        AppUtils.registerReceiver(context, reloadReceiver, new IntentFilter("com.cytevia.greenmusic.RELOAD_MUSIC"));
        if (context instanceof AppCompatActivity) {
            onAttach((AppCompatActivity) context);
        }
        if (context instanceof PlayerFragmentListener) {
            ((PlayerFragmentListener) context).onPlayerAttached(this);
        }
    }

    public void onAttach(AppCompatActivity activity) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (reloadReceiver != null) {
            attachedContext.unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
        if (attachedContext instanceof PlayerFragmentListener) {
            ((PlayerFragmentListener) attachedContext).onPlayerDetached();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load waits for the first resume, so pages kept off screen load when built.
        if (!loaded && isAdded()) {
            loaded = true;
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Loads the page's data; called on the first resume.
     */
    public void loadData() {
    }

    /**
     * Called with each RELOAD_MUSIC broadcast; its "from" extra names the sender.
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * Tells every list that the library changed, tagged with the sender.
     */
    public void notifyChanged(String from) {
        SongActions.sendReloadBroadcast(requireActivity(), from);
    }

    public void openFragment(PlayerFragment fragment) {
        ((FragmentHost) requireActivity()).showFragment(fragment);
    }

    public void goBack() {
        ((FragmentHost) requireActivity()).popFragment();
    }

    /**
     * Called when the page is hidden: the activity pauses, the play panel closes or another page
     * is shown.
     */
    public void suspendPlayback() {
    }

    /**
     * Called when the page is shown again.
     */
    public void resumePlayback() {
    }

    public Context getHostContext() {
        return attachedContext;
    }

    public AppCompatActivity getHostActivity() {
        return (AppCompatActivity) getActivity();
    }

    public String getResString(int resId) {
        return getString(resId);
    }

    /**
     * Passes the RELOAD_MUSIC broadcast to onNewIntent.
     */
    public class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNewIntent(intent);
        }
    }
}
