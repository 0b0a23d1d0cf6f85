/*
 * Runs an UnsentRequestTask on the first start command and then stops; ServiceChecker starts it
 * only when a request is stored unsent.
 */
package com.ralverex.nixie.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralverex.nixie.concurrency.task.Task;
import com.ralverex.nixie.concurrency.task.impl.UnsentRequestTask;

public class UnsentRequestSenderService extends Service {
    private Task sender;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sender = new UnsentRequestTask(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands skip the task and only stop the service again.
        if (startId <= 1)
            sender.run();

        stopSelf();
        return Service.START_STICKY;
    }
}
