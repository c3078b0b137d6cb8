// Stands in for com.tencent.cos.xml.model.PresignedUrlRequest of the COS Android SDK (no registry
// serves it): asks for a URL that reads one object with the given method.
package com.tencent.cos.xml.model;

public class PresignedUrlRequest extends CosXmlRequest {

    private String requestMethod = "GET";

    public PresignedUrlRequest(String bucket, String cosPath) {
        super(bucket, cosPath);
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getRequestMethod() {
        return requestMethod;
    }
}
