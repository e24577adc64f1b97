/*
 * Reads this app's version name from the package manager, returning an empty string when the
 * package lookup fails.
 */
package com.syvimex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtil {
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
