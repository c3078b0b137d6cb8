/*
 * Connects the file module to outside services. The five module lifecycle calls go to the
 * registered PluginLifecycle service. The two scan methods run a FileScanManager scan, refresh
 * FileListCache, report the file count and elapsed time, and upload the reloaded file list so the
 * returned directory rules can be stored as cache groups. Both scan methods share the static
 * scanRunning flag, so only one scan of either kind runs at a time. The show methods open
 * FileHomeActivity on a chosen tab.
 */
package com.tencent.belnonor.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import app.plugin.PluginLifecycle;
import app.report2.SoftUseUploadController;
import app.service.ServiceRegistry;
import filescan.AppDirRule;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.CheckableItem;
import com.tencent.belnonor.FileMgr;
import com.tencent.belnonor.filescanner.FileScanManager;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.filescanner.ScanPathRule;
import com.tencent.belnonor.file.ui.main.FileHomeActivity;
import filecache.FileListCache;
import scanner.ScannedFileUploader;

import java.util.ArrayList;
import java.util.List;

public class Caller implements FileMgr {
    public static boolean scanEnabled;
    /**
     * Set true when a scan of either kind completes and never cleared here, so once true it stays
     * true; read through isScanFinished.
     */
    private static boolean scanFinished;
    /**
     * Guard shared by scanFiles and scanAllFiles. It is set before a scan starts and cleared only
     * in that scan's onComplete, so a request made while a scan runs is dropped and its callback
     * never fires.
     */
    private static boolean scanRunning;

    @Override
    public void initModule(Context context) {
        ServiceRegistry.getInstance().getService(PluginLifecycle.class).onCreate(context);
    }

    @Override
    public void startModule(Context context) {
        ServiceRegistry.getInstance().getService(PluginLifecycle.class).onStart(context);
    }

    @Override
    public void stopModule(Context context) {
        ServiceRegistry.getInstance().getService(PluginLifecycle.class).onResume(context);
    }

    @Override
    public void pauseModule(Context context) {
        ServiceRegistry.getInstance().getService(PluginLifecycle.class).onPause(context);
    }

    @Override
    public void destroyModule(Context context) {
        ServiceRegistry.getInstance().getService(PluginLifecycle.class).onDestroy(context);
    }

    public static boolean isScanFinished() {
        return scanFinished;
    }

    /**
     * Maps each CheckableItem to a ScanPathRule: title becomes path, enabled becomes
     * relativeToStorage, and checked becomes the rule's enabled flag. A null input gives an empty
     * list rather than null, so the scanner always receives a list.
     */
    private List<ScanPathRule> toScanFileItems(List<CheckableItem> entities) {
        List<ScanPathRule> list = new ArrayList<>();
        if (entities != null) {
            for (CheckableItem entity : entities) {
                ScanPathRule item = new ScanPathRule();
                item.path = entity.title;
                item.relativeToStorage = entity.enabled;
                item.enabled = entity.checked;
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Scans without external storage and delivers the total count only after the upload step ends,
     * whether the upload succeeds, fails or returns no rules. If the reloaded list is null or
     * empty, there is no upload and the callback is called at once.
     */
    @Override
    public void scanFiles(final ResultCallback callback, List<CheckableItem> scanItems, List<CheckableItem> limitExtItems, List<String> whiteItems, List<String> blackItems) {
        // Taken before the running check and used to report elapsed milliseconds as text; for
        // example, start 1000 and completion at 4500 report "3500".
        final long startTime = System.currentTimeMillis();
        Log.i("ScannerCaller", "scan start: ");
        if (scanRunning) {
            return;
        }
        scanRunning = true;
        FileScanManager scanManager = new FileScanManager();
        scanManager.scanWithoutExternal(new FileScanManager.ScanCallback() {
            @Override
            public void onComplete() {
                scanFinished = true;
                scanRunning = false;
                // The cache is marked dirty before reloadAllFiles, so the list read next comes
                // from the reload this scan triggers.
                FileListCache.markDirty();
                final ArrayList<LocalFileInfo> localAppInfos = FileListCache.reloadAllFiles();
                final int fileCount = FileScanManager.getTotalCount();
                final String scanTime = String.valueOf(System.currentTimeMillis() - startTime);
                SoftUseUploadController.reportStringParams(36301, false, String.valueOf(fileCount), scanTime);
                Log.i("ScannerCaller", "scan fileCount: " + fileCount);
                Log.i("ScannerCaller", "scan Time: " + scanTime);
                // Stores whether the scan counted any file; a count of 0 stores false.
                PreferenceStore.getInstance().putBoolean("LOCAL_HAS_ANY_FILE", fileCount > 0);
                // The same count and time are reported a second time under another event id.
                SoftUseUploadController.reportStringParams(36734, false, String.valueOf(fileCount), scanTime);
                if (localAppInfos != null && !localAppInfos.isEmpty()) {
                    ScannedFileUploader fileUploader = new ScannedFileUploader();
                    fileUploader.uploadFileList(localAppInfos, new ScannedFileUploader.UploadCallback() {
                        @Override
                        public void onSuccess(@Nullable ArrayList<AppDirRule> appDirRules) {
                            // On a null rule list the groups are left as they were and the
                            // callback is still called.
                            if (appDirRules == null) {
                                if (callback != null) {
                                    callback.onResult(FileScanManager.getTotalCount());
                                }
                                return;
                            }
                            Log.i("ScannerCaller", "CategoryFiles List: " + appDirRules.size());
                            FileListCache.setGroups(appDirRules);
                            if (callback != null) {
                                callback.onResult(FileScanManager.getTotalCount());
                            }
                        }

                        @Override
                        public void onFailure() {
                            if (callback != null) {
                                callback.onResult(FileScanManager.getTotalCount());
                            }
                        }
                    });
                    // Returning here stops the callback below from firing before the upload has
                    // answered; the upload callbacks deliver the result instead.
                    return;
                }
                if (callback != null) {
                    callback.onResult(FileScanManager.getTotalCount());
                }
            }
        }, toScanFileItems(scanItems), toScanFileItems(limitExtItems), whiteItems, blackItems);
    }

    /**
     * Unlike scanFiles, this delivers the count as soon as the scan completes and before the
     * upload. The upload result only updates the cache groups and never reaches the callback.
     */
    @Override
    public void scanAllFiles(final ResultCallback callback, List<CheckableItem> scanItems, List<CheckableItem> limitExtItems, List<String> whiteItems, List<String> blackItems) {
        final long startTime = System.currentTimeMillis();
        Log.i("ScannerCaller", "scanAll start: ");
        if (scanRunning) {
            return;
        }
        scanRunning = true;
        FileScanManager scanManager = new FileScanManager();
        scanManager.scanAll(new FileScanManager.ScanCallback() {
            @Override
            public void onComplete() {
                scanRunning = false;
                scanFinished = true;
                FileListCache.markDirty();
                final ArrayList<LocalFileInfo> localFileInfos;
                // The report and the logs sit inside this check, so a null callback also means no
                // 36302 report for this scan.
                if (callback != null) {
                    callback.onResult(FileScanManager.getTotalCount());
                    int fileCount = FileScanManager.getTotalCount();
                    String scanTime = String.valueOf(System.currentTimeMillis() - startTime);
                    SoftUseUploadController.reportStringParams(36302, false, String.valueOf(fileCount), scanTime);
                    Log.i("ScannerCaller", "scanAll fileCount: " + fileCount);
                    Log.i("ScannerCaller", "scanAll scanTime: " + scanTime);
                }
                // The reload happens after the callback has been called, so the caller sees the
                // count before any groups are replaced.
                localFileInfos = FileListCache.reloadAllFiles();
                if (localFileInfos == null || localFileInfos.isEmpty()) {
                    return;
                }
                ScannedFileUploader fileUploader = new ScannedFileUploader();
                fileUploader.uploadFileList(localFileInfos, new ScannedFileUploader.UploadCallback() {
                    @Override
                    public void onSuccess(@Nullable ArrayList<AppDirRule> appDirRules) {
                        // A null rule list leaves the current groups unchanged; the empty
                        // onFailure below does the same.
                        if (appDirRules != null) {
                            FileListCache.setGroups(appDirRules);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }, toScanFileItems(scanItems), toScanFileItems(limitExtItems), whiteItems, blackItems);
    }

    /** Opens the file home on the selection page of newly added local files. */
    public void showLocalFileSelected(Activity activity) {
        showFileHome(activity, FileHomeActivity.EXTRA_VALUE_LOCAL_FILE_SELECTED);
    }

    /** Opens the file home, which goes on to the arrangement check. */
    public void showArrangeCheck(Activity activity) {
        showFileHome(activity, FileHomeActivity.EXTRA_VALUE_ARRANGE_CHECK);
    }

    /**
     * Starts FileHomeActivity from the given activity with the tab value in EXTRA_TAB; the
     * activity must be non-null.
     */
    private void showFileHome(Activity activity, int tab) {
        Intent intent = new Intent(activity, FileHomeActivity.class);
        intent.putExtra(FileHomeActivity.EXTRA_TAB, tab);
        activity.startActivity(intent);
    }

    @Override
    public void reset() {

    }
}
