/*
 * Abstraction for running a BaseTask away from the caller's thread.
 */
package com.ralverex.nixie.concurrency.executor;

import com.ralverex.nixie.concurrency.task.base.BaseTask;

public interface BackgroundExecutor {

    void execute(BaseTask task);

}
