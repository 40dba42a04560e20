/*
 * Base fragment that listens for two app-wide broadcasts while it is attached to a context: one
 * for theme changes and one for navigation tint changes. Once its view exists, it applies notch
 * padding, the navigation-bar height and the theme colours, and a later theme broadcast repeats
 * the theme step on the current view. onResume and onPause drive hook methods that subclasses
 * override: visibleToUser, hideToUser, and lazyLoad. lazyLoad runs once, on the first resume while
 * attached, and the inited flag guards it.
 */
package com.cytevia.music.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cytevia.greenmusic.R;
import com.cytevia.music.util.ArtistHelper;
import com.cytevia.music.util.NavigationHelper;
import com.cytevia.music.util.NotchHelper;
import com.cytevia.music.util.SettingPreferences;
import com.cytevia.music.util.SystemUIHelper;
import com.cytevia.music.util.Utils;

public class BaseFragment extends Fragment {
    public TintNavigationChangeBroadcast mTintNavigationChangeBroadcast;
    public ThemeChangeBroadcast mThemeChangeBroadcast;
    /**
     * Set after the first lazyLoad; subclasses read it through isInited so they skip reloads until
     * the first load has happened.
     */
    public boolean inited;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both receivers are registered on the attaching context and unregistered in onDetach
        // through the host activity, so each attach must be paired with a detach.
        mThemeChangeBroadcast = new ThemeChangeBroadcast();
        Utils.registerReceiver(context, mThemeChangeBroadcast, new IntentFilter("com.cytevia.greenmusic.THEME_CHANGE"));

        mTintNavigationChangeBroadcast = new TintNavigationChangeBroadcast();
        Utils.registerReceiver(context, mTintNavigationChangeBroadcast, new IntentFilter("com.cytevia.greenmusic.NAVIGATION_CHANGE"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistration goes through getActivity() and is skipped when it returns null.
        if (mThemeChangeBroadcast != null && getActivity() != null) {
            getActivity().unregisterReceiver(mThemeChangeBroadcast);
        }

        if (mTintNavigationChangeBroadcast != null && getActivity() != null) {
            getActivity().unregisterReceiver(mTintNavigationChangeBroadcast);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Insets are applied first, then theme colours, which also load the artist background
        // image.
        applyNotch(view);
        applyNavigationHeight(view);
        applyThemeColor(view);
    }

    public final void applyBackgroundImage(View view) {
        // Only layouts that contain artist_default_bg get the background; other layouts are left
        // untouched.
        ImageView imageView = view.findViewById(R.id.artist_default_bg);
        if (imageView != null) {
            imageView.setImageBitmap(ArtistHelper.getBackgroundImage(view.getContext()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        visibleToUser();
        // load data only the first time the fragment is shown
        if (!inited && isAdded()) {
            lazyLoad();
            inited = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideToUser();
    }

    public boolean isInited() {
        return inited;
    }

    public void lazyLoad() {
    }

    public void visibleToUser() {
    }

    public void hideToUser() {
    }

    public void applyThemeColor(View view) {
        // Theme broadcasts pass getView(), which is null before onCreateView or after the view is
        // destroyed, so in those cases the call does nothing.
        if (view == null) {
            return;
        }
        onThemeChanged(view);
        applyBackgroundImage(view);
    }

    public void onThemeChanged(View rootView) {
    }

    private void applyNavigationHeight(View view) {
        // Sizes the navigationBar view and applies notch handling to the statusbar view of this
        // layout.
        NavigationHelper.setNavHeight(getContext(), view.findViewById(R.id.navigationBar));
        NotchHelper.applyNotch(getActivity(), view.findViewById(R.id.statusbar));
    }

    public final void applyNotch(View view) {
        NotchHelper.applyNotch(getActivity(), view.findViewById(R.id.statusbar));
    }

    public void hideNavigationBar() {
        // Hides the system navigation only when the tint-navigation setting is on and the screen
        // is in landscape; otherwise nothing changes.
        if (SettingPreferences.isTintNavigation(getContext()) &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SystemUIHelper.hideNavigation(getActivity());
        }
    }

    public void navigationToggle() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class ThemeChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for each THEME_CHANGE broadcast received while the fragment is attached.
            applyThemeColor(getView());
        }
    }

    public class TintNavigationChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for each NAVIGATION_CHANGE broadcast; subclasses decide what toggling means by
            // overriding navigationToggle.
            navigationToggle();
        }
    }
}
