/*
 * Reports whether a package is enabled, treating a package the PackageManager cannot find as
 * disabled.
 */
package ua.telratro.calls.helpers;

import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isAppEnabled(String packageName, PackageManager packageManager) {
        boolean isEnabled;
        try {
            isEnabled = packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            isEnabled = false;
        }
        return isEnabled;
    }
}
