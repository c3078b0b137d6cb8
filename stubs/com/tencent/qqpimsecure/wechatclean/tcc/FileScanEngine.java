// Stands in for com.tencent.qqpimsecure.wechatclean.tcc.FileScanEngine, the Java face of the
// WeChat-clean SDK's native file-scan engine (no registry serves it). The engine is not available:
// scans find nothing.
package com.tencent.qqpimsecure.wechatclean.tcc;

public abstract class FileScanEngine {

    /**
     * Would scan rootPath below the storage root storagePath, reporting to the engine's callback.
     */
    public void scanPath(String storagePath, String rootPath) {
    }

    /**
     * Image height and width (in that order) the engine reads from the file's header; 0 when not
     * known.
     */
    public int[] getBound(String path) {
        return new int[]{0, 0};
    }

    /**
     * What the engine reports while it scans; every report is ignored unless overridden.
     */
    public abstract static class SimpleCallback {

        public void onFoundKeySoftRubbish(String pkgName, String[] fileName, long creatTime, long[] duration,
                                          long[] modifyTime) {
        }

        public void onFoundSoftRubbish(String key, String detailPath, String fileName, long lastModifyTime) {
        }

        public void onRefreshCurPath(String curPath) {
        }

        public void onFoundComRubbish(String type, String filePath, long size) {
        }

        /**
         * The scan rule for key; "" for none.
         */
        public String getDetailRule(String key) {
            return "";
        }

        public void onFoundEmptyDir(String path, long size) {
        }
    }
}
