package app.ui2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.icu.text.Transliterator;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;

import com.cytevia.greenmusic.model.Folder;
import com.cytevia.greenmusic.util.CustomFolderHelper;
import com.cytevia.greenmusic.util.NavigationHelper;
import com.cytevia.greenmusic.util.PermissionHelper;
import com.cytevia.greenmusic.util.SettingPreferences;
import com.cytevia.greenmusic.util.SystemUIHelper;
import com.cytevia.greenmusic.util.Utils;
import com.cytevia.music.R;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.model.ArtistPortrait;
import app.model.SearchResult;
import app.ui.CallbackDispatcher;

/**
 * Shared helpers of the main build: permissions, preferences, formatting and the shared state that
 * the screens and the playback service read.
 */
public final class AppUtils {

    /**
     * The one toast on screen; each new message cancels the previous one.
     */
    public static Toast toast;

    /**
     * Default artwork bitmaps, decoded once by the notification, widget and session code.
     */
    public static Bitmap defaultBitmap;
    public static Bitmap defaultArtwork;
    public static Bitmap defaultCover;

    /**
     * The main panel's own background bitmap, kept while no skin image is set.
     */
    public static Bitmap cachedBackground;

    /**
     * The current song's blur setting: 0 uses the global "background_blur", -1 means no blur.
     */
    public static int currentBackgroundBlur;

    /**
     * Top margin of a window placed below the status bar: none before API 35, the status bar
     * height from API 35, where windows are drawn edge to edge.
     */
    public static final int TOP_INSET_DEFAULT = 0;
    public static final int TOP_INSET_API35 = systemStatusBarHeight();

    /**
     * Alipay code of the donation page (not known here; the intent then opens Alipay's page).
     */
    public static final String alipayQrCode = "";

    private static final int REQUEST_STORAGE = 4096;

    /**
     * The skin image (asset or cached picture) and the skin name it was decoded for.
     */
    private static Bitmap skinImage;
    private static String skinImageName;

    private static Transliterator sortTransliterator;

    private AppUtils() {
    }

    // ---- preferences ("setting") ----

    public static SharedPreferences getPreferences(Context context) {
        return SettingPreferences.getPreferences(context);
    }

    public static void putInt(int value, Context context, String key) {
        SettingPreferences.putInt(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        SettingPreferences.putString(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SettingPreferences.putBoolean(context, key, value);
    }

    public static int getThemeColor(Context context) {
        return SettingPreferences.getThemeColor(context);
    }

    /**
     * The skin name: an asset or cached picture name, or a colour's decimal text.
     */
    public static String getCurrentSkin(Context context) {
        return SettingPreferences.getSkinCheckedName(context);
    }

    /**
     * Desktop lyric font step, 0 up to LyricConfig.maxFontSize.
     */
    public static int getLyricFontSize(Context context) {
        return SettingPreferences.getDesktopLyricFontSize(context);
    }

    /**
     * Desktop lyric state: 0 off, 1 shown, 2 shown and locked.
     */
    public static int getLyricMode(Context context) {
        return getPreferences(context).getInt("desktop_lyric_toggle", 0);
    }

    public static int getAccentColor(Context context) {
        return ThemeTint.themeColor(context);
    }

    public static int textColor(Context context) {
        return ThemeTint.themeColor(context);
    }

    public static boolean isBlurEnabled(Context context) {
        return getPreferences(context).getBoolean("show_album_bg", true);
    }

    public static boolean isLockScreenCoverEnabled(Context context) {
        return getPreferences(context).getBoolean("show_portrait", true);
    }

    public static void setNotificationVisible(Context context, boolean visible) {
        putBoolean(context, "notification_visibility", visible);
    }

    /**
     * The folders of CustomFolderHelper's setting by path: label is the path, selected the
     * "unscan" flag.
     */
    public static LinkedHashMap getPathFilters(Context context) {
        LinkedHashMap<String, SearchResult> folders = new LinkedHashMap<>();
        for (Folder custom : CustomFolderHelper.getCustomFolder(context).values()) {
            SearchResult folder = new SearchResult();
            folder.label = custom.folderPath;
            folder.selected = custom.unscan;
            folders.put(folder.label, folder);
        }
        return folders;
    }

    // ---- toasts and dialogs ----

    public static void showToast(Context context, String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Shows the caller's sentence on a refused permission; the positive button opens the app's settings page.
     */
    public static void showPermissionDenied(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_explain_title)
                .setMessage(message)
                .setPositiveButton(R.string.permission_explain_to_settings, (dialog, which) -> openAppSettings(activity))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    // ---- permissions and system state ----

    public static boolean hasPermission(Context context, String permission) {
        return PermissionHelper.hasPermission(context, permission);
    }

    public static boolean hasStoragePermission(Context context) {
        return PermissionHelper.hasStoragePermission(context);
    }

    /**
     * Asks for the storage permissions of hasStoragePermission; the answer comes to
     * onRequestPermissionsResult with request code 4096.
     */
    public static void requestPermissions(Activity activity) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO"};
        } else if (Build.VERSION.SDK_INT >= 30) {
            permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        } else {
            permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        }
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_STORAGE);
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Opens the app's page in a market app, or in any app that views the URL.
     */
    public static void restartApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage("com.coolapk.market");
        intent.setData(Uri.parse("http://www.coolapk.com/apk/" + context.getPackageName()));
        PackageManager packageManager = context.getPackageManager();
        if (intent.resolveActivity(packageManager) == null) {
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(packageManager) == null) {
                intent.setPackage(null);
                if (intent.resolveActivity(packageManager) == null) {
                    showToast(context, "没有找到浏览器，无法打开链接!");
                    return;
                }
            }
        }
        context.startActivity(intent);
    }

    public static boolean isNetworkAvailable(Context context) {
        return Utils.isNetworkConnected(context);
    }

    /**
     * True while this app's main process is the foreground process.
     */
    public static boolean isInForeground(Context context) {
        return Utils.isAppOnForeground(context);
    }

    /**
     * Android on Windows: a desktop window, a mouse, and a lyric that stays on screen.
     */
    public static boolean isAndroidWindowsSubsystem() {
        return Utils.isAndroidWindowsSubsystem();
    }

    /**
     * MIUI devices keep their own text colours and read the lyric from the session metadata.
     */
    public static boolean isMIUI() {
        return Utils.isMIUI();
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        Utils.registerReceiver(context, receiver, filter);
    }

    /**
     * Immutable from API 31, update-current below.
     */
    public static int pendingIntentFlags() {
        return Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    // ---- sizes and screen ----

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        Resources resources = context.getResources();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp, resources.getDisplayMetrics()) * resources.getConfiguration().fontScale);
    }

    /**
     * The shorter screen side; on Windows widened by the desktop lyric font size.
     */
    public static int getScreenWidth(Context context) {
        return Utils.getScreenWidth(context);
    }

    /**
     * The navigation bar's size (y is 0 without one).
     */
    public static Point getScreenSize(Context context) {
        return NavigationHelper.getNavigationSize(context);
    }

    public static void setViewMarginTop(View view, int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (params.topMargin != margin) {
            params.topMargin = margin;
            view.setLayoutParams(params);
        }
    }

    private static int systemStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    // ---- system bars ----

    public static void updateNavigationBar(Activity activity) {
        SystemUIHelper.toggleSystemUIState(activity);
    }

    public static void tintNavigation(Activity activity) {
        SystemUIHelper.hideNavigation(activity);
    }

    public static void tintNavigationBar(Activity activity) {
        SystemUIHelper.hideNavigation(activity);
    }

    public static void applyNavigationPadding(Context context, View view) {
        NavigationHelper.setNavHeight(context, view);
    }

    /**
     * Sizes the status bar placeholder view of the activity's window.
     */
    public static void tintStatusBar(Activity activity, View view) {
        StatusBarUtils.fitStatusBar((androidx.appcompat.app.AppCompatActivity) activity, view);
    }

    public static void hideSoftKeyboard(Activity activity) {
        Utils.hideSoftKeyboard(activity);
    }

    // ---- text ----

    /**
     * Milliseconds as mm:ss, or HH:mm:ss from one hour; 0 and below give "00:00".
     */
    public static String formatTime(int millis) {
        if (millis <= 0) {
            return "00:00";
        }
        int seconds = millis / 1000 % 60;
        if (millis >= 3600000) {
            int hours = millis / 3600000;
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, millis / 60000 - hours * 60, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", millis / 60000, seconds);
    }

    public static String formatFileSize(long size) {
        return Utils.getMediaFormatSize(size);
    }

    /**
     * Lower-case Latin sort key; Chinese characters are spelt in pinyin so they sort with Latin
     * titles. Null gives "".
     */
    public static synchronized String toSortKey(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String key = text;
        if (Build.VERSION.SDK_INT >= 29) {
            if (sortTransliterator == null) {
                sortTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            key = sortTransliterator.transliterate(text);
        }
        return key.toLowerCase(Locale.ROOT);
    }

    /**
     * The first singer of a joint credit ("A/B", "A & B", "A、B"), trimmed.
     */
    public static String normalizeSinger(String singer) {
        if (TextUtils.isEmpty(singer)) {
            return "";
        }
        String first = singer.split("[/&、,，;；]")[0].trim();
        return "<unknown>".equals(first) ? "" : first;
    }

    /**
     * The singer as a file and URL name: characters a file name cannot hold become spaces.
     */
    public static String toPortraitName(String singer) {
        return singer.replaceAll("[\\\\/:*?\"<>|]", " ").trim();
    }

    /**
     * The file path of a content Uri's "_data" column, or null.
     */
    public static String queryPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ---- pictures ----

    public static Bitmap defaultCover(Context context) {
        if (defaultCover == null) {
            defaultCover = ThemeTint.drawableToBitmap(context, R.drawable.default_artist);
        }
        return defaultCover;
    }

    /**
     * Writes the bitmap into the picture gallery; null when that fails.
     */
    public static String saveBitmapToGallery(Context context, Bitmap bitmap) {
        ContentResolver resolver = context.getContentResolver();
        return MediaStore.Images.Media.insertImage(resolver, bitmap, "greenmusic_qr_" + System.currentTimeMillis(), null);
    }

    /**
     * Album art scaled to at most 600 px on its long side for the background; null stays null.
     */
    public static Bitmap resizeArtwork(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= 600) {
            return bitmap;
        }
        float scale = 600f / max;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    /**
     * A round and a square 200 px thumbnail cut from the centre of the portrait (both null for a
     * null portrait).
     */
    public static Pair createPortraitPair(Bitmap portrait) {
        if (portrait == null) {
            return new Pair(null, null);
        }
        int side = Math.min(portrait.getWidth(), portrait.getHeight());
        Bitmap square = Bitmap.createBitmap(portrait, (portrait.getWidth() - side) / 2, (portrait.getHeight() - side) / 2, side, side);
        square = Bitmap.createScaledBitmap(square, 200, 200, true);
        Bitmap round = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawCircle(100f, 100f, 100f, paint);
        return new Pair(round, square);
    }

    /**
     * The blurred, slightly darkened background made from a picture. The radius is the song's own
     * blur, or the global "background_blur" (default 15) when the song has 0; -1 leaves it sharp.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int radius;
        switch (currentBackgroundBlur) {
            case 0:
                radius = getPreferences(context).getInt("background_blur", 15);
                break;
            case -1:
                radius = 0;
                break;
            default:
                radius = currentBackgroundBlur;
        }
        // Blurring a quarter-size copy is cheaper and looks the same once scaled up.
        int width = Math.max(1, bitmap.getWidth() / 4);
        int height = Math.max(1, bitmap.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius > 0) {
            boxBlur(small, radius);
        }
        new Canvas(small).drawColor(Color.argb(50, 0, 0, 0));
        return small;
    }

    /**
     * Two passes of a horizontal and a vertical box blur, close to a gaussian blur of the radius.
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlurLine(pixels, out, w, h, radius, 1, w);
            boxBlurLine(out, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Averages each line of `length` pixels (step `step`; lines `lineStep` apart) over 2r+1 pixels.
     */
    private static void boxBlurLine(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            int div = 2 * r + 1;
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int pOut = in[start + Math.max(i - r, 0) * step];
                int pIn = in[start + Math.min(i + r + 1, length - 1) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    // ---- background ----

    /**
     * True while a skin picture is the background (a colour skin has none).
     */
    public static boolean hasCustomBackground() {
        return skinImage != null;
    }

    /**
     * The screen background: the current song's blurred portrait or album art while either is
     * shown, else the chosen skin picture (null for a colour skin).
     */
    public static Bitmap loadBackgroundImage(Context context) {
        ArtistPortrait portrait = CallbackDispatcher.getInstance().getSessionState();
        SharedPreferences preferences = getPreferences(context);
        if (portrait != null && portrait.portrait != null
                && (preferences.getBoolean("show_album_bg", true) || preferences.getBoolean("show_portrait", true))) {
            return portrait.portrait;
        }
        return loadSkinImage(context);
    }

    private static Bitmap loadSkinImage(Context context) {
        String skin = getCurrentSkin(context);
        if (skin.equals(skinImageName)) {
            return skinImage;
        }
        skinImageName = skin;
        skinImage = null;
        if (skin.matches("-?\\d+")) {
            return null;
        }
        try (InputStream in = context.getAssets().open("skin/" + skin)) {
            skinImage = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            File file = new File(FileUtils.getCacheFilePath(context, "skin"), skin);
            if (file.exists()) {
                skinImage = BitmapFactory.decodeFile(file.getPath());
            }
        }
        return skinImage;
    }

    /**
     * After a skin, colour or blur change (changed) the skin picture is decoded again; either way
     * every screen redraws its background.
     */
    public static void refreshBackground(Context context, boolean changed) {
        if (changed) {
            skinImageName = null;
            skinImage = null;
        }
        context.sendBroadcast(new Intent("com.cytevia.greenmusic.THEME_CHANGE"));
    }

    /**
     * The servers the app calls (update JSON, artist portraits, lyric search) are reached through
     * this: when the "server_base_url" setting is not empty, it replaces the address's scheme and
     * host, so that another server can answer the same paths.
     */
    public static String serverUrl(Context context, String url) {
        String base = getPreferences(context).getString("server_base_url", "");
        if (TextUtils.isEmpty(base) || url == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        return base.replaceAll("/+$", "") + uri.getEncodedPath() + (query != null ? "?" + query : "");
    }
}
