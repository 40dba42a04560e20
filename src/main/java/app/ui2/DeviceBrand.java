/*
 * Holds the device's build brand, lowercased once at class load.
 */
package app.ui2;

import android.os.Build;

public abstract class DeviceBrand {
    public static final String brand = Build.BRAND.toLowerCase();
}
