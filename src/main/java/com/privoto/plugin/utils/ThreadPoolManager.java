package com.privoto.plugin.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {

    private static ThreadPoolManager tpm;

    /** 线程数为CPU核数的两倍 */
    private ExecutorService service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        if (tpm == null) {
            tpm = new ThreadPoolManager();
        }
        return tpm;
    }

    public void addTask(Runnable runnable) {
        service.submit(runnable);
    }
}
