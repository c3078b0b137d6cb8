// Stands in for com.tencent.cos.xml.model.object.InitMultipartUploadRequest of the COS Android SDK
// (no registry serves it): starts a multipart upload of one object.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class InitMultipartUploadRequest extends CosXmlRequest {

    public InitMultipartUploadRequest(String bucket, String cosPath) {
        super(bucket, cosPath);
    }
}
