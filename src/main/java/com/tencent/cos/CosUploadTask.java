/*
 * Uploads one local file to a COS bucket through the SDK's TransferManager, and continues an
 * earlier multipart upload when CosDataBaseHelper holds an uploadId for the same source path. The
 * constructor builds the CosXmlService from temporary credentials, then looks up an uploadId or
 * requests one asynchronously. start must run next: it creates the COSXMLUploadTask that pause,
 * resume, cancel and the getters act on. SDK result, progress and state events reach
 * IUploadCallback only if a callback was set before start. The helper records keyed by srcPath are
 * the shared state: success and cancel delete the record, while pause and failures other than an
 * expired uploadId store the current id.
 */
package com.tencent.cos;

import android.text.TextUtils;
import android.util.Log;

import app.cloud.model.DownloadRequest;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.InitMultipartUploadRequest;
import com.tencent.cos.xml.model.object.InitMultipartUploadResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;

import app.report2.SoftUseUploadController;

/**
 * 直传到腾讯云COS的上传任务
 */
public class CosUploadTask extends BaseTask {
    private static final String TAG = "CosUploadTask";

    /**
     * Assigned only in start, so getTaskState and getUploadId need start to have run first, while
     * pause, resume and cancel check it for null.
     */
    private COSXMLUploadTask cosUploadTask;
    /**
     * Read when start attaches the SDK listeners; if it is null at that moment no listeners are
     * registered, and setting a callback later does not add them.
     */
    private IUploadCallback callback; //外部回调
    private String srcPath; //本地文件源路径
    private String bucket;
    /**
     * Sent as the x-cos-meta-file metadata value on the PutObjectRequest.
     */
    private String magicContent;

    //分块上传相关
    private String uploadId;
    /**
     * 1 MiB, i.e. 1024 * 1024 = 1,048,576 bytes, used by the no-argument start as the part size.
     */
    private long deFaultSliceSize = 1024 * 1024; //分块大小
    /**
     * Cleared after the first NoSuchUpload restart, so any later failure of that kind falls
     * through to the generic failure branch.
     */
    private boolean isFirstReinitUploadId = true; //只允许重新获取uploadId一次，防止死循环
    /**
     * Highest percent already forwarded; onProgress passes on a value only when it is larger, so
     * repeats and drops are suppressed and an initial 0% is never sent.
     */
    private int lastProgress; //上次回调进度

    /**
     * 创建任务
     */
    public CosUploadTask(CosManager context, DownloadRequest uploadConfig, String srcFilePath, IUploadCallback callback) {
        manager = context;
        this.srcPath = srcFilePath;
        this.callback = callback;
        // An empty bucket copied here later makes start return without uploading anything.
        bucket = uploadConfig.bucket;
        cosPath = uploadConfig.cosPath;
        magicContent = uploadConfig.magicContent;
        Log.i("TempSecret", "cosUploadCfg.region: " + uploadConfig.region);
        Log.i("TempSecret", "cosUploadCfg.tokenStartTimeStamp: " + uploadConfig.tokenStartTimeStamp);
        Log.i("TempSecret", "cosUploadCfg.tokenExpireTimeStamp: " + uploadConfig.tokenExpireTimeStamp);
        Log.i("TempSecret", "cosUploadCfg.cosPath: " + uploadConfig.cosPath);
        // The uploadId lookup needs mCosXmlService, so it runs only when initCosService created
        // one, which requires a non-empty region.
        boolean ret = initCosService(uploadConfig.region, uploadConfig.secretId, uploadConfig.secretKey, uploadConfig.token, uploadConfig.tokenStartTimeStamp, uploadConfig.tokenExpireTimeStamp);
        if (ret) {
            initUploadId();
        }
    }

    /**
     * 初始化uploadId
     */
    private void initUploadId() {
        // Reuses a stored uploadId for this source path so the SDK can continue the earlier
        // multipart upload instead of beginning a new one.
        helper = CosDataBaseHelper.getInstance(manager.getContext().getApplicationContext());
        if (helper.containToUpload(srcPath)) {
            uploadId = helper.queryUploadId(srcPath);
            // A record whose uploadId is null falls through, and a fresh id is requested.
            if (uploadId != null) {
                return;
            }
        }
        InitMultipartUploadRequest initMultipartUploadRequest = new InitMultipartUploadRequest(bucket, cosPath);
        // Asynchronous: the constructor returns before uploadId is set, so a start issued before
        // onSuccess hands a null uploadId to TransferManager.upload.
        mCosXmlService.initMultipartUploadAsync(initMultipartUploadRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                InitMultipartUploadResult initMultipartUploadResult = (InitMultipartUploadResult) result;
                uploadId = initMultipartUploadResult.initMultipartUpload.uploadId;
                // Stores the new id under srcPath so a later task for the same file can resume it.
                helper.addToUpload(srcPath, uploadId);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                // On failure nothing is stored, and the error only goes to the log.
                uploadId = null;
                // Yields text such as "errorCode:X    errorMsg:Y"; a null client exception leaves
                // it empty, and the service exception text is appended when present.
                String errorMsg = exception == null ? "" : "errorCode:" + exception.errorCode
                        + "    errorMsg:" + exception.errorMessage;
                if (serviceException != null) {
                    errorMsg += serviceException.toString();
                }
                Log.d("InitMultipart", "onFail:" + errorMsg);
            }
        });
    }

    /**
     * 初始化腾讯云COS服务
     */
    private boolean initCosService(String region, String tmpSecretId, String tmpKey, String sessionToken, long keyTime, long expiredTime) {
        // Without a region no service is built, and false makes the constructor skip uploadId
        // setup.
        if (TextUtils.isEmpty(region)) {
            return false;
        }

        // 创建 CosXmlServiceConfig 对象，根据需要修改默认的配置参数
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true) // 使用 HTTPS 请求
                .setDebuggable(true)
                .builder();
        // 创建临时秘钥
        TempCredentialProvider credentialProvider = new TempCredentialProvider(tmpSecretId, tmpKey, sessionToken, keyTime, expiredTime);
        // The credential provider receives the temporary id, key and session token together with
        // the start and expiry times of the key.
        mCosXmlService = new CosXmlService(manager.getContext(), serviceConfig, credentialProvider);
        return true;
    }

    /**
     * 获取上传任务状体
     */
    public TransferState getTaskState() {
        return cosUploadTask.getTaskState();
    }


    @Override
    public void start() {
        // Applies the 1 MiB default part size.
        start(deFaultSliceSize);
    }

    /**
     * 开始任务
     */
    private void start(long sliceSize) {

        // With no bucket no request can be built, so the task stays idle and no callback fires.
        if (TextUtils.isEmpty(bucket)) {
            return;
        }

        // Files above the 2 MiB division threshold are sent in parts of sliceSize; the 5 MiB
        // settings govern copy operations, not this upload.
        TransferConfig transferConfig = new TransferConfig.Builder()
                .setDividsionForCopy(5 * 1024 * 1024) // 是否分块复制的最小文件大小限制
                .setSliceSizeForCopy(5 * 1024 * 1024) // 分块复制时的分块大小
                .setDivisionForUpload(2 * 1024 * 1024)// 是否分块上传的阈值
                .setSliceSizeForUpload(sliceSize) // 分块上传时的分块大小
                .build();

        PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, cosPath, srcPath);
        putObjectRequest.setXCOSMeta("x-cos-meta-file", magicContent);
        // A new TransferManager is built on every call, so the NoSuchUpload restart replaces
        // cosUploadTask with a fresh SDK task.
        mTransferManager = new TransferManager(mCosXmlService, transferConfig);
        // A non-null uploadId lets the SDK continue that multipart upload; null begins a new one.
        cosUploadTask = mTransferManager.upload(putObjectRequest, uploadId);

        if (callback != null) {
            cosUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    // The result's accessUrl is handed out as the file URL, then removeSelf
                    // unregisters the task and deletes the stored id, since nothing is left to
                    // resume.
                    callback.onSuccess(result.accessUrl);
                    removeSelf();
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                    // Three outcomes: a first 404 NoSuchUpload drops the stale record and restarts
                    // once; client error code 20000 is handled as a pause, which stores the
                    // uploadId without calling onFail; anything else reports failure to the
                    // callback.
                    Log.i(TAG, "onFail");
                    //uploadid失效的错误，需要重新获取uploadid再上传
                    if (isFirstReinitUploadId && serviceException != null && serviceException.getStatusCode() == 404 && "NoSuchUpload".equals(serviceException.getErrorCode())) {
                        Log.i(TAG, "cosUploadTask 这是uploadid失效的错误，大概是该文件以前的旧uploadid残留了");
                        //清除旧的上传记录
                        helper.deleteToUpload(srcPath);
                        uploadId = null;
                        // initUploadId may request a new id asynchronously while start runs right
                        // away, so the restart can pass a null uploadId and begin a new multipart
                        // upload.
                        initUploadId();
                        start();
                        isFirstReinitUploadId = false;
                        printFailedMessage(exception, serviceException);
                    } else if (null != exception && 20000 == exception.errorCode) {
                        pause();
                    } else {
                        //上传失败，提示稍后重试
                        callback.onFail("请稍后重试");
                        //除uploadid失效之外的错误，才加入上传记录
                        if (cosUploadTask.getUploadId() != null) {
                            // Keeps the id so a later task for this file resumes rather than
                            // restarts.
                            helper.addToUpload(srcPath, cosUploadTask.getUploadId());
                        }
                        printFailedMessage(exception, serviceException);
                    }
                }
            });
            cosUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
                @Override
                public void onProgress(long progress, long max) {
                    // Whole percent of bytes sent, computed in long arithmetic: 3,145,728 of
                    // 10,485,760 gives 314,572,800 / 10,485,760 = 30; a max of zero or less yields
                    // 0.
                    int percent = max > 0 ? (int) (100 * progress / max) : 0;
                    if (percent > lastProgress) {
                        callback.onProgress(percent);
                        lastProgress = percent;
                        Log.i(TAG, "onProgress: " + percent);
                    }
                }
            });
            cosUploadTask.setTransferStateListener(new TransferStateListener() {
                @Override
                public void onStateChanged(TransferState state) {
                    Log.i(TAG, state + "");
                    // Every SDK state change is passed on unfiltered.
                    callback.onStateChanged(state);
                }
            });
        }
    }

    /**
     * Logs the client and service error details plus bucket and path, then reports them through
     * SoftUseUploadController; the separate count report is sent only when a service exception
     * exists.
     */
    private void printFailedMessage(CosXmlClientException exception, CosXmlServiceException serviceException) {
        // Each part keeps its label and is empty after it when the matching exception is null.
        String cosFailedMessageClientMessage = "clientMessage :" + (exception == null ? "" : String.valueOf(exception.getMessage()));
        String cosFailedMessageServiceErrorCode = "serviceErrorCode :" + (serviceException == null ? "" : String.valueOf(serviceException.getErrorCode()));
        String cosFailedMessageServiceErrorMessage = "serviceErrorMessage :" + (serviceException == null ? "" : String.valueOf(serviceException.getErrorMessage()));
        String cosFailedMessageRequestId = "serviceRequestId:" + (serviceException == null ? "" : String.valueOf(serviceException.getRequestId()));
        String cosFailleBucket = "bucket :" + bucket;
        String cosFailleSrcPath = "srcPath :" + fileInfo.cosPath;
        Log.i(TAG, cosFailedMessageClientMessage);
        Log.i(TAG, cosFailedMessageServiceErrorCode);
        Log.i(TAG, cosFailedMessageServiceErrorMessage);
        Log.i(TAG, cosFailedMessageRequestId);
        Log.i(TAG, cosFailleBucket);
        Log.i(TAG, cosFailleSrcPath);

        if (serviceException != null) {
            SoftUseUploadController.reportCount(36141, false);
        }
        SoftUseUploadController.reportStringParams(36149, false, cosFailedMessageClientMessage, cosFailedMessageServiceErrorCode, cosFailedMessageServiceErrorMessage, cosFailedMessageRequestId, cosFailleBucket, cosFailleSrcPath);
    }

    /**
     * 暂停任务, 不会清除之前的上传记录
     */
    @Override
    public void pause() {
        // Stores the SDK task's current uploadId so a later task for this path can continue; the
        // count report is sent even when start never ran.
        if (cosUploadTask != null) {
            cosUploadTask.pause();
            helper.addToUpload(srcPath, cosUploadTask.getUploadId());
        }
        SoftUseUploadController.reportCount(36072, false);
    }

    /**
     * 暂停任务且清除上传记录
     */
    public void pauseAndCleanCache() {
        // Unlike pause, this deletes the record, so the next upload of this file starts from the
        // beginning.
        if (cosUploadTask != null) {
            cosUploadTask.pause();
            helper.deleteToUpload(srcPath);
        }
    }

    /**
     * 恢复上传
     */
    @Override
    public void resume() {
        if (cosUploadTask != null) {
            cosUploadTask.resume();
        }
    }

    /**
     * 取消上传
     */
    @Override
    public void cancel() {
        if (cosUploadTask != null) {
            // Before start nothing happens here and the task stays registered; afterwards
            // removeSelf also deletes the stored id, so a cancelled upload is not resumed later.
            cosUploadTask.cancel();
            removeSelf();
        }
    }

    @Override
    public void removeSelf() {
        // Reached on success and on cancel; drops the task from the manager and deletes the resume
        // record for srcPath.
        manager.removeTask(this);
        helper.deleteToUpload(srcPath);
    }

    /**
     * 获取uploadid
     */
    public String getUploadId() {
        return cosUploadTask.getUploadId();
    }

    public String getSrcPath() {
        return srcPath;
    }

    /**
     * 外部回调接口
     */
    public interface IUploadCallback {
        /**
         * 上传进度回调
         *
         * @param percent 进度
         */
        void onProgress(int percent);

        /**
         * Receives each TransferState the SDK reports.
         */
        void onStateChanged(TransferState state);

        /**
         * 上传成功回调
         *
         * @param url 上传后的访问地址
         */
        void onSuccess(String url);

        /**
         * 上传失败回调
         *
         * @param errMsg 错误信息
         */
        void onFail(String errMsg);
    }

    public IUploadCallback getCallback() {
        return callback;
    }

    public void setCallback(IUploadCallback callback) {
        this.callback = callback;
    }

}
