/*
 * Runs a FaceTrackingTask once for the life of the service and asks the service to stop right
 * after each start command.
 */
package com.ralverex.nixie.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralverex.nixie.concurrency.task.Task;
import com.ralverex.nixie.concurrency.task.impl.FaceTrackingTask;

public class EyeControlService extends Service {
    private Task tracker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        tracker = new FaceTrackingTask();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command runs the task, synchronously inside this callback; later
        // starts just call stopSelf again.
        if (startId <= 1)
            tracker.run();
        stopSelf();
        return Service.START_STICKY;
    }
}
