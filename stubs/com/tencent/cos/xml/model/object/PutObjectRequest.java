// Stands in for com.tencent.cos.xml.model.object.PutObjectRequest of the COS Android SDK (no
// registry serves it): uploads a local file as one object, with custom x-cos-meta-* metadata.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

import java.util.LinkedHashMap;
import java.util.Map;

public class PutObjectRequest extends CosXmlRequest {

    private final String srcPath;
    private final Map<String, String> metadata = new LinkedHashMap<>();

    public PutObjectRequest(String bucket, String cosPath, String srcPath) {
        super(bucket, cosPath);
        this.srcPath = srcPath;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setXCOSMeta(String key, String value) {
        if (key != null && value != null) {
            metadata.put(key, value);
        }
    }

    public Map<String, String> getXCOSMeta() {
        return metadata;
    }
}
