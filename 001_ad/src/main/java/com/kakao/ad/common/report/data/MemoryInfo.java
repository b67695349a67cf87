/*
 * Gives free RAM from ActivityManager, which needs a Context, and total RAM parsed from
 * /proc/meminfo.
 */
package com.kakao.ad.common.report.data;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device's RAM, in MB.
 */
public final class MemoryInfo {

    /**
     * 1024 * 1024 = 1048576 bytes, held as a double so byte counts divide into fractional MB.
     */
    private static final double MB = 1024 * 1024;

    private MemoryInfo() {
    }

    public static double getFreeRamPercent(Context context) {
        ActivityManager.MemoryInfo info = read(context);
        // E.g. 1 GB available of 4 GB total gives 25.0.
        return info.availMem * 100.0 / info.totalMem;
    }

    public static double getFreeRamSize(Context context) {
        return read(context).availMem / MB;
    }

    /**
     * MemTotal of /proc/meminfo, which needs no context.
     */
    public static double getTotalRamSize() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // All non-digits are stripped, so 3809036 kB becomes 3809036 / 1024.0, about
                // 3719.76 MB.
                if (line.startsWith("MemTotal:")) {
                    // e.g. "MemTotal:        3809036 kB"
                    return Long.parseLong(line.replaceAll("\\D", "")) / 1024.0;
                }
            }
            // A file with no MemTotal line gives 0.
            return 0;
        } finally {
            reader.close();
        }
    }

    /**
     * Each call fills a new MemoryInfo, so every getter reads current figures.
     */
    private static ActivityManager.MemoryInfo read(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }
}
