// Stands in for com.tencent.cos.xml.model.tag.InitiateMultipartUpload of the COS Android SDK (no
// registry serves it): the id of a started multipart upload.
package com.tencent.cos.xml.model.tag;

public class InitiateMultipartUpload {
    public String uploadId;
}
