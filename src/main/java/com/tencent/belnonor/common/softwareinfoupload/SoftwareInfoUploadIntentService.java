/*
 * Receives intents carrying a SoftwareUserInfoOperateTaskObject under "softwareobject" and applies
 * it to software-use records. Each intent is passed to IntentDispatcher when started, then queued
 * by IntentService, whose worker thread calls onHandleIntent one intent at a time. ADD and UPDATE
 * run inside a DbTransaction through SoftUseInfoProcessor on DbHelper.database. UPLOAD starts an
 * UploadTask, and DEL does nothing.
 */
package com.tencent.belnonor.common.softwareinfoupload;

import android.app.IntentService;
import android.content.Intent;
import android.os.BadParcelableException;
import androidx.annotation.Nullable;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftUseInfoEntity;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftUseInfoProcessor;
import com.tencent.qqpim.service.background.obj.SoftwareUserInfoOperateTaskObject;

import database.DbHelper;

import dispatch.IntentDispatcher;

import transaction.DbTransaction;

import upload.UploadTask;

/**
 * 软件使用记录的对外service
 * 
 */

public class SoftwareInfoUploadIntentService extends IntentService {

    public SoftwareInfoUploadIntentService() {
        super("SoftwareInfoUploadIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent,
                              int flags, int startId) {
        // Dispatch runs on the main thread before super queues the intent for onHandleIntent.
        IntentDispatcher.dispatch(intent, this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        SoftwareUserInfoOperateTaskObject value = null;
        try {
            // Unparceling can fail if the extras' class loader cannot find the parcelable class.
            // Retrying with the class's own loader lets the lookup succeed.
            value = intent.getParcelableExtra("softwareobject");
        } catch (Exception e) {
            CrashReport.handleCatchException(Thread.currentThread(),
                    e, "SoftwareInfoUploadIntentService_1", null);
            e.printStackTrace();
            // Only BadParcelableException is caught on the retry; any other exception from the
            // second read propagates out of onHandleIntent.
            try {
                intent.setExtrasClassLoader(SoftwareUserInfoOperateTaskObject.class.getClassLoader());
                value = intent.getParcelableExtra("softwareobject");
            } catch (BadParcelableException e1) {
                e1.printStackTrace();
                CrashReport.handleCatchException(Thread.currentThread(),
                        e1, "SoftwareInfoUploadIntentService_2", null);
            }
        }
        if (value == null) return;
        new StringBuilder().append("operate:").append(value.getOperateType());
        switch (value.getOperateType()) {
            case UPDATE: {
                SoftUseInfoEntity entity = value.getEntity();
                try {
                    DbTransaction.beginTransaction();
                    // A break inside this try leaves the switch, but the finally block still runs,
                    // so endTransaction pairs with beginTransaction on every path.
                    if (entity == null) {
                        break;
                    }
                    SoftUseInfoProcessor processor = new SoftUseInfoProcessor(DbHelper.database);
                    SoftUseInfoEntity existEntity = processor.findById(entity.getId());
                    if (existEntity == null) {
                        break;
                    }
                    // An existing record is overwritten only if its state is not 0 and its use
                    // count is not 4. For example, state 1 and count 2 update, while state 0 or
                    // count 4 are left as they are.
                    boolean needUpdate = existEntity != null
                            && existEntity.getState() != 0
                            && existEntity.getUseCount() != 4;
                    if (needUpdate) {
                        // The stored row takes the incoming use time, count, state and duration;
                        // other fields keep their stored values.
                        existEntity.setUseTime(entity.getUseTime());
                        existEntity.setUseCount(entity.getUseCount());
                        existEntity.setState(entity.getState());
                        existEntity.setUseDuration(entity.getUseDuration());
                        processor.update(existEntity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DbTransaction.endTransaction();
                }
                break;
            }// update end
            case ADD: {
                SoftUseInfoEntity entity = value.getEntity();
                try {
                    DbTransaction.beginTransaction();
                    SoftUseInfoProcessor processor = new SoftUseInfoProcessor(DbHelper.database);
                    if (entity != null)
                        processor.add(entity);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DbTransaction.endTransaction();
                }
                break;
            }// add end
            // With no break, UPLOAD falls through into DEL, whose break ends the switch.
            case UPLOAD: {
                new UploadTask().execute();
            }// upload end
            case DEL:
                break;
        }
    }
}
