package com.kakao.ad.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Emulator images carry generic or emulator fingerprints and models.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    /**
     * The device's Settings.Secure.ANDROID_ID.
     */
    public static String getDeviceKey(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The device's model and OS version, e.g. "Pixel 8 Android 15".
     */
    public static String getDeviceValue(final Context context) {
        return Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
