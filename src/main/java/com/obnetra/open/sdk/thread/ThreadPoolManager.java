/*
 * Runs background tasks on one process-wide executor, created lazily on first use. The singleton
 * uses double-checked locking on a volatile field, and execute is synchronized so the executor is
 * built once. Threads come from an inner factory that makes them non-daemon and lowest priority.
 */
package com.obnetra.open.sdk.thread;

import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
    private ExecutorService executor;
    private static volatile ThreadPoolManager instance;

    private HandlerThread handlerThread1 = null;
    private HandlerThread handlerThread2 = null;
    private HandlerThread handlerThread3 = null;

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * Tries a fixed pool of three threads first and falls back to an unbounded cached pool only if
     * creating it throws. Submit failures such as rejection are printed and swallowed. Because
     * submit wraps the task in a Future that is ignored, exceptions thrown by the task are not
     * reported either.
     */
    public synchronized void execute(Runnable runnable) {
        if (this.executor == null) {
            try {
                this.executor = Executors.newFixedThreadPool(3,new PriorityThreadFactory());
            } catch (Throwable e) {
                this.executor = Executors.newCachedThreadPool(new PriorityThreadFactory());
            }
        }

        try {
            this.executor.submit(runnable);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private class PriorityThreadFactory implements ThreadFactory {
        private final AtomicInteger poolNumber = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;


        public PriorityThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            this.group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // poolNumber belongs to each factory, so the suffix is always 1. Thread numbers follow
            // it with no separator, so the first thread is named TEMP_THREADS- pool-11.
            this.namePrefix = "TEMP_THREADS" + "- pool-" +
                    this.poolNumber.getAndIncrement();
        }


        public Thread newThread(Runnable r) {
            Thread t = new Thread(this.group, r, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.MIN_PRIORITY)
                t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    }
}
