/*
 * Loads the installed apps, drops those already stored in the cloud, and passes the rest to
 * AdvancedBackupHelper to be sorted into unbacked and backed-up lists. The scan runs on the
 * calling thread and also seeds BackupAppCache. Filtering waits for FileOperateRepo.whenLoaded,
 * and the final lists reach the caller through the given callback.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;

import java.util.ArrayList;
import java.util.List;

public class BackupAppLoader {

    private LocalAppScanner appScanner = new LocalAppScanner(AppContext.context);
    final int mode = 0;

    public BackupAppLoader() {

    }

    // 获取本地应用，去掉云端已有的，再分类回调
    public void loadUnbackedApps(AdvancedBackupHelper.ClassifyCallback callback) {
        // With a null callback nothing happens, not even the scan.
        if (callback == null) {
            return;
        }
        // 获取手机所有app
        final List<LocalAppInfo> localApps = appScanner.getFilteredApps(
                false, true,
                false, true,
                true, null);
        // The cache keeps its own copy through setInstalledApps, so the removals below do not
        // affect it.
        BackupAppCache.getInstance().setInstalledApps(localApps);
        //把云端的item去掉
        // 把拿到的数据做甄别分类
        FileOperateRepo.getInstance().whenLoaded(new FileOperateRepo.FileListListener() {
            @Override
            public void onFilesLoaded(ArrayList<CloudFileInfo> listResult) {
                FileLog.logInfo(BackupAppLoader.this.toString(), "onDataFetchResult ");
                if (listResult != null) {
                    for (CloudFileInfo cloudFileInfo : listResult) {
                        // Cloud files without apkExt cannot be matched to an app and are skipped.
                        if (cloudFileInfo.apkExt == null) {
                            continue;
                        }
                        List<LocalAppInfo> removeItems = new ArrayList<>();
                        for (LocalAppInfo item : localApps) {
                            // Removes at most one local app per cloud file: the first whose
                            // package name equals apkExt.token and whose signature equals
                            // apkExt.appId.
                            if (StringUtil.isStringEqual(item.getPackageName(), cloudFileInfo.apkExt.token)
                                    && StringUtil.isStringEqual(item.getSignature(), cloudFileInfo.apkExt.appId)) {
                                removeItems.add(item);
                                break;
                            }
                        }
                        localApps.removeAll(removeItems);
                    }
                }
                // The remaining apps go to queryBackupLists, and its two lists are forwarded to
                // the caller unchanged.
                AdvancedBackupHelper.getInstance().queryBackupLists(localApps, new AdvancedBackupHelper.ClassifyCallback() {
                    @Override
                    public void onResult(List<LocalAppInfo> unbackedPkgs, List<LocalAppInfo> backedPkgs) {
                        FileLog.logInfo(BackupAppLoader.this.toString(), "onResult " + unbackedPkgs);
                        callback.onResult(unbackedPkgs, backedPkgs);
                    }
                });

            }
        });

    }

}
