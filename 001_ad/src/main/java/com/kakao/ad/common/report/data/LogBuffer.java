package com.kakao.ad.common.report.data;

/**
 * Log lines that the app adds for its crash reports.
 */
public final class LogBuffer {

    private static final StringBuilder lines = new StringBuilder();

    private LogBuffer() {
    }

    /**
     * Drops what was added before.
     */
    public static synchronized void start() {
        lines.setLength(0);
    }

    public static synchronized void add(String msg) {
        lines.append(msg).append('\n');
    }

    /**
     * The lines added since start, one per line.
     */
    public static synchronized String getLogData() {
        return lines.toString();
    }
}
