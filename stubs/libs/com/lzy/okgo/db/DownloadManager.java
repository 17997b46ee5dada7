// Stand-in for OkGo 3 (com.lzy.net:okgo): the store of download Progress records (kept in memory for the process).
package com.lzy.okgo.db;

import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * OkGo 3 keeps these records in its SQLite database, so they outlast the process.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    private final Map<String, Progress> progressMap = new LinkedHashMap<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized Progress get(String tag) {
        return progressMap.get(tag);
    }

    public synchronized List<Progress> getAll() {
        return new ArrayList<>(progressMap.values());
    }

    public synchronized void replace(Progress progress) {
        progressMap.put(progress.tag, progress);
    }

    public synchronized void delete(String tag) {
        progressMap.remove(tag);
    }
}
