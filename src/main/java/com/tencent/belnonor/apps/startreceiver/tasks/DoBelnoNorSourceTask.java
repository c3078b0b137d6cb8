/*
 * Reports a channel from the Intent's "chname", "chid" and "extra" through PimChannelReporter,
 * then broadcasts the outcome to this app's own package. The session string travels through the
 * fields into the async callbacks and comes back as openId in a JSCallbackResultObject. When
 * chname and chid are both blank, failure is sent at once and the reporter is never called.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;

import app.AppContext;
import app.report.ChannelReporter;
import app.report.PimChannelReporter;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

public class DoBelnoNorSourceTask extends BgTaskBase {

	/**
	 * 日志TAG
	 */
	private static final String TAG = DoBelnoNorSourceTask.class.getSimpleName();

	private String session = "";
	private String id = "";

	private String chname = "";
	private String chid = "";
	private String extra = "";

	public DoBelnoNorSourceTask(int type, Object param) {
		super(type, param);
	}

	@Override
	public void run() {
		FileLog.logInfoByObject(this, "run");
		try {
			// A parameter that is not an Intent throws ClassCastException, which is caught, and
			// the fields keep their "" defaults.
			Intent i = (Intent) mParam;
			session = i.getStringExtra("session");
			id = i.getStringExtra("id");
			chname = i.getStringExtra("chname");
			chid = i.getStringExtra("chid");
			extra = i.getStringExtra("extra");
			FileLog.logInfo(TAG, "CHNAME : ");
		} catch (Throwable e) {
			e.printStackTrace();
			FileLog.logError(TAG, e.toString());
		}

		// 空串化处理
		session = StringUtil.nullToEmpty(session);
		// Only session and id are normalized; chname, chid and extra can still be null if their
		// extras are absent.
		id = StringUtil.nullToEmpty(id);

		FileLog.logInfo(TAG, "session : " + session);
		FileLog.logInfo(TAG, "id : " + id);
		FileLog.logInfo(TAG, "extra : " + extra);

		// 开始上报
		ChannelReporter reporter = new PimChannelReporter();
		if (StringUtil.isBlank(chname) && StringUtil.isBlank(chid)) {
			sendResult(session, false);
			return;
		}
		// The callbacks read the session field, so the reply is sent under the session taken from
		// the Intent.
		reporter.report(chname, chid, extra, new ChannelReporter.ReportCallback() {
			@Override
			public void onSuccess() {
				sendResult(session, true);
			}

			@Override
			public void onFailure() {
				sendResult(session, false);
			}
		});
	}

	/**
	 * resultCode: 0 成功 1 失败
	 * 
	 * @param p
	 * @param success
	 */
	private static void sendResult(String p, boolean success) {
		FileLog.logInfo(TAG, "sendResult  session : " + p);
		// resultType is 0 on success and 1 on failure; message is always "ok", so receivers must
		// read resultType.
		JSCallbackResultObject jscallbackResultobject = new JSCallbackResultObject();
		jscallbackResultobject.openId = StringUtil.nullToEmpty(p);
		jscallbackResultobject.message = "ok";
		if (success) {
			jscallbackResultobject.resultType = 0;
		} else {
			jscallbackResultobject.resultType = 1;
		}

		Bundle bundle = new Bundle();
		// Sets the class loader on the Bundle so the JSCallbackResultObject parcelable can be
		// rebuilt from it.
		bundle.setClassLoader(JSCallbackResultObject.class.getClassLoader());
		bundle.putParcelable("OBJECT", jscallbackResultobject);

		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setAction("com.tencent.belnonor.action.DO_BELNONOR_SOURCE_RESULT");
		// setPackage limits delivery to receivers in this app's own package.
		intent.setPackage(AppContext.context.getPackageName());

		AppContext.context.sendBroadcast(intent);

	}

	@Override
	public boolean canDiscardIfHaveTaskWaitingForRun() {
		return false;
	}
}
