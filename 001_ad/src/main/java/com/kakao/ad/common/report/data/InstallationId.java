/*
 * Creates a random UUID in the app's files directory on the first call and reads it back on every
 * call, so the id survives restarts.
 */
package com.kakao.ad.common.report.data;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * A random id made on first use and kept in the app's files.
 */
public final class InstallationId {

    private static final String FILE_NAME = "INSTALLATION";

    private InstallationId() {
    }

    /**
     * Synchronized so two threads cannot both find no file and write different ids.
     */
    public static synchronized String get(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            if (!file.exists()) {
                ReportCore.writeFile(file, UUID.randomUUID().toString());
            }
            return ReportCore.readFile(file);
        } catch (IOException e) {
            // File errors surface as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
