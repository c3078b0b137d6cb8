// Stands in for com.tencent.cos.xml.transfer.TransferManager of the COS Android SDK (no registry
// serves it): starts upload and download tasks against the local folder that stands in for the
// storage service (see CosXmlService).
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class TransferManager {

    private final CosXmlService service;
    private final TransferConfig config;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
        this.config = config != null ? config : new TransferConfig.Builder().build();
    }

    /**
     * Starts uploading; a non-null uploadId continues that multipart upload.
     */
    public COSXMLUploadTask upload(PutObjectRequest request, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(service, config, request, uploadId);
        task.start();
        return task;
    }

    public COSXMLDownloadTask download(Context context, GetObjectRequest request) {
        COSXMLDownloadTask task = new COSXMLDownloadTask(service, request);
        task.start();
        return task;
    }
}
