/*
 * Creates upload and download tasks bound to one Context and keeps each created task in a list
 * until it is removed. destroy pauses every tracked task. Download tasks are built from the
 * bucket, region, credential, time and object key fields of a DownloadRequest. The copy-on-write
 * lists let a task remove itself from a callback while destroy is iterating, because each
 * iteration works on a snapshot.
 */
package com.tencent.cos;

import android.content.Context;

import app.cloud.model.DownloadRequest;

import com.tencent.protocol.CloudFileInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CosManager {
    private Context context;
    private List<CosUploadTask> mCosUploadTaskList = new CopyOnWriteArrayList<>();
    private List<CosDownloadTask> mCosDownloadTaskList = new CopyOnWriteArrayList<>();

    public CosManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public CosUploadTask createUploadTask(DownloadRequest downloadRequest, String filename,
                                          CosUploadTask.IUploadCallback callback) {
        CosUploadTask task = new CosUploadTask(CosManager.this, downloadRequest, filename, callback);
        mCosUploadTaskList.add(task);
        return task;
    }

    public CosDownloadTask createDownloadTask(DownloadRequest downloadRequest, CloudFileInfo fileInfo,
                                              IDownloadCallback callback) {
        String bucket = downloadRequest.bucket;
        String region = downloadRequest.region;
        String secretId = downloadRequest.secretId;
        String secretKey = downloadRequest.secretKey;
        String token = downloadRequest.token;

        String cosFileKey;
        cosFileKey = downloadRequest.cosPath;

        long startTime = downloadRequest.startTime;
        long expiredTime = downloadRequest.expiredTime;

        // A task is registered before it is started and stays listed until removeTask is called
        // for it.
        CosDownloadTask task = new CosDownloadTask(CosManager.this, bucket, region,
                secretId, secretKey, token, startTime, expiredTime, cosFileKey, fileInfo, callback);
        mCosDownloadTaskList.add(task);
        return task;
    }

    public void removeTask(CosUploadTask task) {
        // A null task or one that is no longer in the list is ignored.
        if (task != null) {
            if (mCosUploadTaskList.contains(task)) {
                mCosUploadTaskList.remove(task);
            }
        }
    }

    public void removeTask(CosDownloadTask task) {
        if (task != null) {
            if (mCosDownloadTaskList.contains(task)) {
                mCosDownloadTaskList.remove(task);
            }
        }
    }

    /**
     * Only pauses the tasks; it neither cancels them nor clears the lists, so paused tasks stay
     * tracked.
     */
    public void destroy() {
        for (CosUploadTask task : mCosUploadTaskList) {
            if (task != null) {
                task.pause();
            }
        }
        for (CosDownloadTask task : mCosDownloadTaskList) {
            if (task != null) {
                task.pause();
            }
        }
    }
}
