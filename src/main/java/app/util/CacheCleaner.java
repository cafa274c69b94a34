package app.util;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders; the folders themselves stay.
 */
public class CacheCleaner {

    /** Empties the internal cache folder. */
    public static void clearCacheDir(Context context) {
        clear(context.getCacheDir());
    }

    /** Empties the cache folder on external storage, if there is one. */
    public static void clearCacheFiles(Context context) {
        clear(context.getExternalCacheDir());
    }

    private static void clear(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    FileUtil.deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
        }
    }
}
