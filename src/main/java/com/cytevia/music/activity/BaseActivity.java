/*
 * Base screen that applies the saved language before the activity is created and registers three
 * receivers for app-wide actions (finish, theme change, navigation tint change), which it
 * unregisters in onDestroy. After a layout is set, it adjusts views with fixed ids (statusbar,
 * navigationBar, toolbar, artist_default_bg) for notch, navigation height, theme color and
 * background image. Each resume broadcasts a foreground action, and a stop broadcasts a background
 * action when Utils reports the app is no longer in the foreground. Subclasses react through the
 * empty hooks onNotch, onThemeChanged and onTintNavigationChanged.
 */
package com.cytevia.music.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cytevia.greenmusic.R;
import com.cytevia.music.util.ArtistHelper;
import com.cytevia.music.util.NavigationHelper;
import com.cytevia.music.util.NotchHelper;
import com.cytevia.music.util.SettingPreferences;
import com.cytevia.music.util.SystemUIHelper;
import com.cytevia.music.util.TintUtils;
import com.cytevia.music.util.Utils;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
    // 发送广播，销毁Activity
    public FinishBroadcast mFinishBroadcast;
    // 通知主题改变的广播
    public ThemeChangeBroadcast mThemeChangeBroadcast;
    public TintNavigationChangeBroadcast mTintNavigationChangeBroadcast;

    /**
     * Both intents are built once and reused for every foreground/background broadcast sent from
     * onResume and onStop.
     */
    public final Intent backgroundIntent = new Intent("com.cytevia.greenmusic.APP_IN_BACKGROUND");
    public final Intent foregroundIntent = new Intent("com.cytevia.greenmusic.APP_IN_FOREGROUND");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The locale is set before super.onCreate so the resources already carry the chosen
        // language when the base class and later layout inflation read strings.
        setLanguage();
        super.onCreate(savedInstanceState);
        // Each receiver is kept in a field so onDestroy can unregister the same instance.
        Utils.registerReceiver(this, mFinishBroadcast = new FinishBroadcast(), new IntentFilter("com.cytevia.greenmusic.ACTIVITY_FINISH"));
        Utils.registerReceiver(this, mThemeChangeBroadcast = new ThemeChangeBroadcast(), new IntentFilter("com.cytevia.greenmusic.THEME_CHANGE"));
        Utils.registerReceiver(this, mTintNavigationChangeBroadcast = new TintNavigationChangeBroadcast(), new IntentFilter("com.cytevia.greenmusic.NAVIGATION_CHANGE"));
    }

    /**
     * Maps the stored language code to a locale: 1 gives simplified Chinese, 2 traditional
     * Chinese, 3 English, and any other value (for example 0) falls back to Locale.getDefault().
     * The configuration from getResources is changed in place and pushed back with
     * updateConfiguration.
     */
    public final void setLanguage() {
        Locale locale;
        int languageCode = SettingPreferences.getLanguageCode(this);
        switch (languageCode) {
            case 1:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 3:
                locale = Locale.ENGLISH;
                break;
            default:
                locale = Locale.getDefault();
                break;
        }
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including when moving between activities of this app.
        sendBroadcast(foregroundIntent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // During a switch between two of the app's activities the old one stops while the app is
        // still in front, so the background broadcast is sent only when Utils.isAppOnForeground
        // reports false.
        if (!Utils.isAppOnForeground(this)) {
            sendBroadcast(backgroundIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The helpers run after super.setContentView because they look views up by id in the freshly
     * inflated layout; notch handling comes first, then navigation height, theme color and system
     * UI state.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyNotch();
        applyNavigationHeight(findViewById(R.id.navigationBar));
        applyThemeColor();

        SystemUIHelper.toggleSystemUIState(this);
    }

    /**
     * A rotation or size change can change the navigation bar height, so it is measured again.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SystemUIHelper.toggleSystemUIState(this);
        applyNavigationHeight(findViewById(R.id.navigationBar));
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        SystemUIHelper.toggleSystemUIState(this);
        // The height is reapplied only when leaving multi-window mode.
        if (!isInMultiWindowMode) {
            applyNavigationHeight(findViewById(R.id.navigationBar));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost: in landscape with the tint-navigation
        // setting on, the navigation bar is hidden again.
        if (SettingPreferences.isTintNavigation(this) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SystemUIHelper.hideNavigation(this);
        }
    }

    public void applyNavigationHeight(View navigationView) {
        NavigationHelper.setNavHeight(this, navigationView);
    }

    /**
     * Also called by ThemeChangeBroadcast, so a theme change at runtime retints the toolbar and
     * status bar, runs the subclass hook, then reloads the background image.
     */
    public void applyThemeColor() {
        TintUtils.tintView(findViewById(R.id.toolbar), 0);
        TintUtils.tintView(findViewById(R.id.statusbar), 0);
        onThemeChanged();
        applyBackgroundImage();
    }

    /**
     * Final so subclasses customise through onNotch, which runs after the status bar view has been
     * adjusted.
     */
    public final void applyNotch() {
        final View statusbar = findViewById(R.id.statusbar);
        NotchHelper.applyNotch(this, statusbar);
        onNotch();
    }

    public final void applyBackgroundImage() {
        ImageView imageView = findViewById(R.id.artist_default_bg);
        // Layouts without the artist background view skip the image.
        if (imageView != null) {
            imageView.setImageBitmap(ArtistHelper.getBackgroundImage(this));
        }
    }

    public void onNotch() {

    }

    /**
     * 子类可以通过这个方法通过 tintUtils 工具类改变界面的主题色
     */
    public void onThemeChanged() {

    }

    /**
     * Called last by TintNavigationChangeBroadcast, after system UI state and navigation height
     * are updated.
     */
    public void onTintNavigationChanged() {

    }

    @Override
    public void finish() {
        super.finish();
        // FinishBroadcast sets the received broadcast as this activity's intent before calling
        // finish, so activities closed by that broadcast skip the slide-out animation while a
        // normal finish plays it.
        if (!"com.cytevia.greenmusic.ACTIVITY_FINISH".equals(getIntent().getAction())) {
            overridePendingTransition(0, R.anim.left_to_right);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver registered in onCreate is unregistered here; the null checks skip any
        // field never assigned.
        if (mFinishBroadcast != null) {
            unregisterReceiver(mFinishBroadcast);
        }
        if (mThemeChangeBroadcast != null) {
            unregisterReceiver(mThemeChangeBroadcast);
        }
        if (mTintNavigationChangeBroadcast != null) {
            unregisterReceiver(mTintNavigationChangeBroadcast);
        }
    }

    public class FinishBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replacing the intent is what lets the finish() override recognise the finish action.
            setIntent(intent);
            BaseActivity.this.finish();
        }
    }

    public class ThemeChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyThemeColor();
        }
    }

    public class TintNavigationChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SystemUIHelper.toggleSystemUIState((Activity) context);
            // Navigation height is recomputed after the system UI state changes, then subclasses
            // are notified.
            applyNavigationHeight(findViewById(R.id.navigationBar));
            onTintNavigationChanged();
        }
    }

}
