// Stands in for com.tencent.cos.xml.model.object.GetObjectRequest of the COS Android SDK (no
// registry serves it): downloads one object into a local folder, under the last segment of its key
// unless a save file name is set.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetObjectRequest extends CosXmlRequest {

    private final String savePath;
    private String saveFileName;

    public GetObjectRequest(String bucket, String cosPath, String savePath) {
        super(bucket, cosPath);
        this.savePath = savePath;
    }

    public void setSaveFileName(String saveFileName) {
        this.saveFileName = saveFileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getSaveFileName() {
        if (saveFileName != null && saveFileName.length() > 0) {
            return saveFileName;
        }
        String key = getCosPath();
        if (key == null) {
            return null;
        }
        int slash = key.lastIndexOf('/');
        return slash >= 0 ? key.substring(slash + 1) : key;
    }
}
