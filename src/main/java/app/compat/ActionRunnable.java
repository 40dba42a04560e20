/*
 * Packs two object slots and an int into one deferred action chosen by kind. Kind 0 reports
 * permission states to an activity, kind 1 routes a result by request code, kind 2 reports an
 * IntentSender failure as a cancelled result, and kind 3 applies a typeface style. Every other
 * kind calls E on a BottomSheetBehavior. Each case casts first and second to fixed types, so the
 * arguments must match the kind or run throws.
 */
package app.compat;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import holder.ResultHolder;

public final class ActionRunnable implements Runnable {

    public final Object first;
    public final Object second;
    public final int argInt;

    public final int kind;

    public ActionRunnable(androidx.activity.g registry, int argInt, Object second, int kind) {
        this.kind = kind;
        this.first = registry;
        this.argInt = argInt;
        this.second = second;
    }

    public ActionRunnable(Object second, Object first, int argInt, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
        this.argInt = argInt;
    }

    /**
     * Kind 4 matches no case, so run always takes the default branch for objects built here.
     */
    public ActionRunnable(BottomSheetBehavior behavior, View view, int argInt) {
        this.kind = 4;
        this.first = behavior;
        this.second = view;
        this.argInt = argInt;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                String[] permissions = (String[]) second;
                // There is one result slot per permission, in the same order, so an empty array
                // still produces an empty result that gets reported.
                final int[] grantResults = new int[permissions.length];
                Activity activity = (Activity) first;

                PackageManager packageManager = activity.getPackageManager();
                String packageName = activity.getPackageName();

                final int permissionCount = permissions.length;
                for (int i = 0; i < permissionCount; i++) {
                    // This reads the current grant state rather than prompting. Each entry is
                    // PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so two permissions where
                    // only the first is held give [0, -1].
                    grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
                }

                ((PermissionCallback) activity).onRequestPermissionsResult(
                        argInt, permissions, grantResults);
                return;
            }
            case 1: {
                Object item = ((ResultHolder) second).result;
                androidx.activity.g registry = (androidx.activity.g) first;

                String activeKey = (String) registry.a.get(argInt);
                // A request code with no key in registry.a delivers nothing.
                if (activeKey != null) {
                    androidx.activity.result.c launcher = (androidx.activity.result.c) registry.e.get(activeKey);
                    if (launcher != null) {
                        androidx.fragment.app.B_2 callback = launcher.a;
                        // The callback runs only when remove on registry.d reports true.
                        if (registry.d.remove(activeKey)) {
                            callback.a(item);
                        }
                    } else {
                        // With no launcher under the key, the item is kept in registry.f under
                        // that key, and the key is dropped from registry.g_2.
                        registry.g_2.remove(activeKey);
                        registry.f.put(activeKey, item);
                    }
                }
                return;
            }
            case 2: {
                IntentSender.SendIntentException exception = (IntentSender.SendIntentException) second;
                androidx.activity.g registry = (androidx.activity.g) first;
                int requestCode = argInt;

                Intent fillInIntent = new Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra(
                                "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                                exception
                        );

                // Result code 0 is Activity.RESULT_CANCELED, so the registry receives a cancelled
                // result that carries the exception as an extra.
                registry.a(requestCode, 0, fillInIntent);
                return;
            }
            case 3: {
                Typeface typeface = (Typeface) first;
                ((TextView) second).setTypeface(typeface, argInt);
                return;
            }
            default: {
                BottomSheetBehavior behavior = (BottomSheetBehavior) first;
                behavior.E((View) second, argInt, false);
                return;
            }
        }
    }
}
