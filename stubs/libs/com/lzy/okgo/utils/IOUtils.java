// Stand-in for OkGo 3 (com.lzy.net:okgo): file helpers.
package com.lzy.okgo.utils;

import java.io.File;

public class IOUtils {

    public static boolean delFileOrFolder(String path) {
        if (path == null || path.isEmpty()) return false;
        return delFileOrFolder(new File(path));
    }

    public static boolean delFileOrFolder(File file) {
        // False for a missing file or failed delete; OkGo always returns true.
        if (file == null || !file.exists()) return false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delFileOrFolder(child);
        }
        return file.delete();
    }

    public static boolean createFolder(String path) {
        if (path == null || path.isEmpty()) return false;
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }
}
