/*
 * Checks, through AppInfo.hasPermission, that the app holds both INTERNET and
 * ACCESS_NETWORK_STATE.
 */
package com.kakao.ad.common.util;

import android.Manifest;
import android.content.Context;

import com.kakao.ad.common.report.data.AppInfo;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * The two permissions that ErrorCode.PERMISSION_DENIED names.
     */
    public static boolean hasRequiredPermissions(final Context context) {
        // Both must be granted; the second check is skipped when the first fails.
        return AppInfo.hasPermission(context, Manifest.permission.INTERNET)
                && AppInfo.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }
}
