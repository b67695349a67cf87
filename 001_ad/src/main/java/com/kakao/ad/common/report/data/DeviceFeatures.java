package com.kakao.ad.common.report.data;

import android.content.Context;
import android.content.pm.FeatureInfo;

public final class DeviceFeatures {

    private DeviceFeatures() {
    }

    /**
     * The names of the device's system features, one per line.
     */
    public static String get(Context context) {
        StringBuilder names = new StringBuilder();
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        // Null where the package manager has no list of features.
        if (features != null) {
            for (FeatureInfo feature : features) {
                if (feature.name != null) {
                    names.append(feature.name).append('\n');
                }
            }
        }
        return names.toString();
    }
}
