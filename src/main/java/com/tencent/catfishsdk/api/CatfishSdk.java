/*
 * Keeps one process-wide instance that validates a ProductInfo, passes its fields to an InitTask
 * on a new maximum-priority thread, and throttles StartServiceTask runs to one per 15 minutes.
 */
package com.tencent.catfishsdk.api;

import android.content.Context;

import com.obvidor.tips.model.ProductInfo;

public class CatfishSdk {
	private static final String SERVICE_PROCESS = "com.tencent.catfishsdk.remote";
	private static final String SERVICE_PACKAGE = "com.tencent.catfishsdk.core.service.SecureService";

	/**
	 * volatile together with the double check in getInstance publishes the first instance to all
	 * threads; later calls ignore their context.
	 */
	private static volatile CatfishSdk sInstance = null;

	Context mContext;

	private long mLastWorkTime = 0L;

	private CatfishSdk(Context context) {
		mContext = context;
	}

	public static CatfishSdk getInstance(Context context) {
		if (sInstance == null) {
			synchronized (CatfishSdk.class) {
				if (null == sInstance) {
					sInstance = new CatfishSdk(context);
				}
			}
		}

		return sInstance;
	}

	public int init(ProductInfo productInfo) {
		try {
			if (productInfo == null
					|| productInfo.packageName == null
					|| productInfo.packageName.length() <= 0) {
				// 参数无效
				return -6;
			}

			String thePackageName = productInfo.packageName;
			String pkgVersionName = productInfo.versionName;
			int pkgBuildNo = productInfo.buildNo;

			Thread thread = new Thread(new InitTask(this, pkgVersionName,
					pkgBuildNo, thePackageName));
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		} catch (Exception e) {
			// 忽略所有异常
		}

		// Every path except the -6 argument check returns 0, even when an exception was swallowed.
		return 0;
	}
 
	public void startService() {
		// mLastWorkTime starts at 0, so the first call passes; after a start at time T, calls
		// before T plus 15 minutes return early.
		long curTime = System.currentTimeMillis();

		// 避免重复拉起
		if ((curTime - mLastWorkTime) < 15 * 60 * 1000) {
			return;
		}

		mLastWorkTime = curTime;
		new Thread(new StartServiceTask(this)).start();
	}
}
