/*
 * Turns usage-statistic calls into stored records. Each call is packaged as an entity inside an
 * operation object and sent by Intent to SoftwareInfoUploadIntentService, which does the storage
 * and upload on its own worker thread. Most report methods go through recordEvent and become ADD
 * operations. reportEventQuad and reportEventList become UPDATE operations keyed by a scene array.
 * flush sends an UPLOAD operation with no entity. The only state is the package name stamped on
 * each entity, and evaluate hands string comparison to StringCompareHelper.
 */
package com.tencent.belnonor.sdk.softuseinfoupload;

import android.content.Intent;

import app.AppContext;
import app.util4.ServiceStarter;

import com.tencent.belnonor.sdk.softuseinfoupload.processors.NetTypeUtil;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftUseInfoEntity;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.StringCompareHelper;
import com.tencent.wscl.wslib.platform.FileLog;

public class SoftUseInfoRecorder implements StatReporter,UploadDelegate{
    private final static String TAG = "g";

    /**
     * Written into every entity built here. The field is public and mutable, so a change affects
     * only later reports.
     */
    public String packageName;

    public SoftUseInfoRecorder(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void reportEvent(int code) {
        // Passes 1 in the startTime position, which buildEntity stores as the foreground time. The
        // other numeric fields get zeros and the network type is 1.
        recordEvent(code,1,0,0,null,1);
    }

    @Override
    public void reportEventWithCode(int code, int number) {
        recordEvent(code,number,0,0,null,1);
    }

    @Override
    public void reportEventPair(int featureId, int networkType) {
        recordEvent(featureId,1,0,0,null,networkType);
    }

    @Override
    public void reportEventWithCount(int code, int count, int networkType) {
        recordEvent(code,count,0,0,null,networkType);
    }

    @Override
    public void reportEventTriple(int featureId, int startTime, int networkType) {
        // The networkType argument lands in recordEvent's endTime position, so the entity's own
        // network type stays 1.
        recordEvent(featureId,startTime,networkType,0,null,1);
    }

    @Override
    public void reportEventWithValues(int code, int startTime, int endTime, int sessionCount) {
        recordEvent(code,startTime,endTime,sessionCount,null,1);
    }

    @Override
    public void reportEventQuad(int type, int startTime, int endTime, int sessionCount) {
        recordUpdate(new int[]{type},startTime,endTime,sessionCount);
    }


    @Override
    public void reportEventWithText(int code, int startTime, int endTime, int sessionCount, String tag) {
        recordEvent(code,startTime,endTime,sessionCount,tag,1);
    }

    @Override
    public void reportSceneEvent(int startTime, int endTime, int sessionCount, String tag) {
        // Scene events always use the fixed feature id 30130.
        recordEvent(30130,startTime,endTime,sessionCount,tag,1);
    }

    @Override
    public void reportNamedEvent(int featureId, String packageName) {
        recordEvent(featureId,1,0,0,packageName,1);
    }

    @Override
    public void reportEventList(int[] featureInfo, int startTime, int endTime, int sessionCount) {
        recordUpdate(featureInfo,startTime,endTime,sessionCount);
    }


    @Override
    public void flush() {
        try {
            FileLog.logInfo(TAG, "uploadImmediately");
            // UPLOAD carries no entity; for this operation the service runs UploadWorker instead
            // of touching an entity.
            SoftwareUserInfoOperateTaskObject operatorObject = new SoftwareUserInfoOperateTaskObject(SoftwareUserInfoOperateTaskObject.Operation.UPLOAD, null);
            dispatch(operatorObject);
        } catch (Throwable t) {
            FileLog.logError(TAG, "uploadImmediately() " + t.toString());
        }
    }

    @Override
    public int evaluate(String tag, String key) {
        StringCompareHelper comparer  = new StringCompareHelper();
        return comparer.compare(tag, key);
    }


    /**
     * Each call sends exactly one ADD operation; no batching or deduplication happens on this
     * side.
     */
    private void recordEvent(int featureId, int startTime, int endTime, int sessionCount, String extra, int networkType) {
        SoftUseInfoEntity entity = buildEntity(featureId,startTime,sessionCount,endTime,extra,networkType);
        SoftwareUserInfoOperateTaskObject operatorObject = new SoftwareUserInfoOperateTaskObject(SoftwareUserInfoOperateTaskObject.Operation.ADD, entity);
        dispatch(operatorObject);
    }

    /**
     * The featureInfo array becomes the entity's scenes, which the service uses to find the stored
     * row to update. Use count is 0 and the param text ends up as the empty string.
     */
    private void recordUpdate(int[] featureInfo, int startTime, int endTime, int sessionCount) {
        SoftUseInfoEntity entity = buildEntity(0,startTime,sessionCount,endTime,"",1);
        entity.setScenes(featureInfo);
        SoftwareUserInfoOperateTaskObject operatorObject = new SoftwareUserInfoOperateTaskObject(SoftwareUserInfoOperateTaskObject.Operation.UPDATE, entity);
        dispatch(operatorObject);
    }

    private SoftUseInfoEntity buildEntity(int featureId, int startTime, int endTime, int sessionCount, String extra, int networkType) {
        SoftUseInfoEntity entity = new SoftUseInfoEntity();
        entity.setUseCount(featureId);
        entity.setPackageName(packageName);
        // Param values default to the current network type as text. A non-null extra below
        // replaces it, and that includes an empty string.
        entity.setParamValues(String.valueOf(NetTypeUtil.getNetType()));
        entity.setForegroundTime(startTime);
        entity.setNetworkType(networkType);
        // Start time is always the wall-clock milliseconds at build time. The startTime argument
        // goes to foreground time instead.
        entity.setStartTime(System.currentTimeMillis());
        entity.setEndTime(endTime);
        entity.setSessionCount(sessionCount);
        if (extra != null) {
            entity.setParamValues(extra);
        }
        return entity;
    }

    /**
     * The operation rides in an explicit Intent under the key softwareobject, which onHandleIntent
     * reads back. This works because the object is Parcelable.
     */
    private void dispatch(SoftwareUserInfoOperateTaskObject operatorObject) {
        Intent intent = new Intent();
        intent.putExtra("softwareobject", operatorObject);
        intent.setClass(AppContext.context, SoftwareInfoUploadIntentService.class);
        try {
            // A start failure is logged and dropped, so that event is lost rather than retried.
            ServiceStarter.startServiceSafely(AppContext.context,intent);
        } catch (Throwable t) {
            FileLog.logErrorByObject(this, t.toString());
        }
    }
}
