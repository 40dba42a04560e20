/*
 * Builds the settings screen: each init method called from initView reads a stored value from
 * SettingPreferences, shows it, and installs a click or switch listener that writes the new choice
 * back. Many listeners then send a broadcast intent so other components can react. The list-choice
 * settings store the chosen index, and that same index picks the label from the matching
 * string-array resource. The label TextView fields are assigned inside the init methods, so the
 * update and set methods work only after their init method has run. The about dialog also leads to
 * an update check and a new-version dialog.
 */
package com.cytevia.greenmusic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.cytevia.greenmusic.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.greenmusic.dialog.ProgressSettingDialog;
import com.cytevia.greenmusic.model.ArtistInfo;
import com.cytevia.greenmusic.model.VersionInfo;
import com.cytevia.greenmusic.provider.FetchVersionInfoProvider;
import com.cytevia.greenmusic.service.ArtistCache;
import com.cytevia.greenmusic.util.ArtistHelper;
import com.cytevia.greenmusic.util.NavigationHelper;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.Toasts;
import com.cytevia.greenmusic.util.Utils;
import com.cytevia.greenmusic.view.ColorAlertDialog;
import com.cytevia.greenmusic.view.ColorSwitch;

public class SettingsActivity extends BaseActivity {

    /**
     * Label views filled by the init methods. On API N and later, initNotification returns before
     * assigning the two notification fields, so they stay null there.
     */
    public TextView mNotificationSize;
    public TextView mNotificationTextColor;
    public TextView mLanguage;
    public TextView mShake;
    public TextView blurValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.drawer_settings));
        toolbar.setNavigationOnClickListener(view -> finish());
        initNotification();
        initLanguage();
        initShake();
        autoPlay();
        initBackgroundBlur();
        initPortrait();
        initAlbumBg();
        initNavigation();
        findViewById(R.id.settings_about_layout)
                .setOnClickListener(view -> about());
    }

    public final void initNotification() {
        // On Android N and later the whole notification section is hidden, and neither the labels
        // nor the listeners are set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById(R.id.settings_notification_layout).setVisibility(View.GONE);
            return;
        }

        mNotificationSize = findViewById(R.id.settings_notification_size);
        mNotificationTextColor = findViewById(R.id.settings_notification_text_color);

        int textColor = SettingPreferences.getNotificationTextColor(this);
        setNotificationTextColor(textColor);

        findViewById(R.id.settings_notification_text_color_layout)
                .setOnClickListener(view -> {
                    // The stored value is read again on every click, so the dialog pre-selects the
                    // latest saved choice rather than the value from when the screen opened.
                    final int currentTextColor = SettingPreferences.getNotificationTextColor(SettingsActivity.this);
                    new ColorAlertDialog.Builder(SettingsActivity.this)
                            .setSingleChoiceItems(R.array.notification_text_color, currentTextColor,
                                    (dialogInterface, i) -> {
                                        // Picking the entry that is already selected only closes
                                        // the dialog: nothing is written and no broadcast is sent.
                                        if (currentTextColor == i) {
                                            dialogInterface.dismiss();
                                            return;
                                        }
                                        setNotificationTextColor(i);
                                        SettingPreferences.setNotificationTextColor(SettingsActivity.this, i);
                                        // Index 0 gets an extra toast on top of the normal save
                                        // and broadcast.
                                        if (i == 0) {
                                            Toasts.show(SettingsActivity.this, "选择默认可能需要重启app才能生效");
                                        }
                                        // Sent after the preference is saved, so receivers that
                                        // read SettingPreferences see the new value.
                                        sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_INVERSE_COLOR"));
                                        dialogInterface.dismiss();
                                    }).show();
                });

        int size = SettingPreferences.getNotificationSize(this);
        setNotificationSize(size);
        findViewById(R.id.settings_notification_size_layout)
                .setOnClickListener(view -> {
                    final int currentSize = SettingPreferences.getNotificationSize(SettingsActivity.this);
                    new ColorAlertDialog.Builder(SettingsActivity.this)
                            .setSingleChoiceItems(R.array.notification_sizes, currentSize,
                                    (dialogInterface, i) -> {
                                        if (currentSize == i) {
                                            dialogInterface.dismiss();
                                            return;
                                        }
                                        setNotificationSize(i);
                                        SettingPreferences.setNotificationSize(SettingsActivity.this, i);
                                        // Same flow as the text colour: update the label, persist
                                        // the index, then broadcast.
                                        sendBroadcast(new Intent("com.cytevia.greenmusic.NOTIFY_SIZE_CHANGE"));
                                        dialogInterface.dismiss();
                                    }).show();
                });
    }

    public final void initLanguage() {
        mLanguage = findViewById(R.id.settings_language_text);
        int code = SettingPreferences.getLanguageCode(this);
        updateLanguage(code);
        findViewById(R.id.settings_language_layout).setOnClickListener(
                view -> {
                    final int currentCode = SettingPreferences.getLanguageCode(this);
                    new ColorAlertDialog.Builder(this)
                            .setSingleChoiceItems(R.array.languages, currentCode,
                                    (dialog, which) -> {
                                        if (currentCode == which) {
                                            dialog.dismiss();
                                            return;
                                        }
                                        // The new code is saved and MainActivity is started, but
                                        // updateLanguage is not called here, so this screen's
                                        // label keeps the old language text.
                                        SettingPreferences.setLanguageCode(this, which);
                                        dialog.dismiss();
                                        startActivity(new Intent(this, MainActivity.class));
                                    }).show();
                }
        );
    }

    public final void initShake() {
        mShake = findViewById(R.id.settings_shake_text);
        int shakeLevel = SettingPreferences.getShakeLevel(this);
        updateShake(shakeLevel);
        findViewById(R.id.settings_shake_layout).setOnClickListener(
                v -> {
                    final int currentLevel = SettingPreferences.getShakeLevel(this);
                    new ColorAlertDialog.Builder(this)
                            .setSingleChoiceItems(R.array.shake_opt, currentLevel,
                                    (dialog, which) -> {
                                        if (currentLevel == which) {
                                            dialog.dismiss();
                                            return;
                                        }
                                        updateShake(which);
                                        SettingPreferences.setShakeLevel(this, which);
                                        dialog.dismiss();
                                        // Level 0 sends the close action and every other level
                                        // sends the open action. For example, changing from level
                                        // 2 to level 1 sends the open action again.
                                        sendBroadcast(new Intent(which == 0 ? "com.cytevia.greenmusic.SHAKE_CLOSE"
                                                : "com.cytevia.greenmusic.SHAKE_OPEN"));
                                    }
                            ).show();
                });
    }

    public final void initBackgroundBlur() {
        blurValue = findViewById(R.id.settings_background_blur_text);
        // Falls back to 15 when nothing is stored. The same key and default are used again when
        // the dialog opens.
        int radius = SettingPreferences.getInt(this, "background_blur", 15);
        updateBackgroundBlur(radius);
        findViewById(R.id.settings_background_blur_layout)
                .setOnClickListener(view -> {
                    // The dialog is given the range 0 to 25.
                    ProgressSettingDialog settingDialog = new ProgressSettingDialog(this, 0, 25);
                    // Each progress change saves the radius and then rebuilds the cached artist
                    // background. The album-image branch is checked first. For example, with both
                    // album background and portrait enabled and an album image present, bigImage
                    // is rebuilt from albumImage with adjust and the portrait branch is skipped.
                    settingDialog.setOnProgressChangeListener(progress -> {
                        SettingPreferences.putInt(this, "background_blur", progress);
                        ArtistCache artistCache = ArtistCache.getCache();
                        ArtistInfo artistInfo = artistCache.get();
                        if (SettingPreferences.isShowAlbumBg(this) && artistInfo != null && artistInfo.albumImage != null) {
                            artistInfo.bigImage = ArtistHelper.adjust(this, artistInfo.albumImage);
                        } else if (SettingPreferences.isShowPortrait(this) && artistInfo != null && artistInfo.bigImage != null) {
                            // Without an album background, the current bigImage itself is passed
                            // back through adjustBlur.
                            artistInfo.bigImage = ArtistHelper.adjustBlur(this, artistInfo.bigImage);
                        }
                        // Called on every progress change, even when neither branch above changed
                        // the image.
                        ArtistHelper.backgroundImageChanged(this,true);
                        updateBackgroundBlur(progress);
                    });
                    settingDialog.setProgress(SettingPreferences.getInt(this, "background_blur", 15));
                    settingDialog.show();
                });
    }

    public final void autoPlay() {
        ColorSwitch autoPlaySwitch = findViewById(R.id.settings_auto_play_switch);
        // Read through getBoolean with no default argument.
        autoPlaySwitch.setChecked(SettingPreferences.getBoolean(this, "auto_play"));
        autoPlaySwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                SettingPreferences.putBoolean(this, "auto_play", isChecked));
    }

    public final void initPortrait() {
        ColorSwitch filetAudioSwitch = findViewById(R.id.settings_portrait_switch);
        filetAudioSwitch.setChecked(SettingPreferences.isShowPortrait(this));
        filetAudioSwitch.setOnCheckedChangeListener((compoundButton, enabled) -> {
            // The preference is saved before the broadcast, so receivers read the new value.
            SettingPreferences.setShowPortrait(this, enabled);
            sendBroadcast(new Intent("com.cytevia.greenmusic.APP_ARTIST_PORTRAIT"));
        });
    }

    public final void initAlbumBg() {
        ColorSwitch albumImageSwitch = findViewById(R.id.settings_album_bg_switch);
        albumImageSwitch.setChecked(SettingPreferences.isShowAlbumBg(this));
        albumImageSwitch.setOnCheckedChangeListener((compoundButton, enabled) -> {
            SettingPreferences.setShowAlbumBg(this, enabled);
            // The background is rebuilt on a new thread. This runs whether the switch was turned
            // on or off, as long as the cache holds an album image.
            new Thread(() -> {
                ArtistCache artistCache = ArtistCache.getCache();
                ArtistInfo artistInfo = artistCache.get();
                if (artistInfo != null && artistInfo.albumImage != null) {
                    artistInfo.bigImage = ArtistHelper.adjust(this, artistInfo.albumImage);
                }
                // Passes false here, while the blur listener passes true.
                ArtistHelper.backgroundImageChanged(this, false);
            }).start();
        });
    }

    public final void initNavigation() {
        // On the Windows subsystem the navigation section is hidden and nothing else is set up.
        if (Utils.isAndroidWindowsSubsystem()) {
            findViewById(R.id.settings_navigation_layout).setVisibility(View.GONE);
        } else {
            ColorSwitch navigationSwitch = findViewById(R.id.settings_navigation_tint_switch);
            Point point = NavigationHelper.getNavigationSize(this);
            // From API 35 the decision is deferred to an insets listener, which disables the
            // switch when the bottom system-gesture inset is 0. The checked state and change
            // listener below are still installed in that case.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, windowInsets) -> {
                    Insets gesture = windowInsets.getInsets(WindowInsetsCompat.Type.systemGestures());
                    if (gesture.bottom == 0) {
                        disabled(navigationSwitch);
                    }
                    // The decor view's own handling still runs, so the insets reach its children.
                    return ViewCompat.onApplyWindowInsets(v, windowInsets);
                });
            } else if (point.y <= 0) {
                disabled(navigationSwitch);
                return;
            }

            navigationSwitch.setChecked(SettingPreferences.isTintNavigation(this));
            navigationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                SettingPreferences.setTintNavigation(SettingsActivity.this, isChecked);
                sendBroadcast(new Intent("com.cytevia.greenmusic.NAVIGATION_CHANGE"));
            });
        }
    }

    /**
     * 设置关于
     */
    public final void about() {
        View dialogView = View.inflate(this, R.layout.dialog_about, null);
        TextView versionTextView = dialogView.findViewById(R.id.about_version_name);
        // The version text shown comes from a fixed string formatted into the resource, not from
        // the package info.
        versionTextView.setText(getString(R.string.about_version_name, "5.0.0"));

        TextView updateButton = dialogView.findViewById(R.id.about_version_update_button);
        updateButton.setOnClickListener(view -> checkUpdate());
        updateButton.setTextColor(SettingPreferences.getSecondaryColor(this));

        TextView privacyButton = dialogView.findViewById(R.id.about_update_privacy);
        privacyButton.setTextColor(SettingPreferences.getSecondaryColor(this));
        privacyButton.setOnClickListener(view -> {
            // Any exception from creating the WebView or loading the page is dropped, so the tap
            // then does nothing and the about dialog stays open.
            try {
                WebView webView = new WebView(this);
                webView.loadUrl(Utils.getPrivacy(this));
                new ColorAlertDialog.Builder(this)
                        .setView(webView)
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } catch (Exception ignored) {
            }
        });

        TextView website = dialogView.findViewById(R.id.about_website);
        website.setTextColor(SettingPreferences.getSecondaryColor(this));
        website.setOnClickListener(view -> Utils.openWebsite(this, "https://beian.miit.gov.cn/"));

        new ColorAlertDialog.Builder(this)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.email, (dialog, which) -> Utils.emailMe(this))
                .show();
    }

    private void checkUpdate() {
        // With no network, a toast is shown and no request is made.
        if (!Utils.isNetworkConnected(this)) {
            Toasts.show(this, getString(R.string.network_error));
            return;
        }

        Toasts.show(this, getString(R.string.obtaining_version_information));
        FetchVersionInfoProvider fetchVersionInfoProvider = new FetchVersionInfoProvider();
        // The callback gets an untyped object that is cast to VersionInfo. A null result, or a
        // versionCode that is not greater than 500, is reported as already up to date. For
        // example, 501 opens the dialog and 500 shows the latest-version toast.
        fetchVersionInfoProvider.request(this, object -> {
            VersionInfo versionInfo = (VersionInfo) object;
            if (versionInfo != null && 500 < versionInfo.versionCode) {
                // Clears the "obtaining" toast so it does not stay over the dialog.
                Toasts.hide();
                showNewVersionDialog(versionInfo);
            } else {
                Toasts.show(this, getString(R.string.is_already_latest_version));
            }
        }, Utils.getVersionUpdateUrl());
    }

    private void showNewVersionDialog(VersionInfo versionInfo) {
        StringBuilder info = new StringBuilder();
        // Each message is followed by a blank line, and the trailing two newlines are cut
        // afterwards. For example, ["a","b"] becomes "a\n\nb\n\n" and is then trimmed to "a\n\nb".
        for (String str : versionInfo.messages) {
            info.append(str).append("\n\n");
        }
        info.delete(info.length() - 2, info.length());
        // Not cancelable, so only the update or cancel button closes it.
        new ColorAlertDialog.Builder(this)
                .setTitle(getString(R.string.new_version_available) + versionInfo.versionName)
                .setMessage(info.toString())
                .setCancelable(false)
                .setPositiveButton(R.string.update, (dialog, which) -> Utils.openInAppStore(this))
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    /**
     * pos must be a valid index into notification_sizes, the same array offered by the dialog. An
     * index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public final void setNotificationSize(int pos) {
        String[] sizes = getResources().getStringArray(R.array.notification_sizes);
        mNotificationSize.setText(sizes[pos]);
    }

    public final void setNotificationTextColor(int pos) {
        String[] colors = getResources().getStringArray(R.array.notification_text_color);
        mNotificationTextColor.setText(colors[pos]);
    }

    public final void updateLanguage(int code) {
        String[] languages = getResources().getStringArray(R.array.languages);
        mLanguage.setText(languages[code]);
    }

    public final void updateShake(int level) {
        // The level indexes the shake_opt array, the same list that the shake dialog offers.
        String[] languages = getResources().getStringArray(R.array.shake_opt);
        mShake.setText(languages[level]);
    }

    public final void updateBackgroundBlur(int radius) {
        blurValue.setText(String.valueOf(radius));
    }

    /**
     * Greys out the switch as well as disabling it, so the user can see it is unavailable.
     */
    public final void disabled(ColorSwitch colorSwitch) {
        colorSwitch.setEnabled(false);
        colorSwitch.setTextColor(Color.LTGRAY);
    }
}
