// Stands in for com.tencent.cos.xml.transfer.COSXMLDownloadTask of the COS Android SDK (no registry
// serves it): copies one object out of the local folder that stands in for the storage service
// (see CosXmlService) into the request's save folder. The bytes go to "<name>.cosdownload" first,
// so a paused download resumes from what it already has; a missing object fails with 404
// NoSuchKey.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.GetObjectRequest;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class COSXMLDownloadTask extends COSXMLTask {

    private final GetObjectRequest getRequest;

    COSXMLDownloadTask(CosXmlService service, GetObjectRequest request) {
        super(service, request);
        this.getRequest = request;
    }

    @Override
    protected CosXmlResult execute(int myRun)
            throws CosXmlClientException, CosXmlServiceException, TransferStopped {
        if (service == null) {
            throw new CosXmlClientException(CosXmlService.CLIENT_INVALID_ARGUMENT, "no COS service to download from");
        }
        File object = service.objectFile(getRequest.getBucket(), getRequest.getCosPath());
        if (!object.isFile()) {
            throw new CosXmlServiceException(404, "NoSuchKey", "The specified key does not exist.",
                    getRequest.getCosPath());
        }
        File target = targetFile();
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new CosXmlClientException(CosXmlService.CLIENT_IO_ERROR, "cannot create " + parent);
        }
        File partial = partialFile(target);
        long size = object.length();
        try {
            long done = partial.isFile() ? partial.length() : 0;
            if (done > size) {
                partial.delete();
                done = 0;
            }
            progress(done, size);
            InputStream in = new FileInputStream(object);
            try {
                long skipped = 0;
                while (skipped < done) {
                    long n = in.skip(done - skipped);
                    if (n <= 0) {
                        throw new IOException("object shorter than the part already downloaded");
                    }
                    skipped += n;
                }
                OutputStream out = new FileOutputStream(partial, true);
                try {
                    copy(in, out, size - done, done, size, myRun);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!partial.renameTo(target)) {
                throw new IOException("cannot move " + partial + " to " + target);
            }
        } catch (IOException e) {
            throw new CosXmlClientException(CosXmlService.CLIENT_IO_ERROR, "download failed: " + e.getMessage(), e);
        }
        progress(size, size);
        CosXmlResult result = new CosXmlResult();
        result.accessUrl = Uri.fromFile(object).toString();
        return result;
    }

    private File targetFile() throws CosXmlClientException {
        String name = getRequest.getSaveFileName();
        if (getRequest.getSavePath() == null || name == null || name.length() == 0
                || name.contains("/") || name.equals(".") || name.equals("..")) {
            throw new CosXmlClientException(CosXmlService.CLIENT_INVALID_ARGUMENT,
                    "invalid save path: " + getRequest.getSavePath() + " / " + name);
        }
        return new File(getRequest.getSavePath(), name);
    }

    private static File partialFile(File target) {
        return new File(target.getPath() + ".cosdownload");
    }

    @Override
    protected void onCanceled() {
        try {
            partialFile(targetFile()).delete();
        } catch (CosXmlClientException ignored) {
            // nothing was written for an invalid save path
        }
    }
}
