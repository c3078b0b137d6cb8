// Stands in for com.tencent.qqpimsecure.wechatclean.tcc.FileScanEngine, the Java face of the
// WeChat-clean SDK's file-scan engine (no registry serves it; the SDK's engine is native): a scan of
// a folder under the phone's storage by the rules its callback gives, reporting to that callback.
// FileScanEngineImpl does the scan in Java.
package com.tencent.qqpimsecure.wechatclean.tcc;

import android.graphics.BitmapFactory;

public abstract class FileScanEngine {

    /**
     * Scans rootPath below the storage root storagePath, reporting to the engine's callback.
     */
    public abstract void scanPath(String storagePath, String rootPath);

    /**
     * Image height and width (in that order) read from the file's header; 0 when not known.
     */
    public int[] getBound(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outHeight, 0), Math.max(options.outWidth, 0)};
    }

    /**
     * What the engine reports while it scans; every report is ignored unless overridden.
     */
    public abstract static class SimpleCallback {

        /**
         * The files fileName (full paths) a rule (pkgName: the rule's key) found, with their
         * modification times.
         */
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
         * The scan rules for the root path key; "" for none.
         */
        public String getDetailRule(String key) {
            return "";
        }

        public void onFoundEmptyDir(String path, long size) {
        }
    }
}
