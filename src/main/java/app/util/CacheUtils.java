package app.util;

import java.util.Locale;

/**
 * Sizes for display, and the sizes and clearing of the cache folders (settings screen).
 */
public class CacheUtils {

    /**
     * Bytes as B, KB, MB or GB with two decimals, e.g. 1536 gives "1.50KB".
     */
    public static String formatSize(double size) {
        if (size < 1024) return (long) size + "B";
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /** Total size in bytes of the files under folder. */
    public static long getFolderSize(java.io.File folder) {
        long size = 0;
        java.io.File[] files = folder.listFiles();
        if (files == null) {
            return folder.length();
        }
        for (java.io.File file : files) {
            size += file.isDirectory() ? getFolderSize(file) : file.length();
        }
        return size;
    }

    /** Deletes everything under path, and path itself when deleteThisPath is true. */
    public static void deleteFiles(String path, boolean deleteThisPath) {
        java.io.File file = new java.io.File(path);
        java.io.File[] files = file.listFiles();
        if (files != null) {
            for (java.io.File child : files) {
                deleteFiles(child.getPath(), true);
            }
        }
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }
}
