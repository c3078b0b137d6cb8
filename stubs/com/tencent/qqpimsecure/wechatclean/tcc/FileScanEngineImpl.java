// Stands in for com.tencent.qqpimsecure.wechatclean.tcc.FileScanEngineImpl, the WeChat-clean SDK's
// native file-scan engine (no registry serves it). The native engine is not available: init fails,
// so no scan runs.
package com.tencent.qqpimsecure.wechatclean.tcc;

public class FileScanEngineImpl extends FileScanEngine {

    /**
     * Would load the native engine with callback and the filter chain filterLink; answers false
     * (not available).
     */
    public boolean init(SimpleCallback callback, String filterLink) {
        return false;
    }

    public void setRootPaths(String[] rootPaths) {
    }

    public void setScanConfig(int type, String config) {
    }

    public void cancel() {
    }

    public void release() {
    }
}
