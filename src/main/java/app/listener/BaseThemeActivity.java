/*
 * Base for themed screens. onCreate applies the stored language, then registers three
 * ActivityBroadcastReceivers for finish, theme change and navigation change, and onDestroy
 * unregisters them. setContentView fits the status bar, pads for the navigation bar, draws the
 * background and styles the navigation bar around each new layout; configuration, multi-window and
 * focus changes later reapply parts of that. Subclasses adjust this through the empty hooks
 * onContentReady, onBackgroundRefresh and onNavigationChanged and the overridable
 * applyNavigationHeight, while resume and stop send foreground and background broadcasts.
 */
package app.listener;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.cytevia.music.R;

import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;
import app.ui2.AppUtils;
import app.ui2.StatusBarUtils;
import app.ui2.ThemeTint;

public abstract class BaseThemeActivity extends AppCompatActivity {

    public ActivityBroadcastReceiver finishReceiver;
    public ActivityBroadcastReceiver themeReceiver;
    public ActivityBroadcastReceiver navigationReceiver;

    /**
     * Each intent is built once per activity and reused for every broadcast sent by onResume and
     * onStop.
     */
    public final Intent backgroundIntent = new Intent("com.cytevia.greenmusic.APP_IN_BACKGROUND");
    public final Intent foregroundIntent = new Intent("com.cytevia.greenmusic.APP_IN_FOREGROUND");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Apply the language chosen in the settings before the views are created
        SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // language_code 1, 2 and 3 pick Simplified Chinese, Traditional Chinese and English; 0, a
        // missing key or any other value keeps the device default locale.
        int language = sp.getInt("language_code", 0);
        Locale preferred = Locale.getDefault();
        switch (language) {
            case 1:
                preferred = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                preferred = Locale.TRADITIONAL_CHINESE;
                break;
            case 3:
                preferred = Locale.ENGLISH;
                break;
        }
        Resources resource = getResources();
        DisplayMetrics metrics = resource.getDisplayMetrics();
        Configuration configuration = resource.getConfiguration();
        configuration.locale = preferred;
        resource.updateConfiguration(configuration, metrics);
        super.onCreate(savedInstanceState);
        // Each receiver keeps this activity as its owner; kinds 0, 1 and 2 select finish,
        // background refresh and navigation update in ActivityBroadcastReceiver.onReceive.
        finishReceiver = new ActivityBroadcastReceiver(this, 0);
        AppUtils.registerReceiver(this, finishReceiver, new IntentFilter("com.cytevia.greenmusic.ACTIVITY_FINISH"));
        themeReceiver = new ActivityBroadcastReceiver(this, 1);
        AppUtils.registerReceiver(this, themeReceiver, new IntentFilter("com.cytevia.greenmusic.THEME_CHANGE"));
        navigationReceiver = new ActivityBroadcastReceiver(this, 2);
        AppUtils.registerReceiver(this, navigationReceiver, new IntentFilter("com.cytevia.greenmusic.NAVIGATION_CHANGE"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if onCreate assigned it.
        if (finishReceiver != null) unregisterReceiver(finishReceiver);
        if (themeReceiver != null) unregisterReceiver(themeReceiver);
        if (navigationReceiver != null) unregisterReceiver(navigationReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendBroadcast(foregroundIntent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The background broadcast goes out only when AppUtils.isInForeground reports false for
        // this context.
        if (!AppUtils.isInForeground(this)) {
            sendBroadcast(backgroundIntent);
        }
    }

    @Override
    public final void finish() {
        super.finish();
        // A finish started by the ACTIVITY_FINISH receiver has stored that action as the intent,
        // so only other finishes play the slide-up exit; the enter animation 0 means none for the
        // screen underneath.
        if (!"com.cytevia.greenmusic.ACTIVITY_FINISH".equals(getIntent().getAction())) {
            overridePendingTransition(0, R.anim.slide_up_out);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.updateNavigationBar(this);
        applyNavigationHeight(findViewById(R.id.root_content));
    }

    @Override
    public final void setContentView(int layoutResID) {
        // The order after inflation is: fit the status bar on root_view, run onContentReady, then
        // pad root_content, refresh the background and style the navigation bar. Subclass setup in
        // the hook is therefore in place before padding and background are applied.
        super.setContentView(layoutResID);
        StatusBarUtils.fitStatusBar(this, findViewById(R.id.root_view));
        onContentReady();
        applyNavigationHeight(findViewById(R.id.root_content));
        refreshBackground();
        AppUtils.updateNavigationBar(this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        AppUtils.updateNavigationBar(this);
        // Padding is reapplied only on leaving multi-window mode; entering it only updates
        // navigation-bar styling.
        if (!isInMultiWindowMode) {
            applyNavigationHeight(findViewById(R.id.root_content));
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        // Tinting needs the tint_navigation setting, which is true when unset, and landscape
        // orientation; otherwise a focus change does nothing beyond the superclass.
        if (settings.getBoolean("tint_navigation", true) &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AppUtils.tintNavigationBar(this);
        }
    }

    /**
     * Hook run by setContentView after the layout is inflated and the status bar fitted, before
     * navigation padding and background; it is empty by default.
     */
    public void onContentReady() {
    }

    /**
     * Receives the root_content view of the current layout from setContentView, configuration and
     * multi-window changes and the navigation receiver; subclasses can override it to pad
     * differently.
     */
    public void applyNavigationHeight(View anchor) {
        AppUtils.applyNavigationPadding(this, anchor);
    }

    public void onBackgroundRefresh() {
    }

    public void onNavigationChanged() {
    }

    /**
     * Run by setContentView and by the theme-change receiver. It resets the low_bar and root_view
     * backgrounds and lets subclasses add their own through onBackgroundRefresh. It loads the
     * background image only when the layout has a view with id background.
     */
    public final void refreshBackground() {
        ThemeTint.setViewBackground(findViewById(R.id.low_bar), 0);
        ThemeTint.setViewBackground(findViewById(R.id.root_view), 0);
        onBackgroundRefresh();
        ImageView imageView = findViewById(R.id.background);
        if (imageView != null) {
            imageView.setImageBitmap(AppUtils.loadBackgroundImage(this));
        }
    }
}
