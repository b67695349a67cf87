package com.kakao.ad.common.report.data;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.kakao.ad.common.CommonConfig;
import com.kakao.ad.common.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the app's context and crash data builder, saves the crash report of an uncaught exception
 * in the app's files, and sends reports to the collector at CommonConfig.getBaseUrl().
 */
public final class ReportCore {

    private static final String PENDING_REPORT_FILE = "pending_crash_report.json";

    private static ReportCore instance = null;

    private Context context;

    private CrashDataBuilder crashDataBuilder;

    private ReportCore() {
        // singleton
    }

    public static synchronized ReportCore getInstance() {
        if (instance == null) {
            instance = new ReportCore();
        }
        return instance;
    }

    /**
     * The builder's start time is now, the app's start.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        Time appStart = new Time();
        appStart.setToNow();
        crashDataBuilder = new CrashDataBuilder(this.context, appStart);
    }

    public CrashDataBuilder getCrashDataBuilder() {
        return crashDataBuilder;
    }

    /**
     * An uncaught exception's report is saved as the pending one, then the handler that was there
     * before gets the exception.
     */
    public void start() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    writeFile(pendingReportFile(), crashDataBuilder.createCrashData(throwable).toJson().toString());
                } catch (Throwable th) {
                    Log.e("MobileReportLib", "[uncaughtException] " + th.getLocalizedMessage());
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * Sends the given report; with null, sends the pending one, if any, and drops it.
     */
    public synchronized void sendReport(CrashData crashData) throws IOException, JSONException {
        JSONObject report;
        if (crashData != null) {
            report = crashData.toJson();
        } else {
            File pending = pendingReportFile();
            if (!pending.exists()) {
                return;
            }
            report = new JSONObject(readFile(pending));
            pending.delete();
        }
        EventDispatcher.getInstance(context).send(CommonConfig.getBaseUrl(), report);
    }

    private File pendingReportFile() {
        return new File(context.getFilesDir(), PENDING_REPORT_FILE);
    }

    static String readFile(File file) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    static void writeFile(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
