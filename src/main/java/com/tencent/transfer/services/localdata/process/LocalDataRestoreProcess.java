/*
 * Restores backed-up data records into the device databases on worker threads. import2Db sets the
 * photo record aside, queues the others and starts one LocalDataRestoreRunable per queued record.
 * The workers drain the shared queue and report through an ImportListener, which forwards to
 * mListener under LOCK and records failures in mErrorCode. When the last worker ends, handleAllEnd
 * deletes the files in the backup directory and reports the final code. setListener must be called
 * before import2Db.
 */
package com.tencent.transfer.services.localdata.process;

import android.content.Context;

import com.tencent.transfer.services.localdata.access.ILocalDataRestoreProcess;
import com.tencent.transfer.services.localdata.access.ILocalRestoreListener;
import com.tencent.transfer.services.localdata.access.LocalDataRecord;
import com.tencent.wscl.common.util.LogUtil;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class LocalDataRestoreProcess implements ILocalDataRestoreProcess
{
    /**
     * Shared by ImportListener and this class to serialize listener calls and the end-of-task
     * check across workers.
     */
    static final Object LOCK;
    private static final String TAG = "LocalDataRestoreProcess";
    /**
     * Path of the last non-null record passed to import2Db; handleAllEnd clears this directory.
     */
    private String filePath;
    private Queue dataRecordQueue;
    private IImportLocalDataListener mIImportLocalDataListener;
    private Context mContext;
    private int mErrorCode;
    ILocalRestoreListener mListener;
    private LocalDataRecord mPhotoRecord;
    private List taskQueue;
    /**
     * Prevents the end from being reported twice when two workers finish together and both pass
     * the all-finished check.
     */
    private boolean mAllEndHandled;
    
    static {
        LOCK = new Object();
    }
    
    public LocalDataRestoreProcess(final Context mContext) {
        this.dataRecordQueue = new LinkedBlockingQueue();
        this.taskQueue = new LinkedList();
        this.mContext = mContext;
    }
    
    @Override
    public void setListener(final ILocalRestoreListener mListener) {
        this.mListener = mListener;
    }
    
    @Override
    public void import2Db(final List list) {
        this.mListener.onRestoreProcessBegin();
        // Reset to success at the start of each run; workers overwrite it only on failure.
        this.setmErrorCode(1);
        if (list != null) {
            for (final LocalDataRecord mPhotoRecord : (List<LocalDataRecord>)list) {
                if (mPhotoRecord != null) {
                    this.filePath = mPhotoRecord.filePath;
                    if (mPhotoRecord.dataType == 1) {
                        this.mPhotoRecord = mPhotoRecord;
                        this.mListener.setHasPhoto(true);
                    }
                    else {
                        this.dataRecordQueue.add(mPhotoRecord);
                    }
                }
            }
        }
        this.startImprot();
    }
    
    private void startImprot() {
        // Nothing to restore, including a list that held only the photo record, finishes at once
        // with code 0.
        if (this.dataRecordQueue.peek() == null) {
            this.mListener.onRestoreProcessFinish(0);
        }
        else {
            if (this.mIImportLocalDataListener == null) {
                this.mIImportLocalDataListener = new ImportListener(this);
            }
            // one worker thread per queued record, all sharing the same queue
            synchronized (LOCK) {
                // Holding LOCK while starting makes a worker that finishes early wait in
                // handleAllEnd until all workers are in taskQueue; otherwise it could see only
                // itself, find everything finished and end the run early.
                this.mAllEndHandled = false;
                for (int size = this.dataRecordQueue.size(), i = 0; i < size; ++i) {
                    final LocalDataRestoreRunable runable = new LocalDataRestoreRunable(this.mContext, this.dataRecordQueue, this.mPhotoRecord, this.mIImportLocalDataListener);
                    runable.start();
                    this.taskQueue.add(runable);
                }
            }
        }
    }
    
    final void handleAllEnd() {
        synchronized (LOCK) {
            final Iterator<LocalDataRestoreRunable> iterator = this.taskQueue.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().isFinish()) {
                    return;
                }
            }
            if (this.mAllEndHandled) {
                return;
            }
            this.mAllEndHandled = true;
        }
        LogUtil.i("LocalDataRestoreProcess", "handleAllEnd()");
        // File deletion and the final callback run outside LOCK; the finally block makes sure
        // onRestoreProcessFinish is called even if deleting fails.
        try {
            final File file = new File(this.filePath);
            if (file.isDirectory()) {
                final String[] list = file.list();
                for (int i = 0; i < list.length; ++i) {
                    final File file2 = new File(this.filePath + list[i]);
                    if (!file2.isDirectory()) {
                        file2.delete();
                    }
                }
                file.delete();
            }
        }
        catch (Throwable t) {
            LogUtil.e("LocalDataRestoreProcess", "handleAllEnd() e = " + t.toString());
        }
        finally {
            this.mListener.onRestoreProcessFinish(this.getmErrorCode());
        }
    }
    
    @Override
    public void stop() {
        final Iterator<LocalDataRestoreRunable> iterator = this.taskQueue.iterator();
        while (iterator.hasNext()) {
            final LocalDataRestoreRunable runable = iterator.next();
            if (runable != null) {
                runable.setStop();
            }
        }
    }
    
    public int getmErrorCode() {
        return this.mErrorCode;
    }
    
    public void setmErrorCode(final int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }
}
