/*
 * Persists one download record on the caller's thread. run() switches on the stored operation, and
 * each branch opens a new ObteRelDownloadInfoDao on AppContext.context before touching storage.
 * With no operation set, run() does nothing, and isRuning() returns false at all times, so the
 * task keeps no progress state between calls.
 */
package com.tencent.transfer.background.task;

import android.content.ContentValues;

import app.AppContext;
import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;
import com.tencent.transferqqpim.sdk.softuseinfoupload.processors.ObteRelDownloadInfoDao;

/**
 * Applies one add, delete or update of a DownloadItem record through ObteRelDownloadInfoDao. Set
 * the item and the operation before run().
 */
public class SelnoNoInfoSaveServiceTask extends BackgroundBaseTask{

    private static final String TAG = "SelnoNoInfoSaveServiceTask";


    private DownloadItem item;
    /**
     * Null means run() does nothing.
     */
    private OPERATE mOperate;

    public enum OPERATE {
        ADD, DEL, UPDATE
    }

    public void setData(DownloadItem item){
        this.item = item;
    }

    @Override
    public void run() {
        // Without this guard, a switch on a null enum would throw NullPointerException.
        if(mOperate != null){
            switch (mOperate) {
                case ADD:
                    exeAdd();
                    break;
                case DEL:
                    exeDel();
                    break;
                case UPDATE:
                    exeUpdate();
                    break;
            }
        }
    }


    private void exeAdd(){
        ObteRelDownloadInfoDao mObteRelDownloadInfoDao = new ObteRelDownloadInfoDao(AppContext.context);
        // A null item leaves storage untouched, so the DAO is never called with it here.
        if(item != null){
            mObteRelDownloadInfoDao.addLog(item);
        }
    }

    private void exeDel(){
        ObteRelDownloadInfoDao mObteRelDownloadInfoDao = new ObteRelDownloadInfoDao(AppContext.context);
        if(item != null){
            mObteRelDownloadInfoDao.deleteLog(item);
        }
    }

    private void exeUpdate(){
        ObteRelDownloadInfoDao mObteRelDownloadInfoDao = new ObteRelDownloadInfoDao(AppContext.context);
        // Copies fourteen item fields into column values for the DAO update. The enum fields
        // state, fromWhich and sourceFrom go in as their toInt() codes rather than the enum
        // objects, so those int mappings are what the columns hold.
        ContentValues values = new ContentValues();

        values.put("filepath", item.filePath);
        values.put("filesize", item.fileSize);
        values.put("currentsize", item.currentSize);
        values.put("status", item.state.toInt());
        values.put("type", item.downloadType);
        values.put("sourcetype", item.fromWhich.toInt());
        values.put("fromsource", item.sourceFrom.toInt());
        values.put("position", item.position);
        values.put("topicid", item.topicId);
        values.put("cmscategory", item.cmsCategoryId);
        values.put("cmstopicid", item.cmsTopicId);
        values.put("haspause", item.hasPause);
        values.put("businessstream", item.businessStream);
        values.put("cloudext", item.cloudExt);


        mObteRelDownloadInfoDao.updateLog(item, values);
    }

    @Override
    public boolean isRuning() {
        // Returns false even while run() is executing.
        return false;
    }

    @Override
    public void stop() {
        super.stop();
    }

    public OPERATE getOperate() {
        return mOperate;
    }

    public void setOperate(OPERATE operate) {
        mOperate = operate;
    }
}
