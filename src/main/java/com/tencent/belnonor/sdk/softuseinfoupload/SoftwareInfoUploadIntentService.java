/*
 * Applies operation objects sent by SoftUseInfoRecorder one at a time on the IntentService worker
 * thread. ADD inserts an entity through SoftUseInfoDao. UPDATE copies timing fields onto the
 * stored row matched by scene ids. UPLOAD hands off to a new UploadWorker. Database writes sit
 * between UploadLock.lock and UploadLock.unlock2 in finally blocks; UploadWorker holds the same
 * lock while an upload runs. DEL, UPLOAD_OLD_VERSION, APP_START and APP_EXIT match no case and
 * have no effect.
 */
package com.tencent.belnonor.sdk.softuseinfoupload;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.BadParcelableException;

import androidx.annotation.Nullable;

import app.AppContext;
import app.ids.UploadLock;
import app.util4.ServiceStarter;

import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftUseInfoDao;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftUseInfoEntity;
import com.tencent.wscl.wslib.platform.FileLog;

public class SoftwareInfoUploadIntentService extends IntentService {

    /**
     * The system creates services through the no-argument constructor below; this one only lets a
     * caller choose the worker thread name.
     */
    public SoftwareInfoUploadIntentService(String name) {
        super(name);
    }

    public SoftwareInfoUploadIntentService() {
        super("SoftwareInfoUploadIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // ServiceStarter.startForegroundIfNeeded runs before the base call queues the intent for
        // onHandleIntent. START_NOT_STICKY means intents still queued when the process dies are
        // not redelivered.
        ServiceStarter.startForegroundIfNeeded(intent,this);
        super.onStartCommand(intent, flags, startId);
        return Service.START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        SoftwareUserInfoOperateTaskObject operateTaskObject = null;
        try {
            operateTaskObject = (SoftwareUserInfoOperateTaskObject) intent.getParcelableExtra("softwareobject");
        } catch (Exception exception) {
            exception.printStackTrace();
            // The retry sets this class's class loader on the extras, for when the default loader
            // cannot resolve the Parcelable. A second BadParcelableException leaves the object
            // null, and the intent is dropped.
            try {
                intent.setExtrasClassLoader(SoftwareUserInfoOperateTaskObject.class.getClassLoader());
                operateTaskObject = (SoftwareUserInfoOperateTaskObject) intent.getParcelableExtra("softwareobject");
            } catch (BadParcelableException te) {
                te.printStackTrace();
            }
        }
        // Null here covers both a missing extra and failed reads.
        if (operateTaskObject == null) {
            return;
        }

        FileLog.logInfo("SoftwareInfoUploadIntentService", "operate:" + operateTaskObject.getOperation());
        switch (operateTaskObject.getOperation()) {
            case ADD:
                saveEntity(operateTaskObject.getEntity());
                break;
            case UPDATE:
                updateEntity(operateTaskObject.getEntity());
                break;
            case UPLOAD:
                uploadAll();
                break;
        }
    }

    /**
     * A null entity still takes and releases the lock but writes nothing.
     */
    private void saveEntity(SoftUseInfoEntity entity) {
        if(entity!=null) {
            entity.getUseCount();
        }
        try {
            UploadLock.lock();
            SoftUseInfoDao SoftUseInfoDao = new SoftUseInfoDao(AppContext.context);
            if (entity != null) {
                SoftUseInfoDao.addLog3(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            UploadLock.unlock2();
        }

    }

    /**
     * Copies foreground time, end time, session count and start time from the new entity onto the
     * stored row. Use count, package and params keep their stored values.
     */
    private void updateEntity(SoftUseInfoEntity newEntity) {
        try{
            UploadLock.lock();
            // Returning inside the try still runs finally, so the lock is released on these early
            // exits.
            if (newEntity == null) {
                FileLog.logError("SoftwareInfoUploadIntentService", "exeUpdate() SoftUseInfoEntity null");
                return;
            }

            SoftUseInfoDao SoftUseInfoDao = new SoftUseInfoDao(AppContext.context);
            SoftUseInfoEntity entity = SoftUseInfoDao.getLogByFeatureIds(newEntity.getScenes());
            if (entity == null) {
                FileLog.logError("SoftwareInfoUploadIntentService", "exeUpdate(): entity is null");
                return;
            }

            // Only the stored row is checked here, not the incoming values. A row that fails the
            // check is left untouched.
            if (isLegalEntity(entity)) {
                entity.setForegroundTime(newEntity.getForegroundTime());
                entity.setEndTime(newEntity.getEndTime());
                entity.setSessionCount(newEntity.getSessionCount());
                entity.setStartTime(newEntity.getStartTime());
                SoftUseInfoDao.updateLog(entity);
            }else{
                FileLog.logError("SoftwareInfoUploadIntentService", "illegalFeature");
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            UploadLock.unlock2();
        }

    }

    /**
     * Each upload gets a new UploadWorker with its own HandlerThread. That thread is quit when the
     * result arrives, when the lock is not taken, or when the upload call throws.
     */
    private void uploadAll() {
        new UploadWorker().execUpload();
    }

    /**
     * Rejects a null entity, a zero session count, or an end time equal to 4. For example, a row
     * with session count 3 and end time 10 passes.
     */
    private boolean isLegalEntity(SoftUseInfoEntity entity) {
        if (entity == null) {
            return false;
        }

        if (entity.getSessionCount() == 0) {
            return false;
        }

        if (entity.getEndTime() == 4L) {
            return false;
        }

        return true;
    }
}
