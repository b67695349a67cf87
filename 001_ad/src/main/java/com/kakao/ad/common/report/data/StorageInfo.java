/*
 * Measures the data partition from Environment.getDataDirectory, in percent or GB.
 */
package com.kakao.ad.common.report.data;

import android.os.Environment;

import java.io.File;

/**
 * Space on the data partition, in GB.
 */
public final class StorageInfo {

    /**
     * 1073741824 still fits in an int before it widens to double.
     */
    private static final double GB = 1024 * 1024 * 1024;

    private StorageInfo() {
    }

    public static double getFreeSpacePercent() {
        File data = Environment.getDataDirectory();
        // E.g. 8 GB free of 32 GB gives 25.0.
        return data.getFreeSpace() * 100.0 / data.getTotalSpace();
    }

    public static double getFreeSpaceSize() {
        return Environment.getDataDirectory().getFreeSpace() / GB;
    }

    public static double getTotalSpaceSize() {
        return Environment.getDataDirectory().getTotalSpace() / GB;
    }
}
