// Stand-in for OkGo 3 (com.lzy.net:okgo): state of a download task.
package com.lzy.okgo.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import java.io.Serializable;

public class Progress implements Serializable {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public float fraction;
    public long totalSize = -1;
    public long currentSize;
    public transient long speed;
    public int status = NONE;
    public long date = System.currentTimeMillis();
    public Request<?, ? extends Request> request;
    public Serializable extra1;
    public Serializable extra2;
    public Serializable extra3;
    public Throwable exception;
    /** HTTP status of the last download answer (e.g. 404). */
    public int responseCode;

    private transient long tempSize;
    private transient long lastRefreshTime;

    /** Adds writeSize bytes; calls action at most every OkGo.REFRESH_TIME ms, and at the end. */
    public static Progress changeProgress(Progress progress, long writeSize, Runnable action) {
        progress.currentSize += writeSize;
        progress.tempSize += writeSize;
        long now = System.currentTimeMillis();
        boolean done = progress.totalSize > 0 && progress.currentSize >= progress.totalSize;
        if (now - progress.lastRefreshTime >= OkGo.REFRESH_TIME || done) {
            long diff = now - progress.lastRefreshTime;
            if (diff == 0) diff = 1;
            // Speed here is the rate since the last refresh alone; OkGo averages it over recent
            // samples.
            progress.speed = progress.tempSize * 1000 / diff;
            progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1.0f / progress.totalSize : 0;
            progress.lastRefreshTime = now;
            progress.tempSize = 0;
            // Unlike OkGo, which skips a null action, this stub calls it unchecked.
            action.run();
        }
        return progress;
    }
}
