/*
 * Keeps the list of installed non-system apps for requests with msg.what 8205 and reports which
 * entries have updates, driven by the two state fields dataState and loadState. A load request
 * first calls BackgroundServiceClient.notifyLocalScanDone. resultListener then takes the scan
 * reply on type 8206, rebuilds localSoftList and starts requestLocalData on the thread pool.
 * requestLocalData merges server or cached update info into the list and hands the result to
 * sendUpdateList. While active, package change messages patch the list in place, and a stop
 * message saves the updatable subset and clears everything. The class lock guards the lists and
 * the instance lock guards the load states.
 */
package com.tencent.qqpim.service.background;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpim.apps.obterel.notification.ObterelNotifier;
import com.tencent.qqpim.apps.obterel.protocol.ObteRelProtocolFacade;
import com.tencent.qqpim.apps.obterel.store.SoftConfigStore;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.sdk.apps.appmanager.ApplicationManager;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import com.tencent.belnonor.service.background.BackgroundServiceClient;

/**
 * Background server for requests with msg.what 8205. It keeps a list of installed non-system apps,
 * merges server-side update info into it, and reports the list or the updatable subset. Any
 * iteration over localSoftList holds the ObterelUpdateServer.class lock, because a
 * synchronizedList does not guard iteration by itself.
 */
public class ObterelUpdateServer extends BaseBackServer {
    /**
     * An entry counts as updatable when its update URL is non-empty; that subset is what gets
     * reported, notified and saved to UPDATES_FILE.
     */
    List<SoftwareItem> localSoftList = Collections.synchronizedList(new ArrayList<SoftwareItem>());

    /**
     * requestLocalData sends this list as the update list when localSoftList is empty, and case 5
     * clears it.
     */
    List<SoftwareItem> updateSoftList = Collections.synchronizedList(new ArrayList<SoftwareItem>());

    // 数据加载状态：1 为默认值，2 为正在加载，3 为加载完成
    private int loadState = 1;
    /**
     * Scan state: 1 is initial or reset, 2 means notifyLocalScanDone was called and a reply on
     * type 8206 is awaited, and 3 means a scan reply has been applied to localSoftList. The code
     * accepts 4 wherever it accepts 1.
     */
    private int dataState = 1;

    /**
     * Set by arg1 100; the next sendUpdateList sends one full copy of localSoftList and then
     * clears it.
     */
    private boolean reportAll;
    /**
     * Gates package change messages 2 and 4; set by 100 and 6, cleared by 5.
     */
    private boolean active;
    /**
     * Set by arg1 6 and cleared by 100; the next sendUpdateList passes a non-empty update list to
     * ObterelNotifier and then clears it.
     */
    private boolean pendingUpload;

    private ApplicationManager iconLoader = null;

    public ObterelUpdateServer() {
        iconLoader = new ApplicationManager(ContextHolder.context);
        // Field initializers run before the constructor body, so resultListener is already
        // assigned when it is registered for type 8206.
        BackgroundServiceClient.getInstance().addListenerForType(resultListener, 8206);
    }

    private final MessageListener resultListener = new MessageListener() {

        @Override
        public synchronized void onMessage(Message msg) {
            switch (msg.arg1) {
                case 10000: {
                    Logger.e("ObterelUpdateServer", "ObterelLocalSoftServer.RESP_GET_DATA result:" + dataState);
                    // A scan reply is applied only while dataState is 1, 2 or 4. Once dataState is
                    // 3, a repeated reply is dropped so that it cannot wipe a list that has
                    // already loaded.
                    if (dataState != 1 && dataState != 4 &&
                            dataState != 2) {
                        break;
                    }
                    synchronized (ObterelUpdateServer.class) {
                        localSoftList.clear();
                    }
                    // An arg2 other than 3, or a null payload, leaves the list empty but still
                    // marks the scan complete below.
                    switch (msg.arg2) {
                        case 3:
                            if (msg.obj != null) {
                                List<SoftwareItem> softList = (List<SoftwareItem>) msg.obj;
                                for (SoftwareItem item : softList) {
                                    // A missing icon or name is filled on the incoming item before
                                    // the copy is made, so the sender's objects are changed as
                                    // well.
                                    if (item != null && !item.isSystemApp()) {
                                        SoftwareItem clone = new SoftwareItem();
                                        if (iconLoader != null) {
                                            if (item.getIcon() == null) {
                                                item.setIcon(iconLoader.loadIcon(
                                                        item.getPackageName()));
                                            }
                                            if (TextUtils.isEmpty(item.getName())) {
                                                iconLoader.fillAppInfo(item, 1);
                                            }
                                        }
                                        clone.copyFrom(item);
                                        synchronized (ObterelUpdateServer.class) {
                                            localSoftList.add(clone);
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // This locks the same monitor as handleLoadUpdate, so a concurrent request
                    // cannot see dataState 3 and start a second load. The listener starts the load
                    // itself because handleLoadUpdate is not called again after the scan.
                    synchronized (ObterelUpdateServer.this) {
                        dataState = 3;
                        if (loadState == 1 || loadState == 4) {
                            loadState = 2;
                            requestLocalData();
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 8205) {
            Logger.e("ObterelUpdateServer", "msg.arg1:" + msg.arg1 + " result:" + dataState);
            switch (msg.arg1) {
                // Builds a fresh entry for the package; if the lookup fails, the entry carries
                // only its package name and is still added. Size is stored in kilobytes, so a
                // 5,242,880-byte APK gives 5120.
                case 2: {
                    if (active) {
                        String pkgName = (String) msg.obj;
                        SoftwareItem item = new SoftwareItem();
                        item.setPackageName(pkgName);
                        PackageInfo pkg = null;
                        try {
                            pkg = ContextHolder.context.getPackageManager().getPackageInfo(pkgName,
                                    PackageManager.GET_ACTIVITIES);
                        } catch (Exception e) {
                            Logger.i("ObterelUpdateServer", e.getMessage());
                        }
                        if (pkg != null) {
                            Drawable icon = iconLoader.loadIcon(pkgName);
                            if (icon == null) {
                                // Falls back to the platform default app icon when
                                // ApplicationManager returns none.
                                Bitmap iconSource = BitmapFactory.decodeResource(ContextHolder.context.getResources(), android.R.drawable.sym_def_app_icon);
                                icon = new BitmapDrawable(ContextHolder.context.getResources(), iconSource);
                            }
                            item.setIcon(icon);
                            item.setName(ContextHolder.context.getPackageManager().getApplicationLabel(pkg.applicationInfo).toString().trim());
                            item.setPackageName(pkg.packageName);
                            item.setVersionName(pkg.versionName);
                            if (pkg.applicationInfo != null) {
                                item.setSize(new File(pkg.applicationInfo.sourceDir).length() / 1024);
                            }
                        }
                        synchronized (ObterelUpdateServer.class) {
                            // remove matches through SoftwareItem.equals, so an equal older entry
                            // is dropped and the new one is appended at the end.
                            localSoftList.remove(item);
                            localSoftList.add(item);
                        }
                    }
                    break;
                }
                case 3: {
                    String pkgName = (String) msg.obj;
                    SoftwareItem item = new SoftwareItem();
                    item.setPackageName(pkgName);
                    PackageInfo pkg = null;
                    try {
                        pkg = ContextHolder.context.getPackageManager().getPackageInfo(pkgName,
                                PackageManager.GET_ACTIVITIES);
                    } catch (Exception e) {
                        Logger.e("ObterelUpdateServer", e.getMessage());
                    }
                    // If the package cannot be found, item keeps SoftwareItem's default
                    // versionCode for the comparison below.
                    if (pkg != null) {
                        item.setVersionCode(pkg.versionCode);
                    }
                    synchronized (ObterelUpdateServer.class) {
                        for (SoftwareItem update : localSoftList) {
                            if (update.getPackageName().equals(pkgName)) {
                                // An installed version at least as new as the stored one clears
                                // the update URL, so the item drops out of the updatable subset.
                                // This case runs even when the server is not active.
                                if (update.getVersionCode() <= item.getVersionCode()) {
                                    update.setVersionCode(item.getVersionCode());
                                    update.setUpdateUrl("");
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                case 4: {
                    Logger.e("ObterelUpdateServer", "删除了");
                    if (active) {
                        String pkgName = (String) msg.obj;
                        synchronized (ObterelUpdateServer.class) {
                            if (localSoftList != null) {
                                SoftwareItem item = new SoftwareItem();
                                item.setPackageName(pkgName);
                                // Removal matches through SoftwareItem.equals against an item that
                                // holds only the package name.
                                localSoftList.remove(item);
                            }
                        }
                    }
                    break;
                }
                // Deactivates the server and resets both state fields to 1 so that the next
                // request rescans. The updatable subset is written to UPDATES_FILE before the
                // lists are cleared, which gives requestLocalData a cached list to fall back on.
                case 5: {
                    active = false;
                    dataState = 1;
                    loadState = 1;

                    List<SoftwareItem> updateList = new ArrayList<SoftwareItem>();
                    synchronized (ObterelUpdateServer.class) {
                        for (SoftwareItem item : localSoftList) {
                            if (!TextUtils.isEmpty(item.getUpdateUrl())) {
                                updateList.add(item);
                            }
                        }
                    }
                    SoftConfigStore store = new SoftConfigStore();
                    store.saveItemList(SoftConfigStore.UPDATES_FILE, updateList);

                    synchronized (ObterelUpdateServer.class) {
                        localSoftList.clear();
                    }
                    updateSoftList.clear();
                    break;
                }
                // Full report request: the next sendUpdateList sends the whole local list and
                // skips the notifier.
                case 100:
                    active = true;
                    pendingUpload = false;
                    reportAll = true;
                    handleLoadUpdate();
                    break;
                // reportAll keeps its earlier value here, so a full report goes out only if an
                // earlier 100 has not yet been answered.
                case 6:
                    active = true;
                    pendingUpload = true;
                    handleLoadUpdate();
                    break;
            }
        }
    }

    /**
     * Advances the state fields one step per request. A first request with dataState 1 sets it to
     * 2 and triggers the scan, and the 8206 reply then sets dataState to 3 and starts the load.
     * Once loadState is 3, a later request only filters localSoftList for non-empty update URLs
     * and sends the result. A request that arrives during a scan (dataState 2) or a load
     * (loadState 2) returns and leaves the reporting to the running step.
     */
    private synchronized void handleLoadUpdate() {
        Logger.e("ObterelUpdateServer", "handleLoadUpdate result:" + dataState);
        if (dataState == 2) {
            return;
        }
        if (dataState == 4 || dataState == 1) {
            dataState = 2;
            BackgroundServiceClient.getInstance().notifyLocalScanDone();
        } else if (dataState == 3) {
            switch (loadState) {
                case 2:
                    return;
                case 1:
                case 4:
                    loadState = 2;
                    requestLocalData();
                    break;
                case 3:
                    List<SoftwareItem> updateList = new ArrayList<SoftwareItem>();
                    synchronized (ObterelUpdateServer.class) {
                        for (SoftwareItem item : localSoftList) {
                            if (!TextUtils.isEmpty(item.getUpdateUrl())) {
                                updateList.add(item);
                            }
                        }
                    }
                    sendUpdateList(updateList);
                    break;
            }
        }
    }

    /**
     * Called from handleLoadUpdate or from the pool thread in requestLocalData. A full report
     * sends new SoftwareItem copies rather than the list's own entries. The notifier is called
     * only for a non-empty list, but pendingUpload is cleared either way.
     */
    private void sendUpdateList(List<SoftwareItem> updateList) {
        if (reportAll) {
            ArrayList<SoftwareItem> list = new ArrayList<SoftwareItem>();
            synchronized (ObterelUpdateServer.class) {
                copySoftList(localSoftList, list);
            }
            // Passes 1000, the current loadState and the copied list to sendMessage; loadState is
            // 3 on both callers' paths.
            sendMessage(1000, loadState, list);
            reportAll = false;
        }
        if (pendingUpload) {
            if (updateList != null && updateList.size() > 0) {
                ObterelNotifier.getInstance().notifyUpdates(updateList);
            }
            pendingUpload = false;
        }
    }

    /**
     * Null entries are skipped; callers hold the class lock while src is iterated.
     */
    private void copySoftList(List<SoftwareItem> src, List<SoftwareItem> dest) {
        if (src != null && dest != null) {
            for (SoftwareItem item : src) {
                SoftwareItem clone = new SoftwareItem();
                if (item == null) {
                    continue;
                }
                clone.copyFrom(item);
                dest.add(clone);
            }
        }
    }

    /**
     * Runs on the thread pool. With an empty local list it reports at once. Otherwise it queries
     * the server at most once per calendar day, tracked by the L_S_C_U_S timestamp. It falls back
     * to the cached UPDATES_FILE list when the day's query was already made, when there is no
     * network, or when the query fails.
     */
    private void requestLocalData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger.e("ObterelUpdateServer", "requestLocalData ing");

                int size;
                synchronized (ObterelUpdateServer.class) {
                    size = localSoftList.size();
                }

                if (size == 0) {
                    loadState = 3;
                    sendUpdateList(updateSoftList);
                } else {
                    SoftConfigStore store = new SoftConfigStore();
                    List<SoftwareItem> softList = store.loadItemList(SoftConfigStore.UPDATES_FILE);
                    long ts = PreferenceStore.getInstance().getLong("L_S_C_U_S", 0L);
                    Calendar lastCal = Calendar.getInstance();
                    lastCal.setTimeInMillis(ts);
                    int i = lastCal.get(Calendar.DAY_OF_YEAR);
                    Calendar nowCal = Calendar.getInstance();
                    int j = nowCal.get(Calendar.DAY_OF_YEAR);
                    // If the last check was on day 120 and today is day 120 of the next year, i
                    // equals j but the years differ, so a fresh query runs. A stored 0 maps to the
                    // epoch, whose year differs from the current one, so the first run always
                    // queries.
                    if (i != j || (i == j && lastCal.get(Calendar.YEAR) != nowCal.get(Calendar.YEAR))) {
                        Logger.i("ObterelUpdateServer", "需要进行真正加载");
                        if (NetworkUtil.isNetworkAvailable()) {
                            List<SoftwareItem> newList = new ArrayList<SoftwareItem>();
                            List<SoftwareItem> oldList = new ArrayList<SoftwareItem>();
                            // The list is copied under the lock so that the network call does not
                            // hold the lock.
                            synchronized (ObterelUpdateServer.class) {
                                if (localSoftList != null) {
                                    oldList.addAll(localSoftList);
                                }
                            }
                            int ret = ObteRelProtocolFacade.queryCheckUpdate(oldList, newList);
                            // On failure the timestamp is left unchanged, so a later load on the
                            // same day tries the server again.
                            if (ret == 0) {
                                Logger.i("ObterelUpdateServer", "加载成功");
                                mergeUpdateInfo(newList);
                                store.saveItemList(SoftConfigStore.UPDATES_FILE, newList);
                                PreferenceStore.getInstance().putLong("L_S_C_U_S", System.currentTimeMillis());
                                // W_H_S_T_U records whether the server returned any entries at
                                // all.
                                if (newList != null && newList.size() > 0) {
                                    PreferenceStore.getInstance().putBoolean("W_H_S_T_U", true);
                                } else {
                                    PreferenceStore.getInstance().putBoolean("W_H_S_T_U", false);
                                }
                                softList = newList;
                            } else {
                                Logger.i("ObterelUpdateServer", "加载失败，进行加载文件");
                                mergeUpdateInfo(softList);
                            }
                        } else {
                            Logger.i("ObterelUpdateServer", "没有网络，进行加载文件");
                            mergeUpdateInfo(softList);
                        }
                    } else {
                        Logger.i("ObterelUpdateServer", "只需要加载文件");
                        mergeUpdateInfo(softList);
                    }
                    loadState = 3;
                    // The list reported here is the server or cached list itself, not the merged
                    // local entries.
                    sendUpdateList(softList);
                }
            }
        });
    }

    /**
     * Copies server fields onto the first local entry with the same package, but only when the
     * server versionCode is strictly higher. A local entry at 10 with a server entry at 12 takes
     * the URL, size, MD5, version and icon URL, while a server entry at 10 leaves it unchanged.
     * The lock is taken once per update entry, so other threads can change the list between
     * entries.
     */
    private void mergeUpdateInfo(List<SoftwareItem> updateList) {
        if (updateList != null && updateList.size() > 0) {
            for (SoftwareItem update : updateList) {
                synchronized (ObterelUpdateServer.class) {
                    for (SoftwareItem local : localSoftList) {
                        if (update.getPackageName().equals(local.getPackageName())
                                && update.getVersionCode() > local.getVersionCode()) {
                            local.setUpdateUrl(update.getUpdateUrl());
                            local.setSize(update.getSize());
                            local.setMd5(update.getMd5());
                            local.setVersionName(update.getVersionName());
                            local.setVersionCode(update.getVersionCode());
                            local.setIconUrl(update.getIconUrl());
                            break;
                        }
                    }
                }
            }
        }
    }
}
