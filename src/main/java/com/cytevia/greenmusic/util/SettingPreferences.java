/*
 * Persists user settings and playback state in one private SharedPreferences file through static
 * getter and setter pairs, each pair tied to a fixed string key. Getters read through
 * getPreferences and fall back to a per-key default while the key is absent. Setters go through
 * putInt, putString or putBoolean, and each of those writes one value with apply(). A few defaults
 * are computed at call time from Utils, so an unsaved theme color follows whatever Utils returns,
 * and the class keeps no state besides the file name.
 */
package com.cytevia.greenmusic.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.ColorInt;

/**
 * Use SharedPreferences to save user setting info.
 */
public abstract class SettingPreferences {

  /**
   * The name of SharedPreferences file to save user setting info.
   */
  private static final String PREFERENCES_NAME = "setting";

  /**
   * Get SharedPreferences object.
   */
  public static SharedPreferences getPreferences(Context context) {
    // MODE_PRIVATE limits the file to this app; the platform returns one cached instance per file
    // name, so calling this on every access reuses the same in-memory map instead of reparsing the
    // file.
    return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  public static int getMusicPlayPosition(Context context) {
    return getPreferences(context).getInt("music_play_position", 0);
  }

  public static void setMusicPlayPosition(Context context, int position) {
    putInt(context, "music_play_position", position);
  }

  public static String getPlayItemId(Context context) {
    return getPreferences(context).getString("play_item_id", "");
  }

  public static void setPlayItemId(Context context, String itemId) {
    putString(context, "play_item_id", itemId);
  }

  public static int getPlayMode(Context context) {
    return getPreferences(context).getInt("play_mode", 0);
  }

  /**
   * Writes the same "play_mode" key that getPlayMode reads, despite the different method name.
   */
  public static void setPlaybackMode(Context context, int mode) {
    putInt(context, "play_mode", mode);
  }

  public static String getSkinCheckedName(Context context) {
    int defaultColor = Utils.getPrimaryColor(context, 0xFF8C4FEC);
    // The default is the color int written as a decimal string, e.g. a color of 0xFF000000 becomes
    // "-16777216" because ints with alpha FF are negative; this key is stored apart from
    // "theme_color", so setting one leaves the other unchanged.
    return getPreferences(context).getString("skin_checked_name", "" + defaultColor);
  }

  public static void setSkinCheckedName(Context context, String themeColor) {
    putString(context, "skin_checked_name", themeColor);
  }

  public static int getThemeColor(Context context) {
    // The default argument is evaluated on every call, so Utils.getPrimaryColor runs even when a
    // saved color exists, and its result is then discarded.
    return getPreferences(context).getInt("theme_color", Utils.getPrimaryColor(context, 0xFF8C4FEC));
  }

  public static void setThemeColor(Context context, @ColorInt int color) {
    putInt(context, "theme_color", color);
  }

  public static int getSecondaryColor(Context context) {
    // Reads no preference key; the value comes only from Utils.getSecondaryColor with a fixed
    // fallback color.
    return Utils.getSecondaryColor(context, 0xFF8C4FEC);
  }

  public static int getHighLineColor(Context context) {
    return getPreferences(context).getInt("high_line_color", 0xFFFFFF00);
  }

  public static void setHighLineColor(Context context, @ColorInt int color) {
    putInt(context, "high_line_color", color);
  }

  public static int getNextLineColor(Context context) {
    return getPreferences(context).getInt("next_line_color", 0xFFFFFFFF);
  }

  public static void setNextLineColor(Context context, @ColorInt int color) {
    putInt(context, "next_line_color", color);
  }

  public static int getLyricFontSize(Context context) {
    return getPreferences(context).getInt("lyric_font_size", 0);
  }

  public static void setLyricFontSize(Context context, int size) {
    putInt(context, "lyric_font_size", size);
  }

  public static int getDesktopLyricFontSize(Context context) {
    // The default depends on Utils.isAndroidWindowsSubsystem(): 3 when it returns true, otherwise
    // 0; once a size is saved, that check no longer affects the result.
    return getPreferences(context).getInt("desktop_lyric_font_size", Utils.isAndroidWindowsSubsystem() ? 3 : 0);
  }

  public static void setDesktopLyricFontSize(Context context, int size) {
    putInt(context, "desktop_lyric_font_size", size);
  }

  public static int getDesktopLyricState(Context context) {
    return getPreferences(context).getInt("desktop_lyric_toggle", 0);
  }

  public static void setDesktopLyricState(Context context, int state) {
    putInt(context, "desktop_lyric_toggle", state);
  }

  public static int getDesktopLyricPosition(Context context) {
    return getPreferences(context).getInt("desktop_lyric_position", 0);
  }

  public static void setDesktopLyricPosition(Context context, int position) {
    putInt(context, "desktop_lyric_position", position);
  }

  public static boolean isShowPortrait(Context context) {
    return getPreferences(context).getBoolean("show_portrait", true);
  }

  public static void setShowPortrait(Context context, boolean showPortrait) {
    putBoolean(context, "show_portrait", showPortrait);
  }

  public static boolean isShowAlbumBg(Context context) {
    return getPreferences(context).getBoolean("show_album_bg", true);
  }

  public static void setShowAlbumBg(Context context, boolean showAlbumBg) {
    putBoolean(context, "show_album_bg", showAlbumBg);
  }

  public static boolean isTintNavigation(Context context) {
    // SystemUIHelper reads this flag to choose between translucent or hidden navigation and an
    // opaque black navigation bar.
    return getPreferences(context).getBoolean("tint_navigation", true);
  }

  public static void setTintNavigation(Context context, boolean tintNavigation) {
    putBoolean(context, "tint_navigation", tintNavigation);
  }

  public static boolean isApplyAudioEffect(Context context) {
    return getPreferences(context).getBoolean("apply_audio_effect", false);
  }

  public static void setApplyAudioEffect(Context context, boolean applyAudioEffect) {
    putBoolean(context, "apply_audio_effect", applyAudioEffect);
  }

  public static boolean isScanSmallMusic(Context context) {
    // Keys must stay spelled exactly as written, including the camelCase ones here and the
    // "notication_" ones below; a renamed key leaves earlier saved values unreachable, and the
    // getter then returns its default.
    return getPreferences(context).getBoolean("scanSmallMusic", false);
  }

  public static void setScanSmallMusic(Context context, boolean scanSmallMusic) {
    putBoolean(context, "scanSmallMusic", scanSmallMusic);
  }

  public static String getCustomFolders(Context context) {
    return getPreferences(context).getString("customFolder", "");
  }

  public static void setCustomFolders(Context context, String customFolders) {
    putString(context, "customFolder", customFolders);
  }

  public static String getMusicOrderName(Context context) {
    return getPreferences(context).getString("musicOrderName", "title");
  }

  public static void setMusicOrderName(Context context, String orderName) {
    putString(context, "musicOrderName", orderName);
  }

  public static int getSleepTime(Context context) {
    // Returns -1 until a sleep time is saved, which keeps the unset case apart from a saved 0.
    return getPreferences(context).getInt("timing_play_time", -1);
  }

  public static void setSleepTime(Context context, int sleepTime) {
    putInt(context, "timing_play_time", sleepTime);
  }

  public static int getLanguageCode(Context context) {
    return getPreferences(context).getInt("language_code", 0);
  }

  public static void setLanguageCode(Context context, int languageCode) {
    putInt(context, "language_code", languageCode);
  }

  public static int getShakeLevel(Context context) {
    return getPreferences(context).getInt("shake_level", 0);
  }

  public static void setShakeLevel(Context context, int shakeLevel) {
    putInt(context, "shake_level", shakeLevel);
  }

  public static int getNotificationSize(Context context) {
    return getPreferences(context).getInt("notication_size", 0);
  }

  public static void setNotificationSize(Context context, int size) {
    putInt(context, "notication_size", size);
  }

  public static int getNotificationTextColor(Context context) {
    return getPreferences(context).getInt("notication_textcolor", 0);
  }

  public static void setNotificationTextColor(Context context, int color) {
    putInt(context, "notication_textcolor", color);
  }

  public static boolean getNotificationVisibility(Context context) {
    return getPreferences(context).getBoolean("notification_visibility", true);
  }

  public static boolean getBoolean(Context context, String key) {
    // The generic accessors default to false here and to the caller's value in getInt, so
    // getBoolean(context, "show_portrait") gives false while isShowPortrait gives true for an
    // unset key; reading a key with a getter of another type throws ClassCastException.
    return getPreferences(context).getBoolean(key, false);
  }

  public static int getInt(Context context, String key, int defValue) {
    return getPreferences(context).getInt(key, defValue);
  }

  public static void putBoolean(Context context, String key, boolean value) {
    // apply() updates the in-memory map at once, so a following get sees the new value, and it
    // writes to disk in the background without reporting failure; each call opens its own editor.
    getPreferences(context).edit().putBoolean(key, value).apply();
  }

  public static void putString(Context context, String key, String value) {
    getPreferences(context).edit().putString(key, value).apply();
  }

  public static void putInt(Context context, String key, int value) {
    getPreferences(context).edit().putInt(key, value).apply();
  }
}
