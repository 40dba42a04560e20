/*
 * Static helpers shared across the app for unit conversion and screen metrics, API-level switches
 * (receivers, pending-intent flags, file URIs), starting outside activities (browser, app store,
 * mail) with a toast when nothing can handle the intent, network and foreground checks, system
 * download queuing, size formatting and wallpaper colors. The methods keep no state between calls;
 * each reads what it needs from the passed Context or the Build constants.
 * isAndroidWindowsSubsystem feeds getScreenWidth, isAndroid12Above feeds getPendingIntentFlags,
 * and downloadMusic uses getMediaFormatSize for its notification text.
 */
package com.cytevia.greenmusic.util;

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
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

import com.cytevia.greenmusic.model.Music;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class Utils {

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyboard(Activity activity) {
        // A null activity is ignored; when no view has focus nothing is hidden, because the window
        // token is taken from the focused view.
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isAndroidWindowsSubsystem() {
        return Build.BRAND.equalsIgnoreCase("Windows");
    }

    public static boolean isAndroid12Above() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;

    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // On API 33+ a runtime receiver must declare whether it is exported. It is registered as
        // not exported, so only this app's and the system's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 隐私说明页面地址
     */
    public static String getPrivacy(Context context) {
        return "file:///android_asset/music-privacy.html";
    }

    /**
     * From API 34 the result is always FLAG_IMMUTABLE and both arguments are ignored; on 31 to 33
     * mutable alone picks the mutability flag; below 31 the caller's flags pass through unchanged.
     * On 31 and up any other bits in flags are dropped, so bits such as FLAG_UPDATE_CURRENT must
     * be OR-ed onto the result by the caller.
     */
    public static int getPendingIntentFlags(boolean mutable, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return PendingIntent.FLAG_IMMUTABLE;
        }
        if (isAndroid12Above()) {
            return mutable ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /**
     * 转换单位dip转换为px
     */
    public static int dip2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 转换单位dip转换为px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as the int overload, for fractional dp values such as 0.5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2sp(Context pContext, float pPxValue) {
        Resources resources = pContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float fontScale = resources.getConfiguration().fontScale;
        // The input is treated as dp: it is multiplied by the display density, then by the user
        // font scale, and truncated; with density 2 and font scale 1.5 an input of 10 gives 30.
        return (int) ((TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pPxValue, metrics) * fontScale));
    }

    /**
     * 判断当前进程是否运行在前台
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null list from the system gives false.
        if (appProcesses == null) {
            return false;
        }
        // Only the process whose name equals the package name counts, so a separately named
        // process of the app does not, and importance must be exactly FOREGROUND.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager
                    .RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取手机屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;
        // Taking the shorter side gives the portrait width whatever the current orientation.
        int screenWidth = Math.min(deviceWidth, deviceHeight);
        // Windows 子系统上按桌面歌词字号放大宽度
        if (Utils.isAndroidWindowsSubsystem()) {
            int desktopLyricSize = SettingPreferences.getDesktopLyricFontSize(context);
            // Font sizes below 20, 20 to 29, 30 to 39, and 40 or more pick factors 1.5, 2, 3 and
            // 4.
            if (desktopLyricSize < 20) { // small
                // Compound assignment on an int truncates the double product: 1080 * 1.5 gives
                // 1620, and 1081 gives 1621.
                screenWidth *= 1.5;
            } else if (desktopLyricSize < 30) { // default
                screenWidth *= 2;
            } else if (desktopLyricSize < 40) { // big
                screenWidth *= 3;
            } else { // max
                screenWidth *= 4;
            }
        }
        return screenWidth;
    }

    /**
     * 获取屏幕分辨率大小
     *
     * @return 1920 * 1080 = 2073600, 1280 * 720 = 921600, 854 * 480 = 409920
     */
    public static int getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Width times height of the default display in pixels, or 0 when no window manager is
        // available.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels * dm.heightPixels;
        }

        return 0;
    }

    /**
     * 弹出浏览器打开链接
     */
    public static void openWebsite(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        PackageManager pm = context.getPackageManager();
        // Resolving first turns a missing handler into a toast instead of an
        // ActivityNotFoundException; any exception while starting also ends in a toast.
        ResolveInfo info = pm.resolveActivity(intent, 0);
        if (info != null) {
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
     * 检测网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context is reported as connected.
        if (context == null) {
            return true;
        }

        Context appContext = context.getApplicationContext();
        NetworkInfo networkInfo = null;
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            networkInfo = manager.getActiveNetworkInfo();
        }

        // True only when an active network exists and is connected; a missing connectivity manager
        // counts as not connected.
        return !(networkInfo == null || !networkInfo.isConnected());

    }

    /**
     * 判断设备是否为小米
     */
    public static boolean isMIUI() {
        // Exact, case-sensitive match on the manufacturer string; ColorEditText uses it to skip
        // highlight and handle tinting.
        return "Xiaomi".equals(android.os.Build.MANUFACTURER);
    }

    /**
     * True for the build with online music, which is told by its application id.
     */
    public static boolean hasOnlineMusic(Context context) {
        return "com.cytevia.music".equals(context.getPackageName());
    }

    /**
     * 处理转义字符单引号
     */
    public static String handleSingleQuote(String data) {
        // Doubles each single quote, the escape a quote needs inside an SQL string literal: O'Neil
        // becomes O''Neil. data must not be null.
        return data.replace("'", "''");
    }

    public static void openInAppStore(Context context) {
        Intent goToAppStore = new Intent();
        goToAppStore.setAction(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a non-activity context. One store package is tried first,
        // then a second, then none; a toast appears if nothing resolves.
        goToAppStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        goToAppStore.setPackage("com.coolapk.market");
        goToAppStore.setData(Uri.parse("http://www.coolapk.com/apk/" + context.getPackageName()));
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(goToAppStore, 0);
        if (resolveInfo == null) {
            goToAppStore.setPackage("com.android.vending");
            if (goToAppStore.resolveActivity(packageManager) == null) {
                // With the package cleared, any app that views the web page URL can take the
                // intent.
                goToAppStore.setPackage(null);
                goToAppStore.setData(Uri.parse("http://www.coolapk.com/apk/" + context.getPackageName()));
                if (goToAppStore.resolveActivity(packageManager) == null) {
                    Toasts.show(context, "没有找到浏览器，无法打开链接!");
                    return;
                }
            }
        }
        context.startActivity(goToAppStore);
    }

    /**
     * 使用邮箱发送邮件
     */
    public static void emailMe(Context context) {
        Uri uri = Uri.parse("mailto:developer@mail.example");
        // SENDTO with a mailto URI matches only apps that handle mail; resolving first avoids an
        // exception when none is installed.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (resolveInfo != null) {
            context.startActivity(intent);
        } else {
            Toasts.show(context, "请先安装安装邮件应用");
        }
    }

    public static Uri getFileUri(Context context, String filePath) {
        // Below API 24 a plain file URI is returned; from 24 a content URI comes from FileProvider
        // under the authority package name + ".provider", which must match a provider declared in
        // the manifest whose paths cover filePath, or getUriForFile throws
        // IllegalArgumentException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(new File(filePath));
        } else {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(filePath));
        }
    }

    public static String getVersionUpdateUrl() {
        // The current time as a query parameter makes each request URL distinct, so a cache keyed
        // by URL cannot return an earlier response.
        return "https://downloads.example/update/greenmusic_update.json"
                + "?t=" + System.currentTimeMillis();
    }

    public static void downloadMusic(Context context, Music music) {
        // Nothing happens for a null music or an empty data; music.data is the download URL.
        if (music != null && !TextUtils.isEmpty(music.data)) {
            String url = music.data;
            String directory = FileUtil.getPath(context, "music");
            FileUtil.createDirectory(directory);
            // The file name is always artist - title.mp3, whatever the source format, with any
            // path separator made "_" so that it stays one file in the Music folder.
            String name = (music.artist + " - " + music.title + ".mp3").replace(File.separatorChar, '_');
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Downloads run over mobile or Wi-Fi, the notification stays after completion, and its
            // description is the size from music.size in KB or MB.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setShowRunningNotification(true);
            request.setTitle(name);
            request.setDescription(getMediaFormatSize(music.size));
            // Saves into the shared public Music directory under name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, name);
            // When the service is unavailable nothing is queued and no error is reported.
            if (downloadManager != null) {
                downloadManager.enqueue(request);
            }
        }
    }

    /**
     * Returns a new shallow copy: adding or removing on the result leaves src unchanged, while
     * elements are shared. null gives an empty list.
     */
    public static List getCopy(List src) {
        if (src == null) {
            return new ArrayList();
        }
        return new ArrayList(src);
    }

    public static String getMediaFormatSize(long pSize) {
        // The unsigned shift by 10 divides by 1024 and drops the remainder: 1,572,864 bytes gives
        // 1536 KB, which reaches 1024, so 1536 / 1024.0 = 1.5 is formatted as "1.50 MB". 524,288
        // bytes gives "512 KB".
        long kb = pSize >>> 10;
        String result;
        NumberFormat format = new DecimalFormat("###.00");
        if (kb < 1024) {
            result = kb + " KB";
        } else {
            result = format.format(kb / 1024.0) + " MB";
        }
        return result;
    }

    public static int getPrimaryColor(Context context, int defaultColor) {
        int primaryColor = defaultColor;
        // Wallpaper colors exist from API 27; below that, or when the system returns none,
        // defaultColor is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WallpaperColors wallpaperColors = WallpaperManager.getInstance(context)
                    .getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            if (wallpaperColors != null) {
                primaryColor = wallpaperColors.getPrimaryColor().toArgb();
            }
        }
        return primaryColor;
    }

    public static int getSecondaryColor(Context context, int defaultColor) {
        int secondaryColor = defaultColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WallpaperColors wallpaperColors = WallpaperManager.getInstance(context)
                    .getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            // Unlike the primary color, the secondary color may be null and is checked.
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
        // densityDpi is read only from API 17, where the field was added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MLog.i("densityDpi = " + configuration.densityDpi);
        }
    }
}
