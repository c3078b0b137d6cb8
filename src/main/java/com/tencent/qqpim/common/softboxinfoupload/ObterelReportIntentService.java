/*
 * Runs upload work for app usage records on the IntentService worker thread. onHandleIntent reads
 * an ObteRelUsageInfoOperateTaskObject from the "softboxobject" extra and, by its operate type,
 * either uploads the one entity it carries (ADD) or uploads what is pending (UPLOAD). Each path
 * builds a new uploader, and this class keeps no state between intents.
 */
package com.tencent.qqpim.common.softboxinfoupload;

import android.app.IntentService;
import android.content.Intent;

import com.tencent.qqpim.sdk.core.app.MainApplication;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.ObteRelUsageInfoEntity;
import com.tencent.qqpim.sdk.softuseinfoupload.processors.ObteRelUsageInfoUploader;
import com.tencent.belnonor.service.background.obj.ObteRelUsageInfoOperateTaskObject;
import com.tencent.wscl.wslib.platform.Logger;

public class ObterelReportIntentService extends IntentService {
	
	private static final String TAG = ObterelReportIntentService.class.getSimpleName();
	
	public ObterelReportIntentService() {
		super("ObterelReportIntentService");
	}
	
	public ObterelReportIntentService(String name) {
		super(name);
		Logger.d(TAG, "ObterelReportIntentService " + name);
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.d(TAG, "onHandleIntent");
		if (intent != null) {
			// The class loader has to be set before getParcelableExtra, or unparcelling the custom
			// type can fail to find its class.
			intent.setExtrasClassLoader(ObteRelUsageInfoOperateTaskObject.class.getClassLoader()); 
			ObteRelUsageInfoOperateTaskObject object = intent.getParcelableExtra("softboxobject");
			if (object == null) {
				return;
			}
			// Other operate types match no case and are ignored; an ADD with a null entity builds
			// the uploader but uploads nothing.
			switch (object.getOperateType()) {
			case ADD:
				Logger.i(TAG, "operate:" + object.getOperateType() + (object.getEntity() == null ? "" : " " + object.getEntity().packageName + " " + object.getEntity().versionName));
				uploadEntity(object.getEntity());
				break;
			case UPLOAD:
				Logger.i(TAG, "operate:" + object.getOperateType());
				uploadPending();
				break;
			}
			return;
		}
		return;
	}
	
	private void uploadEntity(ObteRelUsageInfoEntity entity) {
		ObteRelUsageInfoUploader u = new ObteRelUsageInfoUploader(MainApplication.context);
		if (entity != null) {
			u.upload(entity);
		}
	}
	
	private void uploadPending() {
		ObteRelUploader u = new ObteRelUploader();
		u.upload();
	}

}
