/*
 * Runs one background worker thread for the app process from an Android Service. startService
 * sends an intent, and onStart starts a daemon thread around AdServiceRunnable on the first start
 * only. Any later start, or a start with a null intent, stops the service instead. The thread
 * reference and the started flag are static, so every instance in the process shares them;
 * onDestroy interrupts the thread and drops the reference.
 */
package com.melderex.game.ads.view;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.solrelix.ads.util.LogHelper;

import org.json.JSONObject;

public class AdService extends Service {

	private static Thread workerThread;

	private Runnable workerRunnable = new AdServiceRunnable(this);

	String tag = "AdService";

	String state = "0";

	/**
	 * Set on the first successful start and never cleared, so at most one worker is started per
	 * process.
	 */
	private static boolean started = false;

	public static final String SERVER_TEMP_KEY = "server";

	/**
	 * Returns the string value for the key, or null if it is missing or null.
	 */
	String getJsonString(JSONObject object, String key, String defaultValue) {
		return !object.isNull(key) ? object.optString(key, null) : null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// stop the worker thread
		if (workerThread != null && workerThread.isAlive()) {
			try {
				workerThread.interrupt();
				workerThread = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Starts AdService service.
	 */
	public static void startService(Context context) {
		LogHelper.i("AdService", "start Services...");
		Intent service = new Intent(context, AdService.class);
		context.startService(service);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent, which the system passes when it restarts a sticky service, stops the
		// service without starting a worker.
		if (intent != null) {
			intent.getStringExtra(SERVER_TEMP_KEY);
			if (workerThread != null || started) {
				stopSelf();
			} else {
				started = true;
				workerThread = new Thread(workerRunnable);
				workerThread.setDaemon(true);
				workerThread.start();
			}
		} else {
			stopSelf();
		}
	}
}
