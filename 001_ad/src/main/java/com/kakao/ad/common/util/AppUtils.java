package com.kakao.ad.common.util;

import android.content.Context;

import com.kakao.ad.common.report.data.AppInfo;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The app's label; never null.
     */
    public static String getAppName(final Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    /**
     * The app's versionName, or "" when it has none.
     */
    public static String getAppVersion(final Context context) {
        final String version = AppInfo.getVersionName(context);
        return version != null ? version : "";
    }
}
