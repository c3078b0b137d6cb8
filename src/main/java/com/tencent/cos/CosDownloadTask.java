/*
 * Downloads one remote object to local storage through the SDK's transfer manager and forwards its
 * result, progress and state changes to an IDownloadCallback. The constructor builds an
 * authenticated service from a region and temporary credentials. start then creates a transfer
 * manager and request, choosing the save directory from the flag set by startOpenFile. On success
 * or failure the task removes itself from its CosManager and reports counters through
 * SoftUseUploadController. The task can also produce a signed GET URL for the same object.
 */
package com.tencent.cos;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.PresignedUrlRequest;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import download.DownloadPaths;

import app.report2.SoftUseUploadController;

public class CosDownloadTask extends BaseTask {

    private static final String TAG = "CosDownloadTask";
    /**
     * May be null; in that case start attaches no listeners, so the download reports nothing back
     * and never removes itself.
     */
    private IDownloadCallback callback;
    private GetObjectRequest getObjectRequest;
    private COSXMLDownloadTask cosDownloadTask;
    /**
     * Highest percentage already sent to the callback; progress is forwarded only when it rises
     * above this value.
     */
    private int lastProgress;
    private String bucket;
    /**
     * Set by startOpenFile; makes start save into OPEN_FILE_DIR instead of DOWNLOAD_DIR.
     */
    private boolean mIsOpen = false;

    public CosDownloadTask(CosManager manager, String bucket, String region, String SecretId, String SecretKey,
                           String token, long startTime, long expiredtime, String cosPath, CloudFileInfo fileInfo,
                           IDownloadCallback callback) {
        this.manager = manager;
        this.callback = callback;
        this.bucket = bucket;
        this.fileInfo = fileInfo;
        this.cosPath = cosPath;
        // The service is built during construction, and the manager must already be assigned
        // because initCosService reads its context.
        initCosService(region, SecretId, SecretKey, token, startTime, expiredtime);
    }

    private void initCosService(String region, String SecretId,
                                String SecretKey, String token, long startTime, long expiredtime) {
        // Any failure while building the config, the credentials or the service is only printed,
        // which leaves mCosXmlService null for the later calls that use it.
        try {
            CosXmlServiceConfig cosXmlServiceConfig = new CosXmlServiceConfig.Builder()
                    .setRegion(region)
                    .isHttps(true)      // 使用 https 请求
                    .setDebuggable(true) //日志开关
                    .builder();
            TempCredentialProvider credentialProvider = new TempCredentialProvider(SecretId, SecretKey, token,
                    startTime, expiredtime);
            mCosXmlService = new CosXmlService(manager.getContext(), cosXmlServiceConfig, credentialProvider);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Signs a GET request for bucket and cosPath and appends a fixed query fragment, starting with
     * &, directly onto the signed URL. Returns an empty string if signing throws a client
     * exception.
     */
    public String getUrlWithSign() {
        PresignedUrlRequest request;
        try {
            request = new PresignedUrlRequest(bucket, cosPath);
            request.setRequestMethod("GET");
            String url = mCosXmlService.getPresignedURL(request) + "&imageView2/1/w/216/h/216";
            FileLog.logInfo(TAG, "urlWithSign: " + url);
            return url;
        } catch (CosXmlClientException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The flag stays on the task, so a later plain start call reuses whichever directory was last
     * chosen here.
     */
    public void startOpenFile(boolean isOpen) {
        mIsOpen = isOpen;
        start();
    }

    @Override
    public void start() {
        // Each call builds a new transfer manager and request, so calling start again begins a new
        // transfer and replaces cosDownloadTask; pause, resume and cancel then act only on the
        // newest transfer.
        TransferConfig transferConfig = new TransferConfig.Builder()
                .build();
        mTransferManager = new TransferManager(mCosXmlService, transferConfig);
        String saveDir = mIsOpen ? DownloadPaths.OPEN_FILE_DIR : DownloadPaths.DOWNLOAD_DIR;
        getObjectRequest = new GetObjectRequest(bucket, cosPath, saveDir);
        FileLog.logError(TAG, "COS:" + cosPath);
        // Without fileInfo no save file name is set, so the request keeps its default name.
        if (fileInfo != null) {
            getObjectRequest.setSaveFileName(fileInfo.filename);
        }

        cosDownloadTask = mTransferManager.download(manager.getContext(), getObjectRequest);
        if (callback != null) {
            cosDownloadTask.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    // On success the callback runs first, then the task leaves the manager's list,
                    // then the success counter is reported.
                    callback.onSuccess();
                    removeSelf();

                    SoftUseUploadController.reportCount(36146, false);
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                    callback.onFail("请稍后重试");
                    removeSelf();

                    // Each string keeps its label even when its exception is null, so the log and
                    // the string report always get all six fields, with nothing after the label
                    // where data is missing.
                    String clientMessage = "clientMessage :" + (clientException == null ? "" : String.valueOf(clientException.getMessage()));
                    String serviceErrorCode = "serviceErrorCode :" + (serviceException == null ? "" : String.valueOf(serviceException.getErrorCode()));
                    String serviceErrorMessage = "serviceErrorMessage :" + (serviceException == null ? "" : String.valueOf(serviceException.getErrorMessage()));
                    String serviceRequestId = "serviceRequestId:" + (serviceException == null ? "" : String.valueOf(serviceException.getRequestId()));
                    String bucketInfo = "bucket :" + bucket;
                    String cosPathInfo = "cosPath :" + cosPath;
                    FileLog.logInfo(TAG, clientMessage);
                    FileLog.logInfo(TAG, serviceErrorCode);
                    FileLog.logInfo(TAG, serviceErrorMessage);
                    FileLog.logInfo(TAG, serviceRequestId);
                    FileLog.logInfo(TAG, bucketInfo);
                    FileLog.logInfo(TAG, cosPathInfo);

                    if (serviceException != null) {
                        // 有异常，但是异常的来源在cos侧，我们把异常写入打点中
                        SoftUseUploadController.reportCount(36147, false);
                    }

                    SoftUseUploadController.reportStringParams(36148, false,
                            clientMessage, serviceErrorCode, serviceErrorMessage, serviceRequestId, bucketInfo, cosPathInfo
                    );
                }
            });
            cosDownloadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
                @Override
                public void onProgress(long progress, long max) {
                    // Integer percentage of bytes received; a max of 0 or less gives 0. Example:
                    // 512 of 2048 gives 51200 / 2048 = 25. Multiplying before dividing keeps
                    // precision, and because the product is a long it does not overflow for large
                    // files.
                    int p = max > 0 ? (int) (progress * 100 / max) : 0;
                    // Only increases are forwarded, so repeated or lower values are dropped; 0%
                    // itself is never sent because lastProgress starts at 0.
                    if (p > lastProgress) {
                        callback.onProgress(p);
                        lastProgress = p;
                        FileLog.logInfo(TAG, "onProgress: " + p);
                    }
                }
            });
            cosDownloadTask.setTransferStateListener(new TransferStateListener() {
                @Override
                public void onStateChanged(TransferState state) {
                    callback.onStateChanged(state);
                }
            });
        }
        // The start counter is reported whether or not a callback was set.
        SoftUseUploadController.reportCount(36145, false);
    }

    @Override
    public void pause() {
        // Before start there is no transfer to pause, but the pause counter below is still
        // reported.
        if (cosDownloadTask != null) {
            cosDownloadTask.pause();
        }


        SoftUseUploadController.reportCount(36262, false);
    }

    @Override
    public void resume() {
        if (cosDownloadTask != null) {
            cosDownloadTask.resume();
        }
    }

    @Override
    public void cancel() {
        // The task is removed from the manager only when a transfer exists; cancelling before
        // start leaves the task registered.
        if (cosDownloadTask != null) {
            cosDownloadTask.cancel();
            manager.removeTask(this);
        }
    }

    @Override
    public void removeSelf() {
        manager.removeTask(this);
    }


    public IDownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(IDownloadCallback callback) {
        this.callback = callback;
    }
}
