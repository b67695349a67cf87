/*
 * Sends SDK messages to android.util.Log: info and error use the fixed tag, while debug uses
 * whatever tag its caller passes.
 */
package com.kakao.ad.common;

import android.util.Log;

/**
 * Writes the SDK's messages to android.util.Log.
 */
public final class Logger {

    private static final String TAG = "AdTracker";

    private Logger() {
    }

    public static void logDebug(final String tag, final String msg) {
        Log.d(tag, msg);
    }

    public static void logInfo(final String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(final String msg) {
        Log.e(TAG, msg);
    }
}
