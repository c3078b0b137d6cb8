// Stands in for com.tencent.qqpimsecure.wechatclean.scanner.WechatScanner of the WeChat-clean SDK
// (no registry serves it). It scans WeChat's folders on a worker thread: the tree's
// RootIntegratedScanner, with the rules of the asset soft.rule (SoftRuleManager), over both places
// WeChat keeps its files (tencent/MicroMsg and Android/data/com.tencent.mm/MicroMsg), then the
// app's WeChatFileScanner for the files received in chats (documents, audio, archives), which are
// one group not suggested for cleaning. Each group found goes to the listener, then the end.
package com.tencent.qqpimsecure.wechatclean.scanner;

import android.content.Context;

import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.filescanner.ScanCallback;
import com.tencent.belnonor.filescanner.WeChatFileScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class WechatScanner {

    private static final String[] ROOT_PATHS = {"/tencent/MicroMsg", "/Android/data/com.tencent.mm/MicroMsg"};

    /** The root path the rules of soft.rule are kept under (SoftRuleManager). */
    private static final String RULE_ROOT = "/tencent/micromsg";

    /**
     * WeChatFileScanner keeps its results in lists shared by all its scans: one scan of received
     * files at a time reads them.
     */
    private static final Object RECEIVED_FILES_LOCK = new Object();

    private final WechatDataMgr dataMgr = new WechatDataMgr();

    public interface OnScannerListener {
        void onScannerProgess(RubbishModel rubbish);

        void onScannerEnd();
    }

    /**
     * Scans WeChat's files, reporting each group of rubbish and the end to listener, on a worker
     * thread.
     */
    public void start(final Context context, final OnScannerListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan(context, listener);
            }
        }, "WechatScanner").start();
    }

    private void scan(Context context, final OnScannerListener listener) {
        SoftRuleManager ruleManager = new SoftRuleManager();
        ruleManager.loadScanRule(context);
        SoftRootPath rules = ruleManager.getMatchRootPath(RULE_ROOT);
        FoundCallback found = new FoundCallback() {
            @Override
            public void onFoundRubbish(RubbishModel model) {
                dataMgr.add(model);
                listener.onScannerProgess(model);
            }

            @Override
            public void onRefreshCurPath(String curPath) {
            }
        };
        for (String rootPath : ROOT_PATHS) {
            RootIntegratedScanner scanner = new RootIntegratedScanner(rootPath, found);
            scanner.setScanSoftRubbish(rules, RootIntegratedScanner.TYPE_SCAN_WECHAT);
            RootIntegratedScanner.addRunningRootPath(rootPath, false);
            try {
                scanner.syncScanAndCache();
            } finally {
                RootIntegratedScanner.removeRunningRootPath(rootPath);
            }
        }
        RubbishModel received = scanReceivedFiles();
        if (received != null) {
            found.onFoundRubbish(received);
        }
        listener.onScannerEnd();
    }

    /**
     * The files received in chats, as WeChatFileScanner finds them (every file of the download
     * folders); null when there are none.
     */
    private RubbishModel scanReceivedFiles() {
        synchronized (RECEIVED_FILES_LOCK) {
            return scanReceivedFilesLocked();
        }
    }

    private RubbishModel scanReceivedFilesLocked() {
        final CountDownLatch done = new CountDownLatch(1);
        new WeChatFileScanner(Collections.singletonList(".*")).scan(new ScanCallback() {
            @Override
            public void onComplete() {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            return null;
        }
        List<LocalFileInfo> files = WeChatFileScanner.getAllFiles();
        if (files.isEmpty()) {
            return null;
        }
        RubbishModel model = new RubbishModel();
        for (LocalFileInfo file : files) {
            model.paths.add(file.path);
            model.size += file.size;
        }
        model.suggest = false;
        model.appName = "微信";
        model.packageName = "com.tencent.mm";
        model.description = "聊天文件";
        model.dataType = RubbishModel.DATATYPE_OTHER;
        model.type = 1;
        return model;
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
        private final List<RubbishModel> models = new ArrayList<>();

        synchronized void add(RubbishModel model) {
            models.add(model);
        }

        /**
         * Bytes of rubbish found.
         */
        public synchronized long getTotalSize() {
            long size = 0;
            for (RubbishModel model : models) {
                size += model.size;
            }
            return size;
        }

        /**
         * Bytes of the rubbish suggested for cleaning.
         */
        public synchronized long getSuggestSize() {
            long size = 0;
            for (RubbishModel model : models) {
                if (model.suggest) {
                    size += model.size;
                }
            }
            return size;
        }

        /**
         * The groups found, in the order found.
         */
        public synchronized List<RubbishModel> getRubbishModels() {
            return new ArrayList<>(models);
        }

        /**
         * Forgets the groups cleaned.
         */
        public synchronized void remove(List<RubbishModel> cleaned) {
            models.removeAll(cleaned);
        }
    }
}
