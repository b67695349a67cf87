/*
 * Reads the app's own package data: permission checks, plus the version name and code, both taken
 * from one PackageManager lookup that yields null when the package is not found.
 */
package com.kakao.ad.common.report.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppInfo {

    private AppInfo() {
    }

    public static boolean hasPermission(Context context, String permission) {
        // Counts as granted if either the calling process or this app holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Null when the app has no versionName or its package is unknown.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : null;
    }

    /**
     * 0 when the package is unknown.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * Flags 0 asks for no extra data. A NameNotFoundException becomes null, which the getters
     * above turn into null and 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
