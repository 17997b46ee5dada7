// Stand-in for OkServer 2 (com.lzy.net:okserver): one resumable file download over OkHttp 3.
package com.lzy.okserver.download;

import android.text.TextUtils;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.HttpUtils;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {

    private static final int BUFFER_SIZE = 8192;

    public Progress progress;
    public final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private final ThreadPoolExecutor executor = OkDownload.getInstance().getThreadPool().getExecutor();

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.folder = OkDownload.getInstance().getFolder();
        progress.url = request.getBaseUrl();
        progress.request = request;
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask folder(String folder) {
        if (folder != null && !TextUtils.isEmpty(folder.trim())) progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        if (fileName != null && !TextUtils.isEmpty(fileName.trim())) progress.fileName = fileName;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    public DownloadTask extra2(Serializable extra2) {
        progress.extra2 = extra2;
        return this;
    }

    public DownloadTask extra3(Serializable extra3) {
        progress.extra3 = extra3;
        return this;
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) listeners.put(listener.tag, listener);
        return this;
    }

    public void unRegister(DownloadListener listener) {
        listeners.remove(listener.tag);
    }

    public void unRegister(String tag) {
        listeners.remove(tag);
    }

    public void start() {
        if (OkDownload.getInstance().getTask(progress.tag) == null || DownloadManager.getInstance().get(progress.tag) == null) {
            throw new IllegalStateException("you must call DownloadTask#save() before DownloadTask#start()!");
        }
        if (progress.status == Progress.NONE || progress.status == Progress.PAUSE || progress.status == Progress.ERROR) {
            progress.speed = 0;
            progress.status = Progress.NONE;
            post(Progress.NONE, null, null);
            progress.status = Progress.WAITING;
            post(Progress.WAITING, null, null);
            executor.execute(this);
        } else if (progress.status == Progress.FINISH) {
            File file = progress.filePath == null ? null : new File(progress.filePath);
            if (file != null && file.exists() && (progress.totalSize <= 0 || file.length() == progress.totalSize)) {
                post(Progress.FINISH, file, null);
            } else {
                progress.status = Progress.ERROR;
                post(Progress.ERROR, null, new IOException("the file of the task " + progress.tag + " is gone, call restart()"));
            }
        }
    }

    public void restart() {
        pause();
        IOUtils.delFileOrFolder(progress.filePath);
        progress.status = Progress.NONE;
        progress.currentSize = 0;
        progress.fraction = 0;
        progress.speed = 0;
        DownloadManager.getInstance().replace(progress);
        start();
    }

    public void pause() {
        executor.remove(this);
        if (progress.status == Progress.WAITING) {
            progress.status = Progress.PAUSE;
            post(Progress.PAUSE, null, null);
        } else if (progress.status == Progress.LOADING) {
            // the download loop sees the new status, stops and reports the pause
            progress.speed = 0;
            progress.status = Progress.PAUSE;
        }
    }

    public DownloadTask remove() {
        return remove(false);
    }

    public DownloadTask remove(boolean isDeleteFile) {
        pause();
        if (isDeleteFile) IOUtils.delFileOrFolder(progress.filePath);
        DownloadManager.getInstance().delete(progress.tag);
        DownloadTask task = OkDownload.getInstance().removeTask(progress.tag);
        final Progress removed = progress;
        final ArrayList<DownloadListener> targets = new ArrayList<>(listeners.values());
        listeners.clear();
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : targets) listener.onRemove(removed);
            }
        });
        return task;
    }

    public void updateDatabase(Progress progress) {
        if (DownloadManager.getInstance().get(progress.tag) != null) DownloadManager.getInstance().replace(progress);
    }

    @Override
    public void run() {
        if (progress.status != Progress.WAITING) return;
        progress.status = Progress.LOADING;
        long startPosition = progress.currentSize;
        okhttp3.Response response = null;
        try {
            Request<?, ? extends Request> request = progress.request;
            if (request == null) throw new IOException("the task " + progress.tag + " has no request");
            request.headers("Range", "bytes=" + startPosition + "-");
            response = request.execute();
            int code = response.code();
            progress.responseCode = code;
            if (code == 404 || code >= 500) throw new IOException("network error! http response code is " + code);
            ResponseBody body = response.body();
            if (body == null) throw new IOException("response body is null");
            if (code != 206) startPosition = 0;
            long length = body.contentLength();
            progress.totalSize = length < 0 ? -1 : startPosition + length;
            // Here the name comes only from the URL path; OkServer 2 first takes it from the
            // answer's Content-Disposition header and falls back to the URL.
            if (TextUtils.isEmpty(progress.fileName)) progress.fileName = netFileName(progress.url);
            if (!IOUtils.createFolder(progress.folder)) throw new IOException("the folder " + progress.folder + " cannot be made");
            File file = TextUtils.isEmpty(progress.filePath) ? new File(progress.folder, progress.fileName) : new File(progress.filePath);
            progress.filePath = file.getAbsolutePath();
            if (startPosition == 0 && file.exists()) IOUtils.delFileOrFolder(file);
            progress.currentSize = startPosition;
            DownloadManager.getInstance().replace(progress);
            try (RandomAccessFile out = new RandomAccessFile(file, "rw"); InputStream in = body.byteStream()) {
                out.setLength(startPosition);
                out.seek(startPosition);
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while (progress.status == Progress.LOADING && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    Progress.changeProgress(progress, len, new Runnable() {
                        @Override
                        public void run() {
                            post(Progress.LOADING, null, null);
                        }
                    });
                }
            }
            if (progress.status == Progress.PAUSE) {
                post(Progress.PAUSE, null, null);
            } else if (progress.totalSize < 0 || file.length() == progress.totalSize) {
                progress.totalSize = file.length();
                progress.status = Progress.FINISH;
                post(Progress.FINISH, file, null);
            } else {
                throw new IOException("the download of " + progress.tag + " ended early");
            }
        } catch (Exception e) {
            if (progress.status == Progress.PAUSE) {
                post(Progress.PAUSE, null, null);
            } else {
                progress.status = Progress.ERROR;
                post(Progress.ERROR, null, e);
            }
        } finally {
            if (response != null) response.close();
        }
    }

    private static String netFileName(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        String name = path.substring(path.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(name) ? "download_" + System.currentTimeMillis() : name;
    }

    /** Updates the record and tells the listeners on the main thread. */
    private void post(final int status, final File file, final Throwable exception) {
        progress.speed = status == Progress.LOADING ? progress.speed : 0;
        if (status == Progress.FINISH) progress.fraction = 1.0f;
        if (status == Progress.ERROR) progress.exception = exception;
        updateDatabase(progress);
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : new ArrayList<>(listeners.values())) {
                    if (status == Progress.NONE) {
                        listener.onStart(progress);
                        continue;
                    }
                    listener.onProgress(progress);
                    if (status == Progress.ERROR) listener.onError(progress);
                    if (status == Progress.FINISH) listener.onFinish(file, progress);
                }
            }
        });
    }
}
