/*
 * Builds a cache directory path under the app's files directory on first request, creates that
 * directory if it is missing, and keeps the path in a static field so later calls reuse it. The
 * setter replaces or clears that shared value.
 */
package com.calsavik.batterydoctor.manager;

import com.calsavik.batterydoctor.app.KingApp;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public final class FilesDirManager {
    @Nullable
    private static String cachePath;
    public static final FilesDirManager INSTANCE = new FilesDirManager();

    private FilesDirManager() {

    }

    @Nullable
    public final String getCachePath() {
        // The path is built only while the field is null, so it is built once per process unless
        // setCachePath(null) clears it.
        if (cachePath == null) {
            StringBuilder stringBuilder = new StringBuilder();
            File files = KingApp.Companion.getInstance().getFilesDir();
            stringBuilder.append(files != null ? files.getAbsolutePath() : null);
            // The result always ends with a slash, for example "<filesDir>/batteryDoctor/", so
            // callers can append a file name directly.
            cachePath = stringBuilder.append("/batteryDoctor/").toString();
            File file = new File(cachePath);
            if (!file.exists()) {
                // mkdirs also creates any missing parent directories.
                file.mkdirs();
            }
        }
        return cachePath;
    }

    public final void setCachePath(@Nullable String cachePath) {
        FilesDirManager.cachePath = cachePath;
    }
}
