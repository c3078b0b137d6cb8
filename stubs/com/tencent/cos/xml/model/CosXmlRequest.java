// Stands in for com.tencent.cos.xml.model.CosXmlRequest of the COS Android SDK (no registry serves
// it): a request on one object, named by bucket and object key (cosPath).
package com.tencent.cos.xml.model;

public abstract class CosXmlRequest {

    private final String bucket;
    private final String cosPath;

    protected CosXmlRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }
}
