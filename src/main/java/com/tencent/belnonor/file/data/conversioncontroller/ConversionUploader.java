/*
 * Uploads an item's source file using the parameters in its cfg field and reports the outcome
 * through UploadCallback. uploadToCos builds a CosManager from the given Context and creates a
 * task for srcPath. It maps each progress percent into the item's progress, posts a progress event
 * each time, then starts the task.
 */
package com.tencent.belnonor.file.data.conversioncontroller;

import android.content.Context;
import android.util.Log;

import com.tencent.cos.CosManager;
import com.tencent.cos.CosUploadTask;
import com.tencent.cos.xml.transfer.TransferState;

import org.greenrobot.eventbus.EventBus;

import event.ConversionProgressEvent;

public class ConversionUploader {

    public void uploadToCos(Context context, final ConversionItem itemf, final UploadCallback callback) {
        Log.i("FileConversion", "uploadToCos call: ");
        CosManager cosManager = new CosManager(context);
        CosUploadTask task = cosManager.createUploadTask(itemf.cfg, itemf.srcPath, new CosUploadTask.IUploadCallback() {

            @Override
            public void onProgress(int progress) {

                Log.i("FileConversion", "uploadToCos progress: " + progress);
                // Half the upload percent, never below 5: 8 gives 4, which is raised to 5, and 80
                // gives 40. For a cloud item anything up to 25 shows as 25, so 30 gives 15 and
                // then 25.
                itemf.progress = progress / 2;
                if (itemf.progress <= 5) {
                    itemf.progress = 5;
                }

                if (itemf.cloudFileInfo != null && itemf.progress <= 25) {
                    //从云端重新下载的转化，再跳到这里时，progress会被重置为0，造成界面闪跳，所以少补一点
                    itemf.progress = 25;
                }

                EventBus.getDefault().post(new ConversionProgressEvent(itemf));
            }

            @Override
            public void onSuccess(String url) {
                Log.i("FileConversion", "uploadToCos success: ");
                if (callback != null) {
                    callback.onUploadSuccess();
                }
            }

            @Override
            public void onFail(String error) {
                Log.i("FileConversion", "uploadToCos fail: " + error);
                if (callback != null) {
                    callback.onUploadFail();
                }
            }

            @Override
            public void onStateChanged(TransferState state) {
                Log.i("FileConversion", "uploadToCos onStateChanged: " + state.name());
                if (callback != null) {
                    // A FAILED state change is also passed on as a failure; other states are only
                    // logged.
                    if (state == TransferState.FAILED) {
                        callback.onUploadFail();
                    }
                }
            }
        });

        task.start();

    }

    /**
     * ConversionManager implements this interface: success moves the task to step 3, and failure
     * marks step 2 as failed.
     */
    public interface UploadCallback {

        void onUploadSuccess();

        void onUploadFail();
    }

}
