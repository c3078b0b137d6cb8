/*
 * Finds installed apps not checked in an earlier run, sends their package names with the GUID to a
 * server, and reports those the server did not return with a certificate signature. All the work
 * happens inside the asynchronous GUID callback, and only if the network is available at that
 * moment. Checked package names are kept as a string list in prefs, so each package is sent once
 * after a successful request.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.text.TextUtils;

import app.AppContext;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.List;

import network.NetworkChecker;

import prefs.SharedPrefsSettings;

/**
 * 软件快照对比，去掉上次对比过的
 *
 */
public class CheckSoftCannotRecoverTask extends BgTaskBase {
    private static final String TAG = "CheckSoftCannotRecoverTask";

    public CheckSoftCannotRecoverTask(int taskType, Object taskData) {
        super(taskType, taskData);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "OpenVipResultTask run");
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(final String guid) {
                if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    LocalAppScanner scanner = new LocalAppScanner(AppContext.context);
                    List<LocalAppInfo> apps = scanner.getAppList(false, false, false, true, false);

                    List<String> currentPkgNames = new ArrayList<>();

                    // Filtered packages are left out of the check but are still logged.
                    for (LocalAppInfo appInfo : apps) {
                        //过滤
                        if (!needFilterApp(appInfo.getPackageName())) {
                            currentPkgNames.add(appInfo.getPackageName());
                        }

                        FileLog.logInfo("awind", appInfo.getPackageName() + " : " + appInfo.getAppName());
                    }

                    ArrayList<String> alreadyCheckedPkgNames =
                            SharedPrefsSettings.getInstance().getStringList("ALREADY_CHECK_APP_LIST");//上次对比过的PkgName资源

                    // removeAll keeps only packages absent from the stored list. For example,
                    // installed {a,b,c} with stored [a] leaves [b,c].
                    currentPkgNames.removeAll(alreadyCheckedPkgNames);//得到所有新安装的软件

                    if (currentPkgNames.size() > 0) {
                        // The new names are added to the in-memory list now, but written back only
                        // when the server returns a list. After a null response, the same packages
                        // are sent again on the next run.
                        alreadyCheckedPkgNames.addAll(currentPkgNames);//加上新安装的软件。
                        List<RcmAppInfo> checkedSoftList = ObterelProtocolManager.requestRecommendList(currentPkgNames, guid);
                        if (checkedSoftList != null) {
                            for (RcmAppInfo checkedApp : checkedSoftList) {
                                // Packages returned with a non-empty certSignature are removed.
                                // The rest are reported under 37764, or 37765 is counted when none
                                // remain. For example, with [b,c] and only b signed, only c is
                                // reported.
                                if (!TextUtils.isEmpty(checkedApp.certSignature)) {
                                    currentPkgNames.remove(StringUtil.nullToEmpty(checkedApp.packageName));
                                }
                            }

                            if (currentPkgNames.size() > 0) {
                                SoftUseUploadController.reportStringParams(37764, false, currentPkgNames.toArray(new String[0]));
                            } else {
                                SoftUseUploadController.reportCount(37765, false);
                                FileLog.logInfo("awind", "都可以备份");
                            }
                            SharedPrefsSettings.getInstance().putStringList("ALREADY_CHECK_APP_LIST", alreadyCheckedPkgNames);
                        }
                    } else {
                        FileLog.logInfo("awind", "没有新包可以操作");
                    }
                }
            }

        });
    }

    /**
     * Matches by prefix on vendor and Google namespaces, including the trailing dot. A name like
     * com.miui without the dot is therefore not filtered.
     */
    private boolean needFilterApp(String pkgName) {
        if (pkgName.startsWith("com.miui.") ||
                pkgName.startsWith("com.xiaomi.") ||//小米系统
                pkgName.startsWith("com.coloros.") ||
                pkgName.startsWith("com.coloros.") ||
                pkgName.startsWith("com.oppo.") ||//oppo系统
                pkgName.startsWith("com.google.android.")) {//谷歌
            return true;
        }
        return false;
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
