/*
 * Runs one rule-driven file scan under a root path and turns what the scan engine reports into
 * RubbishModel objects handed to a FoundCallback. A caller configures the instance through the
 * setters, above all setScanSoftRubbish, and then calls syncScanAndCache. That method builds a
 * filter chain from the flags, initialises an engine with this object as its callback, scans, and
 * releases the engine. The static addRunningRootPath and removeRunningRootPath let callers keep
 * scans of the same root path from overlapping across instances.
 */
package com.tencent.qqpimsecure.wechatclean.scanner;

import com.tencent.qqpimsecure.wechatclean.tcc.FileScanEngine;
import com.tencent.qqpimsecure.wechatclean.tcc.FileScanEngineImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RootIntegratedScanner extends FileScanEngine.SimpleCallback implements Cancelable {
    public static final int TYPE_HOT_DIR = 0x00000004;
    public static final int TYPE_ONLY_CAN_DELETE = 0x00000000;
    public static final int TYPE_ONLY_CAREFULE = 0x00000001;
    public static final int TYPE_SCAN_ALL = 0x00000002;
    public static final int TYPE_SCAN_WECHAT = 0x00000003;
    public static final int TYPE_SCAN_WECHAT_IMAGE = 0x00000005;
    /**
     * Root paths currently claimed by addRunningRootPath, shared by every instance; both lists are
     * touched only while holding lock. mBlockingRootPathSet holds one entry per waiting thread, so
     * a path can appear in it several times.
     */
    private static List<String> mRunningRootPathSet = new ArrayList<String>();
    private static List<String> mBlockingRootPathSet = new ArrayList<String>();
    private static Lock lock = new ReentrantLock();
    private static Condition cond = lock.newCondition();
    APPState mAppState;
    FileScanEngineImpl mEngine;
    SoftRootPath mSoftRootPath;
    List<String> mWhitePaths;
    
    boolean mScanSoftRubbish = false;
    boolean mScanEmptyDir = false;
    boolean mRefreshCurDir = false;
    boolean mRefreshProgress = false;
    boolean mCacheAsync = false;
    
    int mScanSoftType = TYPE_ONLY_CAN_DELETE;
    boolean mEnableWechatImage = true;
    boolean mAnalyseWechatImage = false;
    
    boolean mCanceled = false;
    long mWechatIamgeSize = 0;
    
    String mRootPath;
    FoundCallback mFoundCallback;
    
    /**
     * Blocks until no caller holds an equal rootPath, then claims it; every claim must be paired
     * with one removeRunningRootPath call. Matching uses equals, so "/a" and "/a/" are different
     * paths. An interrupt does not end the wait: it is re-asserted once the path is claimed, and
     * the method returns true.
     */
    public static boolean addRunningRootPath(String rootPath, boolean igoreCache) {
        lock.lock();
        boolean res = true;
        try {
            boolean interrupted = false;
            while (mRunningRootPathSet.contains(rootPath)) {
                //正在运行
                mBlockingRootPathSet.add(rootPath);
                try {
                    // await releases lock while waiting. The path is checked again after each
                    // wake-up or interrupt, and added to the running list once it is free.
                    cond.await();
                }catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupted = true;
                } finally {
                    mBlockingRootPathSet.remove(rootPath);
                }
            } 
            mRunningRootPathSet.add(rootPath);
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }finally {
            lock.unlock();
        }
        return res;
    }
    
    /**
     * Signals only if some thread waits on this exact path. Because one Condition serves all
     * paths, waiters on other paths also wake and go back to waiting.
     */
    public static void removeRunningRootPath(String rootPath) {
        lock.lock();
        try {
            mRunningRootPathSet.remove(rootPath);
            if (mBlockingRootPathSet.contains(rootPath)) {
                //唤醒所有等待者，各自重新检查路径
                cond.signalAll();
            }
        }finally {
            lock.unlock();
        }
    }
    
    public RootIntegratedScanner(String rootPath, FoundCallback foundCallback) {
        this.mRootPath = rootPath;
        this.mFoundCallback = foundCallback;
    }
    
    public void setCacheAsync(boolean cacheAsync) {
        mCacheAsync = cacheAsync;
    }
    
    public void setEnableWechatImage(boolean enableWechatImage) {
        mEnableWechatImage = enableWechatImage;
    }
    
    public void setWhitePaths(final List<String> whitePaths) {
        mWhitePaths = whitePaths;
    }
    
    public void setScanEmptyDir(boolean scanEmptyDir) {
        mScanEmptyDir = scanEmptyDir;
    }
    
    public void setRefreshCurDir(boolean refreshCurDir) {
        mRefreshCurDir = refreshCurDir;
    }
    
    /**
     * A null root leaves soft-rubbish scanning off. Otherwise this call enables SoftRubbishFilter
     * and fixes the APPState stamped on every model; with mIsAllPkgDelete false, only
     * IMPORTANCE_CAN_DELETE rules are suggested. The soft-rubbish callbacks read these fields, so
     * the call must come before syncScanAndCache.
     */
    public void setScanSoftRubbish(SoftRootPath root, int type) {
        if (root == null) 
            return;
        mScanSoftRubbish = true;
        mSoftRootPath = root;
        mScanSoftType = type;
        
        mAppState = new APPState();
        mAppState.mAppName = "微信";
        mAppState.mIsAllPkgDelete = false;
        mAppState.mPkgName = "com.tencent.mm";
    }
    
    /**
     * Scans on the calling thread and returns once ScanHelper.scanStorageList does, with findings
     * delivered through the callbacks in the meantime. WhitePathFilter is always first in the
     * chain. Returns false if init fails or if cancel was called at any time before the return,
     * including before the scan began.
     */
    public boolean syncScanAndCache() {
        long start = System.currentTimeMillis();
        FilterLinkBuilder flb = new FilterLinkBuilder();
        flb.addFilter("WhitePathFilter");
        if (mRefreshProgress) {
            flb.addFilter("ProgressFilter");
        }
        if (mRefreshCurDir) {
            flb.addFilter("RefreshPathFilter");
        }
        if (mScanEmptyDir) {
            flb.addFilter("EmptyDirFilter");
        }
        if (mScanSoftRubbish) {
            flb.addFilter("SoftRubbishFilter");
        }
        mEngine = new FileScanEngineImpl();
        if (null == mEngine || !mEngine.init(this, flb.build())) {
            return false;
        }
        if (mScanSoftRubbish) {
            mEngine.setRootPaths(new String[] {mSoftRootPath.mRootPath});
            mEngine.setScanConfig(1, null);
        }
        ScanHelper.scanStorageList(mEngine, mRootPath, this);
        
        mEngine.release();
        mEngine = null;
        return !mCanceled;
    }

    @Override
    public void cancel() {
        if (null != mEngine) {
            mEngine.cancel();
        }
        mCanceled = true;
    }

    @Override
    public boolean isCancel() {
        return mCanceled;
    }

    @Override
    public void onFoundKeySoftRubbish(String pkgName, String[] fileName, long creatTime, long[] duration, long[] modifyTime) {
        try {
            onFoundSoftRubbish(pkgName, Arrays.asList(fileName), creatTime / 1000);
        }catch (Throwable e) {
            //ignore
        }
    }

    @Override
    public void onFoundSoftRubbish(String key, String detailPath, String fileName, long last_modify_time) {
        // Joins the two parts without adding a separator: "/a/b/" and "x.jpg" give "/a/b/x.jpg",
        // and a null fileName leaves detailPath as it is.
        String path = detailPath + (fileName == null ? "" : fileName);
        List<String> fileNames = new ArrayList<String>();
        fileNames.add(path);
        try {
            onFoundSoftRubbish(key, fileNames, last_modify_time / 1000);
        }catch (Throwable e) {
            //ignore
        }
    }
    
    public void onFoundSoftRubbish(String key, List<String> fileNames, long modify_time) throws Throwable {
        // Key 0 resolves to the shared other-rubbish rule; an id that matches no rule drops the
        // finding silently.
        SoftDetailPath detailPath = mSoftRootPath.findDetailPath(key);
        if (detailPath == null) {
            return;
            
        }
        // For the rule whose description is the chat-image label, each file becomes its own model
        // so it can carry an image-type code in extAttr. Every other rule groups all its files
        // into one model.
        if ("聊天图片".equals(detailPath.mDescription)) {
            for (String filePath : fileNames) {
                RubbishModel model = ScanHelper.createRubbishModel(detailPath, mAppState, filePath, modify_time);
                model.extAttr = ScanHelper.getWechatImageType(filePath, mEngine);
                notifyFoundRubbish(model);
            }
        }else {
            RubbishModel model = ScanHelper.createRubbishModel(detailPath, mAppState, fileNames, modify_time);
            notifyFoundRubbish(model);
        }
    }
    
    private void notifyFoundRubbish(RubbishModel model) {
        if (model != null) {
            if (mFoundCallback != null) {
                mFoundCallback.onFoundRubbish(model);
            }
        }
    }
    
    @Override
    public void onRefreshCurPath(String curPath) {
        if (mFoundCallback != null) {
            mFoundCallback.onRefreshCurPath(curPath);
        }
    }

    @Override
    public void onFoundComRubbish(String type, String filePath, long size) {
        ;
    }
    
    /**
     * Returns the encoding of the whole SoftRootPath whatever key is asked for, built with scanAll
     * false. Without soft rubbish the engine gets an empty rule.
     */
    @Override
    public String getDetailRule(String key) {
        if (mSoftRootPath == null)
            return "";
        return ScanHelper.buildToScanAll(mSoftRootPath, false);
    }

    @Override
    public void onFoundEmptyDir(String path, long size) {
    }
    
    static class FoundInfo {
        public String mKey;
        public List<String> mPaths;
        public long mSize;
    }
}
