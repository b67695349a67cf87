package com.kakao.ad.common;

import com.kakao.ad.tracker.TrackerBuildConfig;

/**
 * Where events and crash reports are sent, and whether this is a debug build.
 */
public final class CommonConfig {

    /**
     * Java system property that overrides TrackerBuildConfig.BASE_URL, e.g. to point the SDK at a
     * collector on this machine.
     */
    public static final String BASE_URL_PROPERTY = "com.kakao.ad.baseUrl";

    private CommonConfig() {
    }

    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, TrackerBuildConfig.BASE_URL);
    }

    public static boolean isDebugMode() {
        return TrackerBuildConfig.DEBUG;
    }
}
