/*
 * Runs BaseTasks on a shared thread pool, where a task's doWork and then its onComplete run in
 * sequence on one pool thread.
 */
package com.ralverex.nixie.concurrency.executor;

import com.ralverex.nixie.concurrency.task.base.BaseTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PooledBackgroundExecutor implements BackgroundExecutor {

    private static final TimeUnit unit = TimeUnit.SECONDS;
    /**
     * Static, so this queue is shared and unbounded; tasks wait here while the pool threads are
     * busy.
     */
    private static final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private static volatile PooledBackgroundExecutor instance;
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 120, unit, queue);

    private PooledBackgroundExecutor() {
    }

    public static BackgroundExecutor getInstance() {
        if (instance == null)
            instance = new PooledBackgroundExecutor();
        return instance;
    }

    @Override
    public void execute(final BaseTask task) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // If doWork throws, onComplete is skipped and the exception stays in the Future
                // that submit returns.
                task.doWork();
                task.onComplete();
            }
        });
    }
}
