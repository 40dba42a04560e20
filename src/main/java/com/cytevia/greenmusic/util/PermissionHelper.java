/*
 * Wraps runtime permission checks and requests and maps storage access to the permissions each API
 * level uses. It also opens the dialogs and system screens for permissions that no runtime prompt
 * can grant. hasStoragePermission and requestStoragePermission use the same three version tiers,
 * so each request covers what the matching check tests. Results return through the activity's
 * callbacks, either under the caller's request code or under fixed codes for the settings screens.
 */
package com.cytevia.greenmusic.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.cytevia.greenmusic.R;
import com.cytevia.greenmusic.view.ColorAlertDialog;

public abstract class PermissionHelper {

    // ────────────────────────────────────────────────────────────────────────────────────
    //  权限请求
    // ────────────────────────────────────────────────────────────────────────────────────

    public static void requestStoragePermission(Activity activity, int requestCode) {
        // From Tiramisu, audio and video media permissions are asked for together in a single
        // prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] perms = {Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
            requestPermissions(activity, perms, requestCode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, requestCode);
        } else {
            // Before R the write permission is requested, which also grants reading.
            requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
        }
    }

    public static void requestPermission(Activity activity, String perm, int requestCode) {
        requestPermissions(activity, new String[] {perm}, requestCode);
    }

    public static void requestPermissions(Activity activity, String[] perms, int requestCode) {
        // Each request ends here, and the result reaches the activity's onRequestPermissionsResult
        // under requestCode.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    // ────────────────────────────────────────────────────────────────────────────────────
    //  权限检查
    // ────────────────────────────────────────────────────────────────────────────────────

    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Both media permissions must be granted; having only one counts as no storage
            // permission.
            return hasPermission(context, Manifest.permission.READ_MEDIA_AUDIO) && hasPermission(context, Manifest.permission.READ_MEDIA_VIDEO);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static boolean hasPermission(Context context, String perm) {
        // Below API 23 permissions are granted at install, so the check returns true without
        // asking.
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showExplanation(final Activity activity, String perm) {
        String app_name = activity.getString(R.string.app_name);
        // The dialog cannot be cancelled, so the user must choose. Either button finishes the
        // activity, and the positive one first opens the app's settings page.
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.permission_explain_title)
                .setMessage(String.format(activity.getString(R.string.permission_explain), perm, app_name))
                .setPositiveButton(R.string.permission_explain_to_settings, (dialog, which) -> {
                    gotoAppInfoPage(activity);
                    activity.finish();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> activity.finish())
                .setCancelable(false)
                .show();
    }

    public static boolean hasWriteSettingsPermission(Context context) {
        // Settings.System.canWrite exists only from API 23, and below that the permission is
        // treated as held.
        return Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(context);
    }

    public static boolean hasDrawOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static void showWriteSettingsPermissionExplanation(Context context) {
        new ColorAlertDialog.Builder(context)
                .setMessage(R.string.permission_grant_write_settings_permission)
                .setPositiveButton(context.getString(R.string.I_know), null)
                .setCancelable(false)
                .show();
    }

    public static void showDrawOverlayPermissionExplanation(Context context) {
        new ColorAlertDialog.Builder(context)
                .setMessage(R.string.permission_grant_draw_overlay_permissions)
                .setPositiveButton(context.getString(R.string.I_know), null)
                .setCancelable(false)
                .show();
    }

    /*
     * 跳转到应用设置界面，手动开启所需权限
     */
    public static void gotoAppInfoPage(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI built from this app's package name selects which app's details page
        // opens.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void grandWriteSettingsPermission(Activity activity) {
        // Does nothing if the permission is already held; otherwise it opens the system screen
        // with this app's write-settings toggle.
        if (!hasWriteSettingsPermission(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            // When no activity handles the intent the call is skipped, so it does nothing instead
            // of throwing ActivityNotFoundException.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                // The result comes back in the activity's onActivityResult with request code 8738,
                // which the activity must check for.
                activity.startActivityForResult(intent, 8738);
            }
        }
    }

    public static void grandDrawOverlayPermission(Activity activity) {
        if (!hasDrawOverlayPermission(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                // Same pattern as the write-settings request, using request code 4369 for the
                // overlay screen.
                activity.startActivityForResult(intent, 4369);
            }
        }
    }

}
