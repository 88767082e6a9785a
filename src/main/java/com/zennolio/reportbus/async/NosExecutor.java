/*
 * One cached thread pool shared by all callers; it creates threads on demand and reuses idle ones.
 */
package com.zennolio.reportbus.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ReportBus 任务共用的线程池
 */
public final class NosExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getNOSExecutor() {
        return EXECUTOR;
    }
}
