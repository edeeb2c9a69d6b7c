/*
 * Measures and empties the app's cache storage. cacheDirs builds the list of three roots afresh on
 * every call. getCacheSize sums the roots through the recursive sizeOf and formats the total.
 * clearCache walks each root's children through the recursive delete. A root that is null or does
 * not exist counts as empty in both paths.
 */
package psy.brian.com.psychologist.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

import psy.brian.com.psychologist.config.AppConfig;

/**
 * Size and clearing of the app's caches: the internal and external cache dirs (Glide's disk
 * cache lives in the internal one) and the download dir AppConfig.EXTERNAL_CACHE_DIR.
 */
public class CacheUtils {

    private static File[] cacheDirs(Context context) {
        // getExternalCacheDir returns null when shared storage is unavailable; sizeOf and
        // clearCache both accept a null entry here.
        return new File[]{context.getCacheDir(), context.getExternalCacheDir(),
                new File(AppConfig.EXTERNAL_CACHE_DIR)};
    }

    /** Total size as text: "0M" when empty, else e.g. "320.5K" or "1.2M". */
    public static String getCacheSize(Context context) {
        long bytes = 0;
        for (File dir : cacheDirs(context)) {
            bytes += sizeOf(dir);
        }
        // An exact 0 is reported as "0M", not "0.0K".
        if (bytes == 0) return "0M";
        // Below 1 MiB the total is shown in K, e.g. 327,680 bytes gives 320.0K. Locale.US keeps
        // the decimal separator a dot on every device locale.
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1fK", bytes / 1024d);
        // 1,258,291 bytes / 1,048,576 = 1.19…, shown as "1.2M".
        return String.format(Locale.US, "%.1fM", bytes / (1024d * 1024d));
    }

    /** Deletes everything inside the cache dirs (the dirs themselves stay). */
    public static void clearCache(Context context) {
        for (File dir : cacheDirs(context)) {
            // The external root may be null, and listFiles returns null for a missing directory or
            // on an I/O error, so either case skips the root.
            File[] children = dir == null ? null : dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) return 0;
        // A plain file counts its length; anything else is treated as a directory and summed
        // recursively.
        if (file.isFile()) return file.length();
        long size = 0;
        // listFiles returns null when the directory can't be read, and that subtree then counts as
        // 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        // Children go first because File.delete fails on a non-empty directory. For a plain file
        // listFiles is null, so only the file itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
