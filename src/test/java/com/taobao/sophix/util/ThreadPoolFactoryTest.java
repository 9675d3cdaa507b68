/*
 * Submits a recording Runnable to each ThreadPoolFactory entry point and, after a CountDownLatch
 * releases, checks the name of the thread that ran it and, for the delayed call, when it ran.
 */
package com.taobao.sophix.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolFactoryTest {
    private String threadName;
    private long ranAt;

    /**
     * The fields are written on the pool thread and read after await returns true; countDown
     * happens-before that return, so the test thread sees both writes.
     */
    private Runnable recorder(final CountDownLatch done) {
        return new Runnable() {
            @Override
            public void run() {
                threadName = Thread.currentThread().getName();
                ranAt = System.nanoTime();
                done.countDown();
            }
        };
    }

    @Test
    public void executeReportRunsOnAReportThread() throws Exception {
        CountDownLatch done = new CountDownLatch(1);

        ThreadPoolFactory.executeReport(recorder(done));

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(threadName, threadName.startsWith("Sophix-Report"));
    }

    @Test
    public void scheduleDelayedRunsOnTheLoadThreadAfterTheDelay() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        long start = System.nanoTime();

        ThreadPoolFactory.scheduleDelayed(recorder(done), 300);

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(threadName, threadName.startsWith("Sophix-Load"));
        // ranAt and start both come from System.nanoTime, so their difference in milliseconds must
        // reach the 300 requested.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(ranAt - start) >= 300);
    }
}
