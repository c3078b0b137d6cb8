// Stands in for com.tencent.cos.xml.listener.CosXmlProgressListener of the COS Android SDK (no
// registry serves it): bytes transferred so far against the total.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
