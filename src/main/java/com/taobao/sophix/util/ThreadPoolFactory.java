/*
 * Provides two shared scheduled executors, each created lazily once under the class lock: a
 * single-threaded one for delayed load work and a four-thread one for reports. Idle threads of
 * both pools expire after ten seconds. Errors during submission are logged and not passed back to
 * the caller.
 */
package com.taobao.sophix.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolFactory {
    private static volatile ScheduledThreadPoolExecutor sophixLoadExecutor = null;
    private static volatile ScheduledThreadPoolExecutor sophixReportExecutor = null;

    /**
     * This counter is shared by both factories, so thread numbering continues across the two
     * pools.
     */
    private static final AtomicInteger threadCounter = new AtomicInteger();

    /**
     * 报告情况
     */
    public static void executeReport(Runnable runnable) {
        try {
            // The task runs at once on a report thread; a rejected or failed submission is only
            // logged.
            getReportExecutor().execute(runnable);
        } catch (Throwable thr) {
            Logger.e("ThreadPoolFactory", "executeSingle", thr);
        }
    }

    /**
     * Runs the task on the load executor after the given delay in milliseconds.
     */
    public static void scheduleDelayed(Runnable runnable, long delay) {
        try {
            getLoadExecutor().schedule(runnable, delay, TimeUnit.MILLISECONDS);
        } catch (Throwable thr) {
            Logger.e("ThreadPoolFactory", "executeSingle", thr);
        }
    }

    private static ScheduledThreadPoolExecutor getLoadExecutor() {
        // This is double-checked locking: the volatile field is read without the lock first, and
        // the second check under the lock keeps a second executor from being created.
        if (sophixLoadExecutor == null) {
            synchronized (ThreadPoolFactory.class) {
                if (sophixLoadExecutor == null) {
                    // With one core thread, delayed load tasks run one at a time in order of their
                    // due time.
                    sophixLoadExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("Sophix-Load"));
                    sophixLoadExecutor.setKeepAliveTime(10L, TimeUnit.SECONDS);
                    // Letting the core thread time out means it exits after 10 s idle, and a later
                    // task starts a new one.
                    sophixLoadExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }

        return sophixLoadExecutor;
    }

    private static ScheduledThreadPoolExecutor getReportExecutor() {
        if (sophixReportExecutor == null) {
            synchronized (ThreadPoolFactory.class) {
                if (sophixReportExecutor == null) {
                    // Up to four report tasks run at once; a ScheduledThreadPoolExecutor does not
                    // grow past its core size.
                    sophixReportExecutor = new ScheduledThreadPoolExecutor(4, new NamedThreadFactory("Sophix-Report"));
                    sophixReportExecutor.setKeepAliveTime(10L, TimeUnit.SECONDS);
                    sophixReportExecutor.allowCoreThreadTimeOut(true);
                }
            }
        }

        return sophixReportExecutor;
    }

    /**
     * Names threads with the given prefix and a shared running number.
     */
    static class NamedThreadFactory implements ThreadFactory {
        private String namePrefix;

        public NamedThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // For example, the first thread created by either pool might be "Sophix-Load0", and
            // the next one from either pool gets 1, such as "Sophix-Report1".
            final int threadNumber = threadCounter.getAndIncrement();
            String name = this.namePrefix + threadNumber;
            Thread thread = new Thread(r, name);
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    }
}
