/*
 * Runs submitted tasks on one shared background thread, one at a time in the order they were
 * submitted, so tasks never overlap each other.
 */
package com.cytevia.greenmusic.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description:     线程管理类
 */
public class ThreadManager {

    public static final ThreadManager INSTANCE = new ThreadManager();

    public final ExecutorService executorService;

    public ThreadManager() {
        this.executorService = Executors.newSingleThreadExecutor();
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
