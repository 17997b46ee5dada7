// Stand-in for OkServer 2 (com.lzy.net:okserver): the threads that run download tasks.
package com.lzy.okserver.download;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadThreadPool {

    private static final int MAX_POOL_SIZE = 5;

    /**
     * Queued tasks start in submission order; OkServer's pool queues them by task priority.
     */
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(3, 3, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    /** Number of downloads that run at once (1..5). */
    public void setCorePoolSize(int corePoolSize) {
        int size = Math.max(1, Math.min(MAX_POOL_SIZE, corePoolSize));
        if (size > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(size);
            executor.setCorePoolSize(size);
        } else {
            executor.setCorePoolSize(size);
            executor.setMaximumPoolSize(size);
        }
    }
}
