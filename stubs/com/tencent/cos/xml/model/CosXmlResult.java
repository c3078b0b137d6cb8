// Stands in for com.tencent.cos.xml.model.CosXmlResult of the COS Android SDK (no registry serves
// it). In the local-folder replacement accessUrl is the file URI of the stored object.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public String accessUrl;
}
