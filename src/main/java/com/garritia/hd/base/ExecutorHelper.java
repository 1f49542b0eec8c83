/*
 * Runs submitted tasks on a shared pool of three threads; further tasks wait in its queue until a
 * thread is free.
 */
package com.garritia.hd.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHelper {
    private static ExecutorService threadPool = Executors.newFixedThreadPool(3);

    public static void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }
}
