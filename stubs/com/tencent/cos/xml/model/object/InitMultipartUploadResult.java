// Stands in for com.tencent.cos.xml.model.object.InitMultipartUploadResult of the COS Android SDK
// (no registry serves it): carries the new upload's id.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.tag.InitiateMultipartUpload;

public class InitMultipartUploadResult extends CosXmlResult {
    public InitiateMultipartUpload initMultipartUpload;
}
