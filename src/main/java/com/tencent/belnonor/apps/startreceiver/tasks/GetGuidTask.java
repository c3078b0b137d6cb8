/*
 * Reads the legacy GUID from SharkNetworkManager, broadcasts it to the caller within the app's own
 * package, then calls saveResult with null and false.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;

import app.AppContext;
import app.recommend.fetch.SharkNetworkManager;
import com.tencent.qqpim.apps.startreceiver.access.JSCallbackResultObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

/**
 * 获取guid
 *
 */
public class GetGuidTask extends BgTaskBase {
	
	public GetGuidTask(int resultCode, Object param) {
		super(resultCode, param);
	}

	@Override
	public void run() {
		// session stays null if reading the Intent fails; sendResult turns it into an empty
		// string.
		String session = null;
		try {
			Intent intent = (Intent) mParam;
			session = intent.getStringExtra("session");
		} catch (Throwable e) {
			e.printStackTrace();
			FileLog.logError(GetGuidTask.class.getSimpleName(), e.toString());
		}
		
		String guid = "";
		// 获取guid
		try {
			// Any exception leaves guid empty; the reply is still sent with resultType 0, so the
			// caller sees an empty accessToken rather than a failure code.
			guid = SharkNetworkManager.getInstance().getGuidLegacy();
		} catch (Exception e) {
		}
		
		// 返回给前端
		sendResult(session, true, guid);
		// 保存结果
		saveResult(null, false);
	}
	
	private static void sendResult(String session, boolean result, String guid) {
		JSCallbackResultObject jsCallbackResultObject = new JSCallbackResultObject();
		jsCallbackResultObject.openId = StringUtil.nullToEmpty(session);
		// The GUID travels in the accessToken field, and resultType is fixed at 0.
		jsCallbackResultObject.accessToken = StringUtil.nullToEmpty(guid);
		
		jsCallbackResultObject.resultType = 0;
		
		Bundle bl = new Bundle();
		bl.setClassLoader(JSCallbackResultObject.class.getClassLoader());
		bl.putParcelable("OBJECT", jsCallbackResultObject);
		Intent intent = new Intent();
		intent.putExtras(bl);
		intent.setAction("com.tencent.belnonor.action.GET_GUID_RESULT");
		intent.setPackage(AppContext.context.getPackageName());
		AppContext.context.sendBroadcast(intent);
	}
	
	@Override
	public boolean canDiscardIfHaveTaskWaitingForRun() {
		// 如果任务队列中已有该任务，则可丢弃，无需再加入新的该任务
		return true;
	}
}
