/*
 * Service that forwards its start reasons and bind requests to other components. Each start
 * intent's action is mapped to a number and passed with a fixed value to
 * BgCmdAccessor.onAutoStartup, and each bind returns the stub that StubBinderManage holds for the
 * requested service type.
 */
package com.tencent.qqpim.service.share;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.belnonor.service.share.StubBinderManage;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.wscl.wslib.platform.FileLog;

import app.util4.ServiceStarter;

public class SeldaLinService extends Service {

	private static final String TAG = "SeldaLinService";
	private StubBinderManage binderManager;

	@Override
	public void onCreate() {
		super.onCreate();
		FileLog.logInfo(TAG, "onCreate()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FileLog.logInfo(TAG, "onStartCommand");
		ServiceStarter.startForegroundIfNeeded(intent, this);
		// Known actions map to 2 through 9; a null intent or any other action maps to 1.
		int what;
		if (intent != null) {
			String act = intent.getAction();
			if ("com.tecnent.belnonor.WAKE".equals(act)) {
				what = 2;
			} else if ("com.tecnent.belnonor.AUTOBACKUP".equals(act)) {
				what = 3;
			} else if ("com.tecnent.belnonor.CHANGENOTICE".equals(act)) {
				what = 5;
			} else if ("com.tecnent.belnonor.MERGE".equals(act)) {
				what = 6;
			} else if ("com.tecnent.belnonor.SECURE".equals(act)) {
				what = 7;
			} else if ("com.tecnent.belnonor.STATISTICS".equals(act)) {
				what = 8;
			} else if ("com.tecnent.belnonor.SHARE_SYNC".equals(act)) {
				what = 9;
			} else if ("com.tecnent.belnonor.SHARE_LOGIN".equals(act)) {
				what = 4;
			} else {
				what = 1;
			}
		} else {
			what = 1;
		}
		BgCmdAccessor.onAutoStartup(31457280, what);
		super.onStartCommand(intent, flags, startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		FileLog.logInfo(TAG, "onBind()");
		if (intent == null) {
			return null;
		}
		// A null intent or a failure reading the service_type extra returns null, so the bind gets
		// no binder; a missing extra selects type 0.
		int type = 0;
		try {
			type = intent.getIntExtra("service_type", 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Created on first bind and dropped in onDestroy, so a recreated service builds a fresh
		// manager.
		if (binderManager == null) {
			binderManager = new StubBinderManage();
		}
		return binderManager.getStub(type);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FileLog.logInfo(TAG, "onDestroy()");
		binderManager = null;
	}
}
