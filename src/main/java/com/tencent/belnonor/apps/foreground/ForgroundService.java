package com.tencent.belnonor.apps.foreground;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.wscl.wslib.platform.FileLog;

public class ForgroundService extends Service {
	private final int processId = android.os.Process.myPid();
	private Thread keepAliveThread;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
	
		startForegroundIfNeeded();
		
		keepAliveThread = new Thread(keepAliveTask);
		keepAliveThread.start();
	}

	@Override
	public void onDestroy() {
		if (keepAliveThread != null) {
			keepAliveThread.interrupt();
			keepAliveThread = null;
		}
		super.onDestroy();
	}

	public void startForegroundIfNeeded() {
		// Starts in the foreground with a bare Notification only below API 18; on later versions
		// the service stays in the background.
		if (Build.VERSION.SDK_INT < 18) {
			startForeground(processId, new Notification());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// The system will not restart the service after killing it.
		return START_NOT_STICKY;
	}
	
	/**
	 * Loops until the service is destroyed. Every two hours (7,200,000 ms) it logs and calls
	 * onAutoStartup. If the sleep is interrupted, the loop ends; any other exception from the
	 * sleep simply makes the call run early.
	 */
	Runnable keepAliveTask = new Runnable() {
		
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000*60*60*2);
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
				FileLog.logInfo("ForgroundService", "ForgroundServer run ......");
				BgCmdAccessor.onAutoStartup(40894464, 1);
			}
		}
	};
}
