/*
 * Checks and requests the permissions the app needs to read media, and guides the user to grant
 * the write-settings and draw-overlay special access. Storage requests and checks pick the same
 * permission set by SDK level, so what requestStoragePermission asks for is exactly what
 * hasStoragePermission tests. Every runtime request funnels into
 * ActivityCompat.requestPermissions, whose outcome comes back to the activity under the given
 * request code. The two special accesses instead open system settings screens with fixed request
 * codes to match in onActivityResult. The show methods only present explanatory dialogs, and the
 * class holds no state besides constants.
 */
package com.cytevia.music.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.cytevia.greenmusic.R;
import com.cytevia.music.view.ColorAlertDialog;

public abstract class PermissionHelper {

    /**
     * 请求音乐视频读取等权限
     *
     * @param activity    请求的Activity
     * @param requestCode 请求码
     */
    public static void requestStoragePermission(Activity activity, int requestCode) {
        int sdk = Build.VERSION.SDK_INT;
        // API 33 and up asks for the granular audio and video permissions together in one request.
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}, requestCode);
        } else if (sdk >= Build.VERSION_CODES.R) {
            requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, requestCode);
        } else {
            // Below API 30 the write permission is requested rather than the read one.
            requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
        }
    }

    /**
     * 请求单个权限
     *
     * @param activity   请求的Activity
     * @param permission 权限
     */
    public static void requestPermission(@NonNull Activity activity,
                                         @NonNull String permission, int requestCode) {
        requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * 请求多个权限
     *
     * @param activity    Activity
     * @param permissions 权限
     */
    public static void requestPermissions(@NonNull Activity activity,
                                          @NonNull String[] permissions, int requestCode) {
        // Returns at once; the grant result arrives later in the activity's
        // onRequestPermissionsResult with this requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 是否有存储权限
     *
     * @return true 有存储权限
     */
    public static boolean hasStoragePermission(Context context) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            // Both media permissions must be granted; holding only one reports false.
            return hasPermission(context, Manifest.permission.READ_MEDIA_AUDIO)
                    && hasPermission(context, Manifest.permission.READ_MEDIA_VIDEO);
        } else if (sdk >= Build.VERSION_CODES.R) {
            return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 是否有权限
     *
     * @return true 有权限
     */
    public static boolean hasPermission(Context context, @NonNull String permission) {
        // Below API 23 permissions are granted at install, so this returns true without checking.
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context, permission) ==
                PermissionChecker.PERMISSION_GRANTED;
    }


    public static void showExplanation(final Activity activity, String permission) {
        // The permission string and app name fill the explanation template's two placeholders, in
        // that order.
        final String appName = activity.getString(R.string.app_name);
        // Not cancelable, so the user must pick a button; both finish the activity, and the
        // positive one first opens the app's details page.
        new MaterialAlertDialogBuilder(activity)
                .setTitle_2(R.string.permission_function_error)
                .setMessage_3(String.format(activity.getString(R.string.permission_explanation), permission, appName))
                .setPositiveButton_2(R.string.permission_goto_setting, (dialog, which) -> {
                    gotoAppInfoPage(activity);
                    activity.finish();
                })
                .setNegativeButton_2(R.string.action_cancel, (dialog, which) -> activity.finish())
                .setCancelable_2(false)
                .show();
    }

    public static boolean hasWriteSettingsPermission(Context context) {
        // Before API 23 there is no per-app write-settings grant to check, so this returns true.
        return Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(context);
    }

    public static boolean hasDrawOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static void showWriteSettingsPermissionExplanation(Context context) {
        // Shows only an OK button with no listener; it explains but opens no settings screen.
        new ColorAlertDialog.Builder(context)
                .setMessage_2(R.string.permission_write_settings)
                .setPositiveButton_3(context.getString(R.string.action_ok), null)
                .setCancelable_2(false)
                .show();
    }

    public static void showDrawOverlayPermissionExplanation(Context context) {
        new ColorAlertDialog.Builder(context)
                .setMessage_2(R.string.permission_overlay_settings)
                .setPositiveButton_3(context.getString(R.string.action_ok), null)
                .setCancelable_2(false)
                .show();
    }

    public static void gotoAppInfoPage(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI names this app, so the details screen opens for it.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Request codes to match against in onActivityResult after the settings screens below return.
     */
    public static final int REQUEST_WRITE_SETTINGS_REQUEST_Code = 0x2222;
    public static final int REQUEST_DRAW_OVERLAYS_REQUEST_Code = 0x1111;

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void grandWriteSettingsPermission(final Activity activity) {
        // If the permission is already granted, nothing is launched.
        if (!hasWriteSettingsPermission(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            // Launches only if some activity resolves the intent; otherwise the call does nothing.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, REQUEST_WRITE_SETTINGS_REQUEST_Code);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static void grandDrawOverlayPermission(Activity activity) {
        // Same pattern as the write-settings request: skipped when already granted or when no
        // activity resolves the intent.
        if (!hasDrawOverlayPermission(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, REQUEST_DRAW_OVERLAYS_REQUEST_Code);
            }
        }
    }

}
