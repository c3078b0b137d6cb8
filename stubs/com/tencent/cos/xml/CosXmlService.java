// Stands in for com.tencent.cos.xml.CosXmlService of the COS Android SDK (cloud object storage
// client), which no registry serves. This replacement keeps the objects in a local folder instead
// of a bucket on the network: the folder named by the system property "cos.local.root", or
// "cos" under the app's files dir. An object is the file <root>/<bucket>/<key>; its x-cos-meta-*
// metadata goes to <root>/.meta/<bucket>/<key>.properties; a multipart upload collects its parts
// in <root>/.multipart/<uploadId>/. Callbacks run on a background thread, as with the SDK.
package com.tencent.cos.xml;

import android.content.Context;
import android.net.Uri;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.PresignedUrlRequest;
import com.tencent.cos.xml.model.object.InitMultipartUploadRequest;
import com.tencent.cos.xml.model.object.InitMultipartUploadResult;
import com.tencent.cos.xml.model.tag.InitiateMultipartUpload;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CosXmlService {

    /** System property naming the folder that stands in for the storage service. */
    public static final String LOCAL_ROOT_PROPERTY = "cos.local.root";

    // Client error codes as the SDK numbers them.
    public static final int CLIENT_INVALID_ARGUMENT = 10000;
    public static final int CLIENT_SOURCE_NOT_FOUND = 10003;
    public static final int CLIENT_IO_ERROR = 20000;

    private static final ExecutorService REQUEST_EXECUTOR = Executors.newSingleThreadExecutor();

    private final File root;
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
        String configured = System.getProperty(LOCAL_ROOT_PROPERTY);
        if (configured != null && configured.length() > 0) {
            root = new File(configured);
        } else {
            root = new File(context.getFilesDir(), "cos");
        }
    }

    /**
     * Starts a multipart upload of the request's object and answers with its new id.
     */
    public void initMultipartUploadAsync(final InitMultipartUploadRequest request, final CosXmlResultListener listener) {
        REQUEST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String uploadId = initMultipartUpload(request.getBucket(), request.getCosPath());
                    InitMultipartUploadResult result = new InitMultipartUploadResult();
                    result.initMultipartUpload = new InitiateMultipartUpload();
                    result.initMultipartUpload.uploadId = uploadId;
                    result.accessUrl = Uri.fromFile(objectFile(request.getBucket(), request.getCosPath())).toString();
                    if (listener != null) {
                        listener.onSuccess(request, result);
                    }
                } catch (CosXmlClientException e) {
                    if (listener != null) {
                        listener.onFail(request, e, null);
                    }
                }
            }
        });
    }

    /**
     * The local object has no signature to carry; the URL is its file URI with the method as the
     * query, so more parameters can be joined with '&'.
     */
    public String getPresignedURL(PresignedUrlRequest request) throws CosXmlClientException {
        File file = objectFile(request.getBucket(), request.getCosPath());
        String method = request.getRequestMethod() == null ? "GET" : request.getRequestMethod();
        return Uri.fromFile(file).toString() + "?method=" + method.toLowerCase();
    }

    /**
     * The file of one object. The key may not leave the bucket's folder.
     */
    public File objectFile(String bucket, String key) throws CosXmlClientException {
        return resolve(new File(root, checkName(bucket, "bucket")), key);
    }

    File metaFile(String bucket, String key) throws CosXmlClientException {
        File metaRoot = new File(new File(root, ".meta"), checkName(bucket, "bucket"));
        return new File(resolve(metaRoot, key).getPath() + ".properties");
    }

    /**
     * Creates the folder of a new multipart upload, which records the object it belongs to.
     */
    public String initMultipartUpload(String bucket, String key) throws CosXmlClientException {
        objectFile(bucket, key);
        String uploadId = UUID.randomUUID().toString().replace("-", "");
        File dir = new File(new File(root, ".multipart"), uploadId);
        if (!dir.mkdirs()) {
            throw new CosXmlClientException(CLIENT_IO_ERROR, "cannot create " + dir);
        }
        try {
            writeBytes(new File(dir, "object"), (bucket + "/" + key).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new CosXmlClientException(CLIENT_IO_ERROR, "cannot start multipart upload", e);
        }
        return uploadId;
    }

    /**
     * The folder of an existing multipart upload of this object; an unknown id, or one started
     * for another object, is answered like the service does, with 404 NoSuchUpload.
     */
    public File multipartDir(String uploadId, String bucket, String key) throws CosXmlServiceException {
        File dir = new File(new File(root, ".multipart"), checkUploadId(uploadId));
        File object = new File(dir, "object");
        String owner = null;
        if (object.isFile()) {
            try {
                owner = new String(readBytes(object), StandardCharsets.UTF_8);
            } catch (IOException e) {
                owner = null;
            }
        }
        if (owner == null || !owner.equals(bucket + "/" + key)) {
            throw new CosXmlServiceException(404, "NoSuchUpload",
                    "The specified multipart upload does not exist.", uploadId);
        }
        return dir;
    }

    public void abortMultipartUpload(String uploadId) {
        if (uploadId == null || !uploadId.matches("[0-9a-zA-Z]+")) {
            return;
        }
        deleteTree(new File(new File(root, ".multipart"), uploadId));
    }

    public void writeMetadata(String bucket, String key, Map<String, String> metadata) throws CosXmlClientException {
        File meta = metaFile(bucket, key);
        if (metadata == null || metadata.isEmpty()) {
            meta.delete();
            return;
        }
        Properties properties = new Properties();
        properties.putAll(metadata);
        File parent = meta.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new CosXmlClientException(CLIENT_IO_ERROR, "cannot create " + parent);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(meta);
            properties.store(out, null);
        } catch (IOException e) {
            throw new CosXmlClientException(CLIENT_IO_ERROR, "cannot write metadata of " + key, e);
        } finally {
            closeQuietly(out);
        }
    }

    private static String checkName(String name, String what) throws CosXmlClientException {
        if (name == null || name.length() == 0 || name.contains("/") || name.contains("\\")
                || name.equals(".") || name.equals("..") || name.startsWith(".")) {
            throw new CosXmlClientException(CLIENT_INVALID_ARGUMENT, "invalid " + what + ": " + name);
        }
        return name;
    }

    private static String checkUploadId(String uploadId) throws CosXmlServiceException {
        if (uploadId == null || !uploadId.matches("[0-9a-zA-Z]+")) {
            throw new CosXmlServiceException(404, "NoSuchUpload",
                    "The specified multipart upload does not exist.", String.valueOf(uploadId));
        }
        return uploadId;
    }

    private static File resolve(File base, String key) throws CosXmlClientException {
        if (key == null) {
            throw new CosXmlClientException(CLIENT_INVALID_ARGUMENT, "object key is null");
        }
        String trimmed = key;
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        if (trimmed.length() == 0 || trimmed.endsWith("/")) {
            throw new CosXmlClientException(CLIENT_INVALID_ARGUMENT, "invalid object key: " + key);
        }
        for (String segment : trimmed.split("/")) {
            if (segment.length() == 0 || segment.equals(".") || segment.equals("..")) {
                throw new CosXmlClientException(CLIENT_INVALID_ARGUMENT, "invalid object key: " + key);
            }
        }
        return new File(base, trimmed);
    }

    private static void writeBytes(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } finally {
            in.close();
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
