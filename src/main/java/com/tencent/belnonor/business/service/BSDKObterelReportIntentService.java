/*
 * Runs queued report tasks one at a time on the IntentService worker thread. Each intent carries a
 * parcelled task object under the extra key "softboxobject". ADD tasks insert the task's usage
 * entity into the local usage store, and UPLOAD tasks start the upload task. Every other operation
 * type, and any intent without a task, is ignored.
 */
package com.tencent.belnonor.business.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.tencent.belnonor.business.service.obj.BSDKObteRelUsageInfoEntity;
import com.tencent.belnonor.business.service.obj.BSDKObteRelUsageInfoOperateTaskObject;

import app.monitor2.MonitorManager;

import obterel.usage.UsageDao;
import obterel.usage.UsageUploadTask;

import app.util4.ServiceStarter;

public class BSDKObterelReportIntentService extends IntentService {

    public BSDKObterelReportIntentService() {
        super("BSDKObterelReportIntentService");
    }

    public BSDKObterelReportIntentService(final String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Sets the class loader before the parcelable extra is read, so the bundle can find the
        // task class and its entity class when it unparcels them.
        intent.setExtrasClassLoader(BSDKObteRelUsageInfoOperateTaskObject.class.getClassLoader());
        BSDKObteRelUsageInfoOperateTaskObject operateTaskObject =
                intent.getParcelableExtra("softboxobject");
        if (operateTaskObject != null) {
            switch (operateTaskObject.getOperateType()) {
                case ADD:
                    reportUsage(operateTaskObject.getEntity());
                    break;
                case UPLOAD:
                    uploadUsage();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        ServiceStarter.startForegroundIfNeeded(intent, this);
        // The superclass call queues the intent for onHandleIntent. Its return value is then
        // replaced, so a killed service is not restarted without pending intents.
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    private void reportUsage(BSDKObteRelUsageInfoEntity entity) {
        // A DAO is built from the shared app context on every call. A null entity is skipped
        // without an error.
        UsageDao usageDao = new UsageDao(MonitorManager.appContext);
        if (entity != null) {
            usageDao.insert(entity);
        }
    }

    private void uploadUsage() {
        UsageUploadTask.run();
    }

}
