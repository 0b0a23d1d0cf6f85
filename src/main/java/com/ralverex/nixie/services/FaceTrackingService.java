/*
 * Shows an OverlayTask for as long as the service lives: the overlay is shown on create and hidden
 * on destroy, and its dismiss callback stops the service.
 */
package com.ralverex.nixie.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralverex.nixie.concurrency.task.ViewTask;
import com.ralverex.nixie.concurrency.task.impl.OverlayTask;

public class FaceTrackingService extends Service implements ViewTask.DismissListener {
	/**
	 * Created with this service as its dismiss listener, so a dismissal calls stopSelf and
	 * onDestroy then hides the overlay.
	 */
	private ViewTask tracker = new OverlayTask(this);

	public FaceTrackingService() {
	}

	@Override
	public void onDismiss() {
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		tracker.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		tracker.hide();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second or later start stops the whole service, which hides the overlay through
		// onDestroy.
		if (startId > 1) stopSelf();

		return Service.START_STICKY;
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

	}
}
