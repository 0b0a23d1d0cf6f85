/*
 * Unit of work started by run; BaseTask sends it to the pool.
 */
package com.ralverex.nixie.concurrency.task;

public interface Task {

    void run();

}
