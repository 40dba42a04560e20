/*
 * Base class for the app's screens. In onCreate it applies the saved language before the
 * framework's own setup and registers three receivers: one closes the screen, one reapplies the
 * theme and one reacts to navigation-bar tint changes. All three are unregistered in onDestroy.
 * The setContentView override runs the notch, navigation-height, theme-tint and system-UI steps on
 * every screen's layout. Resume and stop send broadcasts that report whether the app is in the
 * foreground or background, and subclasses react through the onThemeChanged,
 * onTintNavigationChanged and onNotch hooks.
 */
package com.cytevia.greenmusic.activity;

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

import androidx.appcompat.app.AppCompatActivity;

import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.util.ArtistHelper;
import com.cytevia.greenmusic.util.NavigationHelper;
import com.cytevia.greenmusic.util.NotchHelper;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.SystemUIHelper;
import com.cytevia.greenmusic.util.TintUtils;
import com.cytevia.greenmusic.util.Utils;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Each receiver is kept in a field so onDestroy can unregister the same instance that onCreate
     * registered.
     */
    public FinishBroadcast mFinishBroadcast;
    public ThemeChangeBroadcast mThemeChangeBroadcast;
    public TintNavigationChangeBroadcast mTintNavigationChangeBroadcast;
    /**
     * These two intents are reused for every send. The background one goes out from onStop only,
     * the foreground one from every onResume.
     */
    public final Intent backgroundIntent = new Intent("com.cytevia.greenmusic.APP_IN_BACKGROUND");
    public final Intent foregroundIntent = new Intent("com.cytevia.greenmusic.APP_IN_FOREGROUND");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is set before super.onCreate and before any layout is inflated, so resources
        // resolved afterwards use the chosen language.
        setLanguage();
        super.onCreate(savedInstanceState);
        // Each assignment happens inside the call, so the field holds the registered receiver. If
        // a call throws, the later fields stay null and onDestroy's null checks skip them.
        Utils.registerReceiver(this, mFinishBroadcast = new FinishBroadcast(), new IntentFilter("com.cytevia.greenmusic.ACTIVITY_FINISH"));
        Utils.registerReceiver(this, mThemeChangeBroadcast = new ThemeChangeBroadcast(), new IntentFilter("com.cytevia.greenmusic.THEME_CHANGE"));
        Utils.registerReceiver(this, mTintNavigationChangeBroadcast = new TintNavigationChangeBroadcast(), new IntentFilter("com.cytevia.greenmusic.NAVIGATION_CHANGE"));
    }

    /**
     * Maps the stored code to a locale: 1 gives simplified Chinese, 2 traditional Chinese, 3
     * English, and any other value, 0 for example, the device default. The locale is then written
     * into the activity's resource configuration.
     */
    public final void setLanguage() {
        int langCode = SettingPreferences.getLanguageCode(this);
        Locale locale;
        switch (langCode) {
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
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendBroadcast(foregroundIntent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Background is reported only when Utils.isAppOnForeground returns false, not on every
        // stop.
        if (!Utils.isAppOnForeground(this)) {
            sendBroadcast(backgroundIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Order matters: the notch is applied first, then the navigation height, then the theme (which
     * calls onThemeChanged and sets the background image), and system UI last. Subclass hooks
     * therefore run during setContentView, before any views the subclass looks up afterwards.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyNotch();
        applyNavigationHeight(findViewById(R.id.navigationBar));
        applyThemeColor();
        SystemUIHelper.toggleSystemUIState(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SystemUIHelper.toggleSystemUIState(this);
        applyNavigationHeight(findViewById(R.id.navigationBar));
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        SystemUIHelper.toggleSystemUIState(this);
        // The navigation height is reapplied only when leaving multi-window mode.
        if (!isInMultiWindowMode) {
            applyNavigationHeight(findViewById(R.id.navigationBar));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 窗口获得焦点时，横屏下再次隐藏导航栏
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, whether focus was gained or lost, and only in landscape with
        // navigation tint enabled.
        if (SettingPreferences.isTintNavigation(this)
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SystemUIHelper.hideNavigation(this);
        }
    }

    public void applyNavigationHeight(View view) {
        NavigationHelper.setNavHeight(this, view);
    }

    /**
     * Also invoked by ThemeChangeBroadcast, so a theme broadcast retints each open screen that
     * registered the receiver.
     */
    public void applyThemeColor() {
        TintUtils.tintView(findViewById(R.id.toolbar), 0);
        TintUtils.tintView(findViewById(R.id.coordinator_layout), 0);
        onThemeChanged();
        applyBackgroundImage();
    }

    public final void applyNotch() {
        NotchHelper.applyNotch(this, findViewById(R.id.coordinator_layout));
        onNotch();
    }

    public final void applyBackgroundImage() {
        // Layouts without a background_image view simply skip this step.
        ImageView bgImageView = (ImageView) findViewById(R.id.background_image);
        if (bgImageView != null) {
            bgImageView.setImageBitmap(ArtistHelper.getBackgroundImage(this));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // FinishBroadcast replaces the intent with the broadcast one, whose action matches here.
        // Closing by broadcast therefore skips the exit animation. A normal finish slides out with
        // no enter animation.
        if (!"com.cytevia.greenmusic.ACTIVITY_FINISH".equals(getIntent().getAction())) {
            overridePendingTransition(0, R.anim.silde_exit_from_right);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    /**
     * 用于主题颜色变化后应用到界面子元素时使用
     */
    public void onThemeChanged() {

    }

    /**
     * 用于虚拟返回键显示或隐藏时应用效果
     */
    public void onTintNavigationChanged() {

    }

    /**
     * 用于刘海屏适配
     */
    public void onNotch() {

    }

    /**
     * setIntent must come before finish, because finish checks the intent's action to decide on
     * the animation.
     */
    public class FinishBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BaseActivity.this.setIntent(intent);
            finish();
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
            // Refreshes the system UI state, then the navigation height, then lets the subclass
            // react.
            SystemUIHelper.toggleSystemUIState((Activity) context);
            applyNavigationHeight(findViewById(R.id.navigationBar));
            onTintNavigationChanged();
        }
    }
}
