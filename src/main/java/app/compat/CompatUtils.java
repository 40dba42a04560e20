/*
 * Static helpers that call a platform API directly on newer SDK levels and fall back to reflection
 * or manifest metadata on older ones. They cover turning Bundle lists into sparse arrays, merging
 * lists, reading and writing binders in a Bundle, reaching notification extras, and resolving an
 * activity's parent. The binder helpers share cached Method objects and done flags held in static
 * fields of android.support.v4.media.a_2. The notification helper keeps its cached Field and
 * failure latch in this class under extrasLock. Both parent-intent methods resolve names through
 * getParentActivityName.
 */
package app.compat;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import appbase.ActivityHost;
import collection.PresizedArrayList;
import compat.BundleBinderHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class CompatUtils {
    /**
     * This is the cached reflective handle to Notification.extras, filled on first successful use
     * and then reused by every later call.
     */
    public static Field extrasField;
    /**
     * Once set, this latch makes getNotificationExtras return null at once instead of retrying
     * reflection.
     */
    public static boolean extrasUnavailable;
    /**
     * Guards extrasField and extrasUnavailable so concurrent callers don't race on the lookup.
     */
    public static final Object extrasLock = new Object();

    /**
     * Keys are the original list positions, and null entries are skipped. For example, [b0, null,
     * b2] gives {0: b0, 2: b2}. When no non-null bundle exists, including an empty list, the
     * result is null, not an empty array.
     */
    public static SparseArray toSparseBundleArray(ArrayList arrayList) {
        int size = arrayList.size();
        SparseArray sparseArray = null;
        for (int i = 0; i < size; i++) {
            Bundle bundle = (Bundle) arrayList.get(i);
            if (bundle != null) {
                if (sparseArray == null) {
                    sparseArray = new SparseArray<>();
                }
                sparseArray.put(i, bundle);
            }
        }
        return sparseArray;
    }

    public static List mergeParcelableLists(ArrayList arrayList, ArrayList arrayList2) {
        // If either list is null, the other argument is returned as it stands, so two nulls give
        // null.
        if (arrayList == null) {
            return arrayList2;
        }
        if (arrayList2 == null) {
            return arrayList;
        }
        int size = arrayList.size();
        // Sized to hold both lists, so lists of 2 and 3 items presize to 5. The first list's items
        // come before the second's.
        PresizedArrayList presizedArrayList = new PresizedArrayList(arrayList2.size() + size);
        presizedArrayList.addAll(arrayList);
        presizedArrayList.addAll(arrayList2);
        return new ArrayList<>(presizedArrayList);
    }

    public static IBinder getBinder(Bundle bundle, String str) {
        IBinder iBinder = null;
        // From SDK 18 on, the lookup is delegated. Below that, reflection is used and null is
        // returned whenever it fails.
        if (Build.VERSION.SDK_INT >= 18) {
            return BundleBinderHelper.getBinder(bundle, str);
        }
        // Older platforms only expose the getter through reflection; the lookup is done once.
        if (!android.support.v4.media.a_2.b) {
            try {
                Method declaredMethod = Bundle.class.getMethod("getIBinder", String.class);
                android.support.v4.media.a_2.a = declaredMethod;
                declaredMethod.setAccessible(true);
            } catch (NoSuchMethodException e2) {
                Log.i("BundleCompat", "Failed to retrieve getIBinder method", e2);
            }
            // The flag is set even when the lookup failed, so a missing method is never searched
            // for again.
            android.support.v4.media.a_2.b = true;
        }
        Method method2 = android.support.v4.media.a_2.a;
        if (method2 != null) {
            try {
                iBinder = (IBinder) method2.invoke(bundle, str);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e3) {
                Log.i("BundleCompat", "Failed to invoke getIBinder via reflection", e3);
                // Clearing the cached method after one failed call makes every later call return
                // null without invoking.
                android.support.v4.media.a_2.a = null;
            }
        }
        return iBinder;
    }

    public static Bundle getNotificationExtras(Notification notification) {
        Bundle bundle;
        // SDK 19 and up read the public field. Below 16, extras are not reached at all and the
        // result is null.
        if (Build.VERSION.SDK_INT >= 19) {
            return notification.extras;
        }
        if (Build.VERSION.SDK_INT < 16) {
            return null;
        }
        synchronized (extrasLock) {
            if (extrasUnavailable) {
                bundle = null;
            } else {
                try {
                    if (extrasField == null) {
                        Field declaredField = Notification.class.getDeclaredField("extras");
                        // The field must hold a Bundle, otherwise the latch is set and all later
                        // calls return null.
                        if (!Bundle.class.isAssignableFrom(declaredField.getType())) {
                            Log.e("NotificationCompat", "Notification.extras field is not of type Bundle");
                            extrasUnavailable = true;
                            return null;
                        }
                        declaredField.setAccessible(true);
                        extrasField = declaredField;
                    }
                    Bundle bundle2 = (Bundle) extrasField.get(notification);
                    // An absent extras Bundle is replaced by a fresh one stored on the
                    // notification, so callers can write into the returned Bundle and the values
                    // stay on it.
                    if (bundle2 == null) {
                        bundle2 = new Bundle();
                        extrasField.set(notification, bundle2);
                    }
                    return bundle2;
                } catch (IllegalAccessException e4) {
                    Log.e("NotificationCompat", "Unable to access notification extras", e4);
                } catch (NoSuchFieldException e5) {
                    Log.e("NotificationCompat", "Unable to access notification extras", e5);
                }
                // Reached only after a reflection exception. The latch stops any retry.
                extrasUnavailable = true;
                return null;
            }
        }
        return bundle;
    }

    public static Intent getParentActivityIntent(ActivityHost activityHost) {
        Intent a2;
        // The SDK 16 helper is tried first, and the manifest lookup runs only when it yields null.
        if (Build.VERSION.SDK_INT >= 16 && (a2 = ParentIntentHelper.getParentActivityIntent(activityHost)) != null) {
            return a2;
        }
        String parentActivityName;
        try {
            parentActivityName = getParentActivityName(activityHost, activityHost.getComponentName());
        } catch (PackageManager.NameNotFoundException e2) {
            // A host missing from the package manager is treated as a caller error and rethrown
            // unchecked.
            throw new IllegalArgumentException(e2);
        }
        if (parentActivityName == null) {
            return null;
        }
        // The parent is resolved in the host's own package.
        ComponentName componentName = new ComponentName(activityHost, parentActivityName);
        try {
            if (getParentActivityName(activityHost, componentName) == null) {
                // A parent that has no parent of its own gets a main-activity intent. Otherwise a
                // plain intent naming the component is returned.
                return Intent.makeMainActivity(componentName);
            }
            return new Intent().setComponent(componentName);
        } catch (PackageManager.NameNotFoundException e) {
            StringBuilder sb = new StringBuilder("getParentActivityIntent: bad parentActivityName '");
            sb.append(parentActivityName);
            sb.append("' in manifest");
            Log.e("NavUtils", sb.toString());
            return null;
        }
    }

    public static Intent getParentActivityIntentFor(ActivityHost activityHost, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        String parentActivityName = getParentActivityName(activityHost, componentName);
        if (parentActivityName == null) {
            return null;
        }
        // Unlike getParentActivityIntent, this uses the given component's package, and lookup
        // failures propagate to the caller.
        ComponentName componentName2 = new ComponentName(componentName.getPackageName(), parentActivityName);
        if (getParentActivityName(activityHost, componentName2) == null) {
            return Intent.makeMainActivity(componentName2);
        }
        return new Intent().setComponent(componentName2);
    }

    public static String getParentActivityName(Activity activity, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        String str;
        PackageManager packageManager = activity.getPackageManager();
        // The query flags depend on the SDK level: one set for 29 and up, another for 24 to 28,
        // and a third below 24.
        ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, Build.VERSION.SDK_INT >= 29 ? 269222528 : Build.VERSION.SDK_INT >= 24 ? 787072 : 640);
        // The manifest attribute wins on SDK 16 and up. The metadata entry is read only when it is
        // absent or on older platforms.
        if (Build.VERSION.SDK_INT >= 16 && (str = activityInfo.parentActivityName) != null) {
            return str;
        }
        Bundle bundle = activityInfo.metaData;
        if (bundle == null) {
            return null;
        }
        String string = bundle.getString("android.support.PARENT_ACTIVITY");
        if (string == null) {
            return null;
        }
        // A relative name is prefixed with the calling activity's package, not the component's.
        // For example, package a.b with .Home gives a.b.Home.
        if (string.charAt(0) == '.') {
            StringBuilder sb = new StringBuilder();
            sb.append(activity.getPackageName());
            sb.append(string);
            return sb.toString();
        }
        return string;
    }

    public static void putBinder(Bundle bundle, String str, IBinder iBinder) {
        // Below SDK 18, a missing or failing reflective setter means the binder is silently not
        // stored, and only a log line records it.
        if (Build.VERSION.SDK_INT >= 18) {
            BundleBinderHelper.putBinder(bundle, str, iBinder);
        } else {
            // Older platforms only expose the setter through reflection; the lookup is done once.
            if (!android.support.v4.media.a_2.d) {
                try {
                    Method declaredMethod = Bundle.class.getMethod("putIBinder", String.class, IBinder.class);
                    android.support.v4.media.a_2.c_2 = declaredMethod;
                    declaredMethod.setAccessible(true);
                } catch (NoSuchMethodException e2) {
                    Log.i("BundleCompat", "Failed to retrieve putIBinder method", e2);
                }
                android.support.v4.media.a_2.d = true;
            }
            Method method2 = android.support.v4.media.a_2.c_2;
            if (method2 != null) {
                try {
                    method2.invoke(bundle, str, iBinder);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e3) {
                    Log.i("BundleCompat", "Failed to invoke putIBinder via reflection", e3);
                    android.support.v4.media.a_2.c_2 = null;
                }
            }
        }
    }
}
