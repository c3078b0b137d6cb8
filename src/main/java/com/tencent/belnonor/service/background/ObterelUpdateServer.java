/*
 * Keeps a list of installed apps that the protocol manager reports as having updates, for a
 * foreground client and for the update notifier. handleMessage (what 8220) enables the service and
 * asks for the list (arg1 100) or a notification (arg1 6); handleLoadUpdate then starts a
 * background load or answers at once. loadUpdateData queries with a guid, refills localUpdateList,
 * writes the cache and preferences, and serves the pending flags. Package added and removed
 * messages (arg1 3, 4) prune the list, and arg1 5 disables the service, caches a successful list
 * and resets the state.
 */
package com.tencent.belnonor.service.background;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import app.AppContext;
import app.alarm2.AlarmController;
import prefs.SharedPrefsSettings;
import com.tencent.belnonor.apps.obterel.notification.ObterelNotifier;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import obterel.cache.SoftItemCache;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import executor.BackgroundExecutor;
import network.NetworkChecker;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Softbox匹配业务
 */
public class ObterelUpdateServer extends BackgroundServer {
    /**
     * All reads and writes lock ObterelUpdateServer.class, a monitor shared by every instance.
     */
    private List<LocalAppInfo> localUpdateList = Collections.synchronizedList(new ArrayList<LocalAppInfo>());

    // 1: not loaded, 2: loading, 3: load success, 4: load failed
    private int loadState = 1;
    /**
     * Logged by handleLoadUpdate and reset to 1 on shutdown.
     */
    private int resultCode = 1;
    /**
     * Set by arg1 6; the next dispatch passes the list to ObterelNotifier if it is not empty.
     */
    private boolean needNotifyNewUpdates;
    /**
     * Set by arg1 100; the next dispatch sends the list as APPLIST with arg1 100000.
     */
    private boolean needSendAppList;

    /**
     * True from an arg1 100 or 6 request until arg1 5; removals (arg1 4) are ignored while it is
     * false.
     */
    private boolean serviceEnabled;

    ObterelUpdateServer() {
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 8220) {
            FileLog.logDebug("ObterelUpdateServer", "msg.arg1:" + msg.arg1);
            switch (msg.arg1) {
            case 100:
                // The flag is set under the class lock that loadUpdateData holds when it
                // dispatches, so a request either finds state 2 and leaves its flag for the load,
                // or finds the final state and is served now.
                synchronized (ObterelUpdateServer.class) {
                    serviceEnabled = true;
                    needSendAppList = true;
                    handleLoadUpdate();
                }
                break;
            case 6:
                synchronized (ObterelUpdateServer.class) {
                    serviceEnabled = true;
                    needNotifyNewUpdates = true;
                    handleLoadUpdate();
                }
                break;
            case 4:
                FileLog.logDebug("ObterelUpdateServer", "删除了");
                if (!serviceEnabled) {
                    break;
                }
                // Removes the entry equal to a probe that carries only the package name.
                String packageNameRemoved = (String) msg.obj;
                synchronized (ObterelUpdateServer.class) {
                    if (localUpdateList != null) {
                        LocalAppInfo pkgRemoved = new LocalAppInfo();
                        pkgRemoved.setPackageName(packageNameRemoved);
                        localUpdateList.remove(pkgRemoved);
                    }

                }
                break;
            case 3:
                // arg1 3 (package added) runs whether or not the service is enabled; the installed
                // versionCode goes into the probe's uid, and the probe keeps its default uid if
                // the lookup fails.
                String packageNameAdded = (String) msg.obj;

                boolean needRefreshAppList = false;
                PackageInfo pInfoAdded = null;
                try {
                    pInfoAdded = AppContext.context.getPackageManager().getPackageInfo(packageNameAdded, PackageManager.GET_ACTIVITIES);
                } catch (Exception e) {
                    FileLog.logError("ObterelUpdateServer", e.getMessage());
                }
                LocalAppInfo pkgAdded = new LocalAppInfo();
                pkgAdded.setPackageName(packageNameAdded);
                if (pInfoAdded != null) {
                    pkgAdded.setUid(pInfoAdded.versionCode);
                }

                synchronized (ObterelUpdateServer.class) {
                    for (LocalAppInfo localAppInfo : localUpdateList) {
                        if (localAppInfo.getPackageName().equals(packageNameAdded)) {
                            // The entry is dropped when its stored uid is not greater than the
                            // installed one: stored 12 with installed 12 removes it and sends the
                            // new list, while stored 12 with installed 11 keeps it and sends
                            // nothing.
                            if (localAppInfo.getUid() <= pkgAdded.getUid()) {
                                needRefreshAppList = true;
                            } else {
                                needRefreshAppList = false;
                            }
                            break;
                        }
                    }
                    
                    if(needRefreshAppList) {
                        localUpdateList.remove(pkgAdded);
                    }
                }

                // 移除结果有变，刷新UI
                if (needRefreshAppList) {
                    List<LocalAppInfo> packageLocalInfos = new ArrayList<>();
                    synchronized (ObterelUpdateServer.class) {
                        copyLocalAppInfos(localUpdateList, packageLocalInfos);
                    }

                    Message msg2 = Message.obtain();
                    msg2.arg1 = 100000;
                    msg2.arg2 = loadState;
                    Bundle b = new Bundle();
                    b.setClassLoader(LocalAppInfo.class.getClassLoader());
                    b.putParcelableArrayList("APPLIST", (ArrayList<? extends Parcelable>) packageLocalInfos);

                    msg2.setData(b);
                    this.sendToClient(msg2);
                }
                 break;
            // arg1 5 writes the list to the updates cache only after a successful load, then
            // resets the state to not loaded and empties the list.
            case 5:
                synchronized (ObterelUpdateServer.class) {
                    serviceEnabled = false;
                    if (loadState == 3) {
                        SoftItemCache cache = new SoftItemCache();
                        cache.writeAppInfos(SoftItemCache.updatesPath, localUpdateList);
                    }

                    resultCode = 1;
                    loadState = 1;

                    localUpdateList.clear();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Callers hold the class lock. States 1 and 4 start a new load, state 2 leaves the flags for
     * loadUpdateData, and state 3 serves them now.
     */
    private void handleLoadUpdate() {
        FileLog.logDebug("ObterelUpdateServer", "handleLoadUpdate result:" + resultCode);
        switch (loadState) {
        case 1:
        case 4:
            loadState = 2;
            requestUpdateData();
            break;

        case 2:
            break;

        case 3:
            dispatchPendingResults();
            break;
        default:
            break;
        }
    }

    /**
     * Callers hold the class lock, so the nested blocks re-enter it; each flag is cleared once
     * served, and after a failed load the client still gets APPLIST with arg2 4.
     */
    private void dispatchPendingResults() {
        if (needSendAppList) {
            List<LocalAppInfo> packageCloudInfos = new ArrayList<>();
            synchronized (ObterelUpdateServer.class) {
                copyLocalAppInfos(localUpdateList, packageCloudInfos);
            }

            Message msg = Message.obtain();
            msg.arg1 = 100000;
            msg.arg2 = loadState;
            Bundle b = new Bundle();
            b.setClassLoader(LocalAppInfo.class.getClassLoader());
            b.putParcelableArrayList("APPLIST", (ArrayList<? extends Parcelable>) packageCloudInfos);

            msg.setData(b);
            this.sendToClient(msg);
            needSendAppList = false;
        }

        if (needNotifyNewUpdates) {
            synchronized (ObterelUpdateServer.class) {
                if (localUpdateList != null && localUpdateList.size() > 0) {
                    ObterelNotifier.getInstance().notifySoftUpdate(localUpdateList);
                }
            }
            needNotifyNewUpdates = false;
        }
    }

    /**
     * Copies each non-null entry into a new LocalAppInfo through copyFrom and skips null entries.
     */
    private void copyLocalAppInfos(List<LocalAppInfo> src, List<LocalAppInfo> dest) {
        if (src != null && dest != null) {
            for (LocalAppInfo item : src) {
                LocalAppInfo copy = new LocalAppInfo();
                if (null != item) {
                    copy.copyFrom(item);
                    dest.add(copy);
                }
            }
        }
    }

    /**
     * Returns at once; the load runs on BackgroundExecutor after SharkNetworkManager supplies a
     * guid.
     */
    private void requestUpdateData() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

                    @Override public void onGuid(String guid) {
                        loadUpdateData(guid);
                    }
                });
            }
        });
    }

    /**
     * Starts at 4 (failed); only a zero return from countUpdates, which fills packageUpdateInfos,
     * turns it into 3.
     */
    private void loadUpdateData(String guid) {
        int newState = 4;
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            List<LocalAppInfo> packageUpdateInfos = new ArrayList<>();
            List<LocalAppInfo> packageLocalInfos = new LocalAppScanner(AppContext.context).getAppList(false, false, true, false, false);
            if (ObterelProtocolManager.countUpdates(packageLocalInfos, packageUpdateInfos, guid) == 0) {

                synchronized (ObterelUpdateServer.class) {
                    localUpdateList.clear();
                    localUpdateList.addAll(packageUpdateInfos);

                    // Each update entry gets an md5 of the local signature, a dash and its own
                    // signature, matched by package name: local A and update B give "A-B"; entries
                    // with no local match keep theirs.
                    for (LocalAppInfo pkg : localUpdateList) {
                        for (LocalAppInfo pkglocal : packageLocalInfos) {
                            if (pkg.getPackageName().equals(pkglocal.getPackageName())) {
                                pkg.setMd5(pkglocal.getSignature() + "-" + pkg.getSignature());
                                break;
                            }
                        }
                    }

                }

                (new SoftItemCache()).writeAppInfos(SoftItemCache.updatesPath, packageUpdateInfos);

                //更新软件检查时间
                SharedPrefsSettings.getInstance().putLong("L_S_C_U_S", System.currentTimeMillis());
                // Stores whether any update was found, next to the check time stored just above.
                if (packageUpdateInfos.size() > 0) {
                    SharedPrefsSettings.getInstance().putBoolean("W_H_S_T_U", true);
                } else {
                    SharedPrefsSettings.getInstance().putBoolean("W_H_S_T_U", false);
                }
                //设置软件检查的时间
                AlarmController.getInstance().recordSoftUploadTime();
                
                newState = 3;
            } else {
                FileLog.logInfo("ObterelUpdateServer", "加载失败，进行加载文件");
                newState = 4;
            }

        } else {
            FileLog.logInfo("ObterelUpdateServer", "没有网络，进行加载文件");
            newState = 4;
        }
        
        // Called on every outcome of a load not ended by shutdown, so pending requests are
        // answered even when loading failed.
        synchronized (ObterelUpdateServer.class) {
            // Only a load still marked as loading applies its state; once arg1 5 has reset the
            // state to 1, the result neither changes the state nor dispatches.
            if (loadState == 2) {
                loadState = newState;
                dispatchPendingResults();
            }
        }
    }
}
