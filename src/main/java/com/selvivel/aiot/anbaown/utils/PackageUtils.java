/*
 * Reads the installed app's versionName from the PackageManager. A NameNotFoundException is logged
 * and turned into an empty string.
 */
package com.selvivel.aiot.anbaown.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FeiyuLog.e("getVersionName: " + e.getMessage());
            return "";
        }
    }
}
