/*
 * Base for background tasks: run hands the task to the shared pool, which calls doWork and then
 * onComplete on a pool thread, while uiExecutor lets subclasses post steps back to the main
 * thread.
 */
package com.ralverex.nixie.concurrency.task.base;

import com.ralverex.nixie.concurrency.MainThreadExecutor;
import com.ralverex.nixie.concurrency.UiExecutor;
import com.ralverex.nixie.concurrency.executor.BackgroundExecutor;
import com.ralverex.nixie.concurrency.executor.PooledBackgroundExecutor;
import com.ralverex.nixie.concurrency.task.Task;

public abstract class BaseTask implements Task {

    protected BackgroundExecutor threadExecutor = PooledBackgroundExecutor.getInstance();

    protected UiExecutor uiExecutor = MainThreadExecutor.getInstance();

    @Override
    public void run() {
        threadExecutor.execute(this);
    }

    public abstract void doWork();

    public void onComplete() {

    }

}
