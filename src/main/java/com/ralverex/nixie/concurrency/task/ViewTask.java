/*
 * Task that also shows and hides a view and reports dismissal to a listener.
 */
package com.ralverex.nixie.concurrency.task;

public interface ViewTask extends Task {

    void show();

    void hide();

    interface DismissListener {
        void onDismiss();
    }
}
