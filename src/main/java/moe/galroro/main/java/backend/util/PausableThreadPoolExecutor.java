/*
 * A ThreadPoolExecutor subclass whose only member is a constructor passing the five standard pool
 * settings straight to the superclass.
 */
package moe.galroro.main.java.backend.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool that the recognition parsers start with.
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * As in ThreadPoolExecutor, threads beyond corePoolSize start only when workQueue refuses a
     * task.
     */
    public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }
}
