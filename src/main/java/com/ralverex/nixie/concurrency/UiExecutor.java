/*
 * Abstraction for posting work to the UI thread; BaseTask holds one.
 */
package com.ralverex.nixie.concurrency;

public interface UiExecutor {
    void post(Runnable runnable);
}
