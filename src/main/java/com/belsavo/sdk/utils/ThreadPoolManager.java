/*
 * Lazily created singleton holding one fixed-size thread pool for the whole SDK; addTask queues
 * work when every thread is busy.
 */
package com.belsavo.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    private static ThreadPoolManager tpm;

    /** 线程数为CPU核数的两倍 */
    private ExecutorService service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    private ThreadPoolManager() {
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (tpm == null) {
            tpm = new ThreadPoolManager();
        }
        return tpm;
    }

    public void addTask(Runnable runnable) {
        // The Future from submit is discarded, so an exception thrown by the task stays inside it
        // unreported.
        service.submit(runnable);
    }
}
