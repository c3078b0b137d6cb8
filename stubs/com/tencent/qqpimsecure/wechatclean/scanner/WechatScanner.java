// Stands in for com.tencent.qqpimsecure.wechatclean.scanner.WechatScanner of the WeChat-clean SDK
// (no registry serves it; it drives the SDK's native scan engine). The engine is not available:
// no scan starts, so no listener call ever comes, and the found size stays 0.
package com.tencent.qqpimsecure.wechatclean.scanner;

import android.content.Context;

public class WechatScanner {

    private final WechatDataMgr dataMgr = new WechatDataMgr();

    public interface OnScannerListener {
        void onScannerProgess(RubbishModel rubbish);

        void onScannerEnd();
    }

    /**
     * Would scan WeChat's files, reporting each rubbish item and the end to listener.
     */
    public void start(Context context, OnScannerListener listener) {
    }

    /**
     * What the scan found.
     */
    public WechatDataMgr getWechatDataMgr() {
        return dataMgr;
    }

    /**
     * The rubbish a scan found.
     */
    public static class WechatDataMgr {
        private long totalSize;

        /**
         * Bytes of rubbish found.
         */
        public long getTotalSize() {
            return totalSize;
        }
    }
}
