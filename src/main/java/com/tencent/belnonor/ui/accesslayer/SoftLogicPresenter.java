/*
 * Counts which installed apps can be recovered or recommended and reports the counts to a
 * callback. The asynchronous path scans local apps on a background executor, asks the server for a
 * recover list and counts recoverable entries. It then optionally uploads the app list, stores the
 * count in settings, queries a status and calls a DetailedResultCallback. runSoftLogic instead
 * scans, uploads and counts synchronously on the caller's thread and calls a
 * SoftLogicResultCallback. Results are delivered only when the constructor's callback has the type
 * that path expects.
 */
package com.tencent.belnonor.ui.accesslayer;

import app.AppContext;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRecoverObjectResult;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import app.obterel.loader.RecoverDataManager;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;
import obterel.scan.AppInfoProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Presenter for common software box logic check like recover
 */
public class SoftLogicPresenter {
    private static final String TAG = "";

    /**
     * Common supertype that lets one field hold either callback type.
     */
    interface BaseCallback {}

    /**
     * Detailed result
     */
    public interface DetailedResultCallback extends BaseCallback {
        void onDetailedResult(int recommendSoft, int updateSoft, int recoverSoft, int extra);
    }

    /**
     * Simple result
     */
    public interface SoftLogicResultCallback extends BaseCallback {
        void onResult(int softCanBackupNum, int extra);
    }

    /**
     * Set once by a constructor; each delivery checks its type with instanceof, so a callback of
     * the other type gets no result from that path.
     */
    private BaseCallback callback;

    public SoftLogicPresenter(DetailedResultCallback callback) {
        this.callback = callback;
    }

    public SoftLogicPresenter(SoftLogicResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns immediately; the scan runs on a BackgroundExecutor thread, and the result arrives
     * later through DetailedResultCallback.
     */
    public void handleSoftLogicAsync(final boolean syncAppToCloud) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handleSoftLogic2(syncAppToCloud);
            }
        });
    }

    private void handleSoftLogic2(boolean syncAppToCloud) {
        FileLog.logInfo(TAG, "handleSoftLogic()");
        LocalAppScanner localAppScanner = new LocalAppScanner(AppContext.context);
        ArrayList<LocalAppInfo> appInfos = new ArrayList<>();
        // The scanner returns one list and also fills appInfos; both are merged so the server
        // request sees every app found.
        List<LocalAppInfo> installedAppInfos = localAppScanner.loadLocalApps(true, false, false, false, false, appInfos);
        installedAppInfos.addAll(appInfos);
        ArrayList<LocalAppInfo> thirdAppInfos = new ArrayList<>();
        // Only apps not on the SD card are kept for the upload step, while the full merged list
        // still goes to the recover-list request.
        for (LocalAppInfo info : installedAppInfos) {
            if (!info.getOnSdCard()) {
                thirdAppInfos.add(info);
            }
        }
        FileLog.logInfo(TAG, "thirdAppInfos.size = " + thirdAppInfos.size());
        doHandleSoftLogic2(thirdAppInfos, installedAppInfos, syncAppToCloud);
    }

    private void doHandleSoftLogic2(final List<LocalAppInfo> thirdAppInfos, final List<LocalAppInfo> installedAppInfos, final boolean syncAppToCloud) {
        FileLog.logInfo(TAG, "doHandleSoftLogic()");
        ObterelProtocolManager.requestRecoverList(installedAppInfos, -1 /* check all */, new ObterelProtocolManager.ObterelRecoverCallback() {
            @Override
            public void onRecover(int retCode, final ObterelRecoverObjectResult result) {
                // Starts at 99990, which is what reaches the callback as extra when no upload is
                // done.
                final AtomicInteger error = new AtomicInteger(99990);
                int recommendNum = 0;
                // Only retCode 0 counts items, and only 0 or -1 are reported; any other code skips
                // reporting and leaves the count at 0.
                if (retCode == 0) {
                    // Report eventId 32490 for success request to recover list
                    SoftUseUploadController.reportCount(32490, false);
                    if (result != null) {
                        // Installed items count only when they are TopicInfo, through each app of
                        // the topic, while featured items count when they are RcmAppInfo
                        // themselves. A topic with two apps of versionCode 1 plus one such
                        // featured app gives recommendNum 3.
                        for (BaseItemInfo baseItemInfo : result.installedItems) {
                            if (baseItemInfo instanceof TopicInfo) {
                                TopicInfo topicInfo = (TopicInfo) baseItemInfo;
                                if (topicInfo.apps != null) {
                                    for (RcmAppInfo recommendRecoverAppInfo : topicInfo.apps) {
                                        if (recommendRecoverAppInfo.versionCode == 1) {
                                            // recommendRecoverAppInfo.versionCode == 1 表示可以恢复
                                            recommendNum++;
                                        }
                                    }
                                }
                            }
                        }
                        for (BaseItemInfo baseItemInfo : result.featuredItems) {
                            if (baseItemInfo instanceof RcmAppInfo) {
                                RcmAppInfo featuredRecoverAppInfo = (RcmAppInfo) baseItemInfo;
                                if (featuredRecoverAppInfo.versionCode == 1) {
                                    // featuredRecoverAppInfo.versionCode == 1 表示可以恢复
                                    recommendNum++;
                                }
                            }
                        }
                    }
                } else if (retCode == -1) {
                    // Report eventId 32491 for failed attempt to request recover list
                    SoftUseUploadController.reportCount(32491, false);
                }
                if (syncAppToCloud) {
                    // 扫描 -> 上传 -> CountRecover
                    syncAndReport(recommendNum, error, thirdAppInfos);
                } else {
                    // Persists the count in shared settings before the status query.
                    SettingsStore settings = SharedPrefsSettings.getInstance();
                    settings.putInt("",
                            recommendNum);
                    // Effectively final copy so the anonymous status callback can read the count.
                    final int finalVal = recommendNum;
                    ObterelProtocolManager.checkStatus(new ObterelProtocolManager.StatusCallback() {
                        @Override
                        public void onStatus(int status) {
                            FileLog.logInfo(TAG, "result " + status);
                            // Passes the count as recommendSoft, the queried status as updateSoft,
                            // 0 as recoverSoft and the initial 99990 as extra.
                            if (callback != null && callback instanceof DetailedResultCallback) {
                                ((DetailedResultCallback) callback).onDetailedResult(finalVal, status, 0, error.get());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Receives the recommend count under the name updateSoft and passes it on as the callback's
     * first argument.
     */
    private void syncAndReport(final int updateSoft, final AtomicInteger error, final List<LocalAppInfo> thirdAppInfos) {
        AppInfoProcessor infoProcessor = new AppInfoProcessor(AppContext.context, false);
        infoProcessor.setAppList(thirdAppInfos);
        List<LocalAppInfo> uploadedThirdAppInfos = infoProcessor.fetchAppList(false, true, true);
        // Stays 0 when no apps are found, because countRecoverable is then never called.
        final AtomicInteger recoverSoft = new AtomicInteger();
        // Here null and empty lists are treated alike as 99994, unlike runSoftLogic.
        if (uploadedThirdAppInfos == null || uploadedThirdAppInfos.size() == 0) {
            // 无任何APP
            error.set(99994);
        } else {
            SoftUseUploadController.reportIntTriple(30713, 1,
                    uploadedThirdAppInfos.size());
            final AtomicInteger errOut = new AtomicInteger();
            int used = ObterelProtocolManager.countRecoverable(uploadedThirdAppInfos, recoverSoft, errOut);
            // A result of 0 picks 99993 when some items are recommendable and at most ten apps
            // were uploaded, otherwise 99992. With updateSoft 2 and 8 apps the error is 99993;
            // with 11 apps it is 99992.
            if (used == 0) {
                if (updateSoft > 0 && uploadedThirdAppInfos.size() <= 10) {
                    error.set(99993);
                } else {
                    error.set(99992);
                }
                // 强制拉取云端最新数据
                RecoverDataManager.getInstance().reloadCloudData();
            } else {
                // 扫描OK, 但是上传失败, 根据错误码返回
                error.set(99911);
                mapErrorCode(errOut, error);
            }
        }
        // Stores the count in settings on every outcome, including the error paths.
        SettingsStore settings = SharedPrefsSettings.getInstance();
        settings.putInt("",
                updateSoft);
        ObterelProtocolManager.checkStatus(new ObterelProtocolManager.StatusCallback() {
            @Override
            public void onStatus(int status) {
                FileLog.logInfo(TAG, "result " + status);
                if (callback != null && callback instanceof DetailedResultCallback) {
                    ((DetailedResultCallback) callback).onDetailedResult(updateSoft, status, recoverSoft.get(), error.get());
                }
            }
        });
    }

    /**
     * Runs everything on the caller's thread and never calls the recover-list request. The result
     * goes only to a SoftLogicResultCallback.
     */
    public void runSoftLogic() {
        LocalAppScanner localAppScanner = new LocalAppScanner(AppContext.context);
        ArrayList<LocalAppInfo> appInfos = new ArrayList<>();
        List<LocalAppInfo> installedAppInfos = localAppScanner.loadLocalApps(true, false, false, false, false, appInfos);
        installedAppInfos.addAll(appInfos);
        ArrayList<LocalAppInfo> thirdAppInfos = new ArrayList<>();
        for (LocalAppInfo info : installedAppInfos) {
            if (!info.getOnSdCard()) {
                thirdAppInfos.add(info);
            }
        }

        AppInfoProcessor infoProcessor = new AppInfoProcessor(AppContext.context, false);
        infoProcessor.setAppList(thirdAppInfos);
        List<LocalAppInfo> uploadedThirdAppInfos = infoProcessor.fetchAppList(false, true, true);
        final AtomicInteger recoverSoft = new AtomicInteger();
        final AtomicInteger error = new AtomicInteger(0);
        // A null list means 99994, while an empty list leaves 0 with no recoverable apps.
        if (uploadedThirdAppInfos == null) {
            error.set(99994);
        } else if (uploadedThirdAppInfos.size() == 0) {
            // 无任何APP
            error.set(0);
        } else {
            final AtomicInteger errOut = new AtomicInteger();
            int used = ObterelProtocolManager.countRecoverable(uploadedThirdAppInfos, recoverSoft, errOut);
            if (used == 0) {
                error.set(99992);
            } else if (used == -2) {
                error.set(99912);
                mapErrorCode(errOut, error);
            } else {
                // 扫描OK, 但是上传失败, 根据错误码返回
                error.set(99911);
                mapErrorCode(errOut, error);
            }
        }
        if (callback != null && callback instanceof SoftLogicResultCallback) {
            ((SoftLogicResultCallback) callback).onResult(recoverSoft.get(), error.get());
        }
    }

    /**
     * Converts the code in errOut into a result code. -1004 becomes 99904 and -1 becomes 99911,
     * while an unlisted code such as -42 leaves error at the value set before the call.
     */
    private void mapErrorCode(AtomicInteger errOut, AtomicInteger error) {
        switch (errOut.get()) {
            case -10007:
                error.set(99912);
                break;
            case -10006:
                error.set(99910);
                break;
            case -10005:
                error.set(99909);
                break;
            case -10004:
                error.set(99908);
                break;
            case -10003:
                error.set(99907);
                break;

            case -1006:
                error.set(99906);
                break;

            case -1005:
                error.set(99905);
                break;

            case -1004:
                error.set(99904);
                break;

            case -1003:
                error.set(99903);
                break;

            case -1002:
                error.set(99902);
                break;

            case -1001:
                error.set(99901);
                break;

            case -1000:
                error.set(99900);
                break;

            case -1:
                error.set(99911);
                break;

            default:
                break;
        }
    }

    /**
     * True exactly for the thirteen codes 99900 to 99912, the set mapErrorCode can write. 0, 99990
     * and 99992 to 99994 return false.
     */
    public static boolean isKnownResultCode(int code) {
        return code == 99900 || code == 99901 || code == 99902
                || code == 99903 || code == 99904 || code == 99905
                || code == 99906 || code == 99907 || code == 99908
                || code == 99909 || code == 99910 || code == 99911
                || code == 99912;
    }
}
