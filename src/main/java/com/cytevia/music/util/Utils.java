/*
 * Static helpers shared across the app: unit conversions from display metrics, screen sizes, and
 * platform calls that branch on the API level, such as receiver registration, PendingIntent flags
 * and file URIs. It also builds intents for a browser, an app store and email, checking
 * resolveActivity before starting them, queues downloads through DownloadManager and reads
 * wallpaper colors. hasOnlineMusic compares the package name, and that result chooses both the
 * privacy page and the update URL. getScreenWidth reads the desktop lyric font size setting, so on
 * the Windows subsystem its result changes with that setting. The class holds no state.
 */
package com.cytevia.music.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cytevia.music.model.Music;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class Utils {

    /**
     * @return 根据是否包含在线音乐的应用渠道，确定隐私协议文件地址
     */
    public static String getPrivacy(Context context) {
        String privacy;
        // Only the package that matches in hasOnlineMusic gets the green-music privacy page; every
        // other package gets the plain one.
        if (Utils.hasOnlineMusic(context)) {
            privacy = "file:///android_asset/green-music-privacy.html";
        } else {
            privacy = "file:///android_asset/music-privacy.html";
        }
        return privacy;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        if (focusView != null) {
            manager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * 是否为安卓子系统 Windows
     *
     * @return true：是安卓子系统；false：不是安卓子系统
     */
    public static boolean isAndroidWindowsSubsystem() {
        // 通过品牌来判断是否为安卓子系统（Windows Subsystem for Android）
        // 在子系统中，BUILD.BRAND 永远显示 Windows
        return Build.BRAND.equalsIgnoreCase("Windows");
    }

    /**
     * True from Android 12 (API 31, S) on.
     */
    public static boolean isAndroid12Above() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a runtime receiver must declare whether it is exported. RECEIVER_NOT_EXPORTED
        // lets only this app's and the system's broadcasts reach it. Older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * From API 34 this always returns FLAG_IMMUTABLE, whatever the arguments; on API 31 to 33 it
     * follows isMutable; below 31 it returns defaultFlags unchanged. For example, isMutable true
     * gives FLAG_MUTABLE on API 31 but FLAG_IMMUTABLE on API 34. On API 31 and above defaultFlags
     * is not combined into the result.
     */
    public static int getPendingIntentFlags(boolean isMutable, int defaultFlags) {
        if (Build.VERSION.SDK_INT >= 34) {
            return PendingIntent.FLAG_IMMUTABLE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return isMutable ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE;
        }
        return defaultFlags;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dip2px(Context context, int dip) {
        // 获取当前手机的像素密度
        final float scale = context.getResources().getDisplayMetrics().density;
        // 四舍五入取整
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Uses the same rounding as the int overload: density 2.75 and 10.5dp give 28.875 + 0.5 =
     * 29.375, which truncates to 29.
     */
    public static int dip2px(Context context, float dip) {
        // 获取当前手机的像素密度
        final float scale = context.getResources().getDisplayMetrics().density;
        // 四舍五入取整
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Converts pxValue as if it were dp through the screen density, then multiplies by the user's
     * font scale and truncates: density 2 and fontScale 1.15 turn 10 into 20 × 1.15 = 23.
     */
    public static int px2sp(Context context, float pxValue) {
        Resources resources = context.getResources();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxValue, resources.getDisplayMetrics());
        return (int) (textSize * resources.getConfiguration().fontScale);
    }

    /**
     * 当前应用程序是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = context.getPackageName();
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which counts as not in the foreground.
        if (appProcesses == null) {
            return false;
        }

        // Only the process named exactly after the package matches, so a separate process whose
        // name has a suffix is not counted.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    /**
     * 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Takes the shorter side, so the value is the same in portrait and landscape.
        int minResult = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // On the Windows subsystem the short side is scaled by the desktop lyric font size
        // setting: below 20 gives ×1.5, 20–29 gives ×2, 30–39 gives ×3, and 40 or more gives ×4.
        // For example, 1080 with size 25 returns 2160.
        if (isAndroidWindowsSubsystem()) {
            int multiple;
            int fontSize = SettingPreferences.getDesktopLyricFontSize(context);
            if (fontSize < 20) {
                multiple = (int) (minResult * 1.5);
            } else if (fontSize < 30) {
                multiple = minResult * 2;
            } else if (fontSize < 40) {
                multiple = minResult * 3;
            } else {
                multiple = minResult * 4;
            }
            return multiple;
        }
        return minResult;
    }

    /**
     * 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        // Unlike getScreenWidth, this follows the orientation and has no Windows subsystem
        // scaling.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns the pixel count of the default display, width times height (1080 × 2400 gives
     * 2,592,000), or 0 when no WindowManager is available.
     */
    public static int getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels * dm.heightPixels;
        }
        return 0;
    }

    public static void openWebsite(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Checks for a handler first, so a missing browser shows a message instead of throwing;
        // the catch covers a handler that still fails to start.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, "请使用浏览器打开", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "没有找到浏览器，无法打开链接!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 检测网络连接状态
     *
     * @return true：网络已连接或 context 为空；false：网络未连接
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (manager != null) {
            info = manager.getActiveNetworkInfo();
        }
        // Reports connected only when there is an active network and it reports isConnected; no
        // manager or no active network gives false.
        return !(info == null || !info.isConnected());
    }

    /**
     * @return true 是小米手机， false 不是小米
     */
    public static boolean isMIUI() {
        // Exact, case-sensitive match on the manufacturer string.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static boolean hasOnlineMusic(Context context) {
        // Exact match on the package name; every other package name returns false.
        return "com.cytevia.music".equals(context.getPackageName());
    }

    /**
     * 处理字符中的单引号'
     */
    public static String handleSingleQuote(String args) {
        // Doubles each single quote, the escape for a quote inside an SQL string literal: O'Neil
        // becomes O''Neil. args must not be null.
        return args.replace("'", "''");
    }

    /**
     * 调用应用内商店打开当前应用
     */
    public static void openInAppStore(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the activity start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 首先尝试酷安应用市场
        String coolAPK = "com.coolapk.market";
        intent.setPackage(coolAPK);
        intent.setData(Uri.parse("http://www.coolapk.com/apk/" + context.getPackageName()));

        // Tries handlers in order: the CoolApk app, then the Google Play app, then any app that
        // opens the CoolApk web URL. The data stays that CoolApk page at every step, and the first
        // handler that resolves is started.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            // 尝试GooglePlay商店
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent.setPackage(null);
                intent.setData(Uri.parse("http://www.coolapk.com/apk/" + context.getPackageName()));
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    // Reached only when no app at all can open the URL.
                    Toasts.show(context, "没有找到浏览器，无法打开链接!");
                    return;
                }
            }
        }
        context.startActivity(intent);
    }

    public static void emailMe(Context context) {
        String CONTACT_EMAIL = "feedback@mail.example";
        Uri uri = Uri.parse("mailto:" + CONTACT_EMAIL);
        // A mailto URI with ACTION_SENDTO targets email apps, so resolveActivity tells whether one
        // is installed.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toasts.show(context, "请先安装安装邮件应用");
        }
    }

    /**
     * android 7.0 进行文件操作时需要使用FileProvider
     */
    public static Uri getFileUri(Context context, String filePath) {
        Uri uri;
        // Below Android 7.0 a plain file URI is returned. From 7.0 the path goes through
        // FileProvider with the authority packageName + ".provider", which must match a provider
        // registered for the app. The file must also lie under one of that provider's configured
        // paths, or getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(new File(filePath));
        } else {
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".provider",
                    new File(filePath));
        }
        return uri;
    }

    public static String getVersionUpdateUrl(Context context) {
        String url;
        final String URL1 = "https://updates.example/update/music_update.json";
        final String URL2 = "https://updates.example/update/greenmusic_update.json";
        if (Utils.hasOnlineMusic(context)) {
            url = URL1;
        } else {
            url = URL2;
        }
        // The current time as a query parameter gives each request a distinct URL, so a cached
        // copy of the JSON is not reused.
        url += "?t=" + System.currentTimeMillis();
        return url;
    }

    public static void downloadMusic(Context context, Music music) {
        // Nothing happens without a music object or a download URL in its data field.
        if (music == null || TextUtils.isEmpty(music.data)) {
            return;
        }
        String url = music.data;
        String path = FileUtil.getPath(context, "music");
        FileUtil.createDirectory(path);
        // A null artist or title ends up as the text "null" in the file name. A path separator
        // becomes "_", so that the name stays one file in the Music folder.
        String name = (music.artist + " - " + music.title + ".mp3").replace(File.separatorChar, '_');
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Allows both mobile data and Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // 在通知栏中显示，下载完成后仍保留通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setShowRunningNotification(true);
        request.setTitle(name);
        // The notification description shows the file size formatted in KB or MB.
        request.setDescription(getMediaFormatSize(music.size));
        // 设置下载的路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, name);
        // If the download service is unavailable, the request is dropped without any message.
        if (manager != null) {
            manager.enqueue(request);
        }
    }

    /**
     * Returns a new ArrayList every time, so the caller can change it without touching src; the
     * elements themselves are shared. A null source gives an empty list.
     */
    public static List getCopy(List src) {
        if (src == null) {
            return new ArrayList();
        } else {
            return new ArrayList(src);
        }
    }

    public static String getMediaFormatSize(long size) {
        // An unsigned shift by 10 divides by 1024 and drops the remainder, so anything under 1024
        // bytes is 0 KB.
        long kb = size >>> 10;
        //noinspection SpellCheckingInspection
        NumberFormat decimalFormat = new DecimalFormat("###.00");
        String mediaSize;
        final int unit = 1024;
        // Values under 1024 KB show as whole kilobytes, and larger ones as MB with two decimals:
        // 3,500,000 bytes is 3417 KB, and 3417 / 1024 = 3.3369 prints as 3.34 MB.
        if (kb < unit) {
            mediaSize = kb + " KB";
        } else {
            mediaSize = decimalFormat.format(kb / (double) unit) + " MB";
        }
        return mediaSize;
    }

    public static int getPrimaryColor(Context context, int defaultColor) {
        int primaryColor = defaultColor;
        // Wallpaper colors exist from API 27; older versions and a null result keep defaultColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WallpaperColors wallpaperColors = WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            if (wallpaperColors != null) {
                primaryColor = wallpaperColors.getPrimaryColor().toArgb();
            }
        }
        return primaryColor;
    }

    public static int getSecondaryColor(Context context, int defaultColor) {
        int secondaryColor = defaultColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WallpaperColors wallpaperColors = WallpaperManager.getInstance(context).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            // The secondary color is optional in WallpaperColors, so it is checked for null
            // separately.
            if (wallpaperColors != null && wallpaperColors.getSecondaryColor() != null) {
                secondaryColor = wallpaperColors.getSecondaryColor().toArgb();
            }
        }
        return secondaryColor;
    }

    public static void printDeviceInfo(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        MLog.i("screenWidthDp = " + configuration.screenWidthDp);
        MLog.i("screenHeightDp = " + configuration.screenHeightDp);
        MLog.i("smallestScreenWidth = " + configuration.smallestScreenWidthDp);
        MLog.i("fontScale = " + configuration.fontScale);
        // densityDpi on Configuration exists only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MLog.i("densityDpi = " + configuration.densityDpi);
        }
    }

}
