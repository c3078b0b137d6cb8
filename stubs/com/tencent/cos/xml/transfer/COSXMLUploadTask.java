// Stands in for com.tencent.cos.xml.transfer.COSXMLUploadTask of the COS Android SDK (no registry
// serves it): uploads a local file into the local folder that stands in for the storage service
// (see CosXmlService). A file from the part threshold on, or any upload given an upload id, goes
// in parts: whole parts already received under that id are kept, so a paused or failed upload
// resumes where it stopped. An unknown upload id fails with 404 NoSuchUpload.
package com.tencent.cos.xml.transfer;

import android.net.Uri;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class COSXMLUploadTask extends COSXMLTask {

    private final PutObjectRequest putRequest;
    private final TransferConfig config;
    private volatile String uploadId;

    COSXMLUploadTask(CosXmlService service, TransferConfig config, PutObjectRequest request, String uploadId) {
        super(service, request);
        this.putRequest = request;
        this.config = config;
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }

    @Override
    protected CosXmlResult execute(int myRun)
            throws CosXmlClientException, CosXmlServiceException, TransferStopped {
        if (service == null) {
            throw new CosXmlClientException(CosXmlService.CLIENT_INVALID_ARGUMENT, "no COS service to upload to");
        }
        String bucket = putRequest.getBucket();
        String key = putRequest.getCosPath();
        File target = service.objectFile(bucket, key);
        File source = putRequest.getSrcPath() == null ? null : new File(putRequest.getSrcPath());
        if (source == null || !source.isFile()) {
            throw new CosXmlClientException(CosXmlService.CLIENT_SOURCE_NOT_FOUND,
                    "upload source not found: " + putRequest.getSrcPath());
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new CosXmlClientException(CosXmlService.CLIENT_IO_ERROR, "cannot create " + parent);
        }
        long size = source.length();
        try {
            if (uploadId == null && size < config.getDivisionForUpload()) {
                uploadWhole(source, target, size, myRun);
            } else {
                uploadInParts(source, target, size, bucket, key, myRun);
            }
        } catch (IOException e) {
            throw new CosXmlClientException(CosXmlService.CLIENT_IO_ERROR, "upload failed: " + e.getMessage(), e);
        }
        service.writeMetadata(bucket, key, putRequest.getXCOSMeta());
        CosXmlResult result = new CosXmlResult();
        result.accessUrl = Uri.fromFile(target).toString();
        return result;
    }

    private void uploadWhole(File source, File target, long size, int myRun) throws IOException, TransferStopped {
        File temp = new File(target.getPath() + ".uploading");
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                copy(in, out, -1, 0, size, myRun);
            } finally {
                out.close();
            }
        } catch (TransferStopped stopped) {
            temp.delete();
            throw stopped;
        } finally {
            in.close();
        }
        moveInto(temp, target);
        progress(size, size);
    }

    private void uploadInParts(File source, File target, long size, String bucket, String key, int myRun)
            throws IOException, TransferStopped, CosXmlClientException, CosXmlServiceException {
        if (uploadId == null) {
            uploadId = service.initMultipartUpload(bucket, key);
        }
        File dir = service.multipartDir(uploadId, bucket, key);
        File parts = new File(dir, "data");
        long sliceSize = Math.max(1, config.getSliceSizeForUpload());
        // Only whole parts count as received; a part cut short is sent again.
        long done = parts.isFile() ? (parts.length() / sliceSize) * sliceSize : 0;
        if (done > size) {
            done = 0;
        }
        RandomAccessFile raf = new RandomAccessFile(parts, "rw");
        try {
            raf.setLength(done);
        } finally {
            raf.close();
        }
        progress(done, size);
        InputStream in = new FileInputStream(source);
        try {
            long skipped = 0;
            while (skipped < done) {
                long n = in.skip(done - skipped);
                if (n <= 0) {
                    throw new IOException("source shorter than the parts already received");
                }
                skipped += n;
            }
            OutputStream out = new FileOutputStream(parts, true);
            try {
                while (done < size) {
                    long part = Math.min(sliceSize, size - done);
                    long copied = copy(in, out, part, done, size, myRun);
                    if (copied < part) {
                        throw new IOException("source changed during upload");
                    }
                    out.flush();
                    done += copied;
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        moveInto(parts, target);
        service.abortMultipartUpload(uploadId);
        progress(size, size);
    }

    private static void moveInto(File from, File target) throws IOException {
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!from.renameTo(target)) {
            throw new IOException("cannot move " + from + " to " + target);
        }
    }

    @Override
    protected void onCanceled() {
        if (service != null && uploadId != null) {
            service.abortMultipartUpload(uploadId);
        }
    }
}
