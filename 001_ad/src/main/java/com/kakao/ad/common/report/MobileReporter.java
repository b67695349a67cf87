/*
 * Singleton entry point for crash reporting. initialize checks its arguments and the INTERNET and
 * ACCESS_NETWORK_STATE permissions, gives the service name to ReportCore's crash data builder, and
 * then starts ReportCore and the log buffer. Every other method does nothing until initialize has
 * succeeded. When it runs, it passes its value to ReportCore or LogBuffer and logs any failure
 * instead of throwing it.
 */
package com.kakao.ad.common.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kakao.ad.common.report.data.AppInfo;
import com.kakao.ad.common.report.data.CrashData;
import com.kakao.ad.common.report.data.LogBuffer;
import com.kakao.ad.common.report.data.ReportCore;
import com.kakao.ad.common.report.data.ReportKey;

import java.util.Map;

public final class MobileReporter {

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile MobileReporter instance = null;

    private boolean initialized = false;

    private MobileReporter() {
        // singleton
    }

    public static MobileReporter getInstance() {
        if (instance == null) {
            synchronized (MobileReporter.class) {
                if (instance == null) {
                    instance = new MobileReporter();
                }
            }
        }
        return instance;
    }

    /**
     * CrashDataBuilder puts this string into crash data as the reporting library version.
     */
    public String getVersion() {
        return "2.0.7-v7a";
    }

    /**
     * After a successful call, a repeat call returns at once and its serviceName is ignored. A
     * missing permission makes it return silently with initialized still false. An exception from
     * ReportCore or LogBuffer is logged and also leaves it false, so a later call tries again.
     */
    public void initialize(Context application, String serviceName) throws IllegalArgumentException {
        if (initialized) {
            return;
        }

        if (application == null) {
            throw new IllegalArgumentException("Application is required");
        }

        if (TextUtils.isEmpty(serviceName)) {
            throw new IllegalArgumentException("The service name for reporting is required");
        }

        if (!AppInfo.hasPermission(application, "android.permission.INTERNET")) {
            return;
        }

        if (!AppInfo.hasPermission(application, "android.permission.ACCESS_NETWORK_STATE")) {
            return;
        }

        try {
            ReportCore.getInstance().init(application);
            // The service name is set between init and start, so it is already in place when start
            // runs.
            ReportCore.getInstance().getCrashDataBuilder().setServiceName(serviceName);
            ReportCore.getInstance().start();

            // LogCat data
            LogBuffer.start();

            // Set last, so a failure at any earlier step keeps every public method inactive.
            initialized = true;
        } catch (Throwable th) {
            Log.e("MobileReportLib", "[initializeLibrary] " + th.getLocalizedMessage());
        }
    }

    public void release() {
        // nothing to do
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The stored URL decides the host, the referer and whether the webview error key is used in
     * later crash records.
     */
    public void setWebViewUrl(String webViewUrl) {
        if (!initialized) { return; }

        try {
            ReportCore.getInstance().getCrashDataBuilder().setCurrentUrl(webViewUrl);
        } catch (Throwable th) {
            Log.e("MobileReportLib", "[setCurrentWebViewUrl] " + th.getLocalizedMessage());
        }
    }

    /**
     * The builder keeps this map by reference and writes it as JSON text into each later crash
     * record when it has entries.
     */
    public void setCustomData(Map<String, String> data) {
        if (!initialized) { return; }

        try {
            ReportCore.getInstance().getCrashDataBuilder().setCustomData(data);
        } catch (Throwable th) {
            Log.e("MobileReportLib", "[setCustomData] " + th.getLocalizedMessage());
        }
    }

    public void addLogData(String msg) {
        if (!initialized) { return; }

        try {
            LogBuffer.add(msg);
        } catch (Throwable th) {
            Log.e("MobileReportLib", "[addLogData] " + th.getLocalizedMessage());
        }
    }

    public void sendPendingCrashReport() {
        if (!initialized) { return; }

        try {
            ReportCore.getInstance().sendReport(null);
        } catch (Throwable th) {
            Log.e("MobileReportLib", "[sendPendingCrashReport] " + th.getLocalizedMessage());
        }
    }

    public void reportException(Throwable cause) {
        reportExceptionWithService(cause, null);
    }

    /**
     * Builds a full record through the builder, then puts serviceName under SERVICE when it is
     * non-empty. It then puts AND_CUSTOM_CAUGHT_EXCEPTION under KEY, which createCrashData had
     * already filled from getErrorKey. This marks the record as a caught exception rather than one
     * classified by type.
     */
    public void reportExceptionWithService(Throwable cause, String serviceName) {
        if (!initialized) { return; }
        if (cause == null) { return; }

        try {
            ReportCore reportCore = ReportCore.getInstance();
            CrashData crashData = reportCore.getCrashDataBuilder().createCrashData(cause);

            if (!TextUtils.isEmpty(serviceName)) {
                crashData.put(ReportKey.SERVICE, serviceName);
            }

            crashData.put(ReportKey.KEY, "AND_CUSTOM_CAUGHT_EXCEPTION");
            reportCore.sendReport(crashData);
        } catch (Throwable th) {
            Log.e("MobileReportLib", "[sendCrashReport] " + th.getLocalizedMessage());
        }
    }
}
