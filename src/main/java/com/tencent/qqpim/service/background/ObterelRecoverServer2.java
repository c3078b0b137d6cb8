/*
 * Coordinates a local scan of installed apps with a cloud query to build a recovery and
 * recommendation result. Messages of type 8215 drive it, and their arg1 selects start, package
 * removal, reset, forced reload or a result request. localResult and cloudResult act as small
 * state machines shared by the handler, the local-scan listener and a pool thread. The cloud query
 * sends a snapshot of localApps, so the local scan must finish first, and the listener starts the
 * query once the scan reply arrives. Results are built as copied snapshots and passed to
 * sendWithArgs with type 1000 and a status, either at once or later through
 * notifyCloudDataIfNeeded when needNotifyCloudDataFinish is set.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;
import android.text.TextUtils;

import com.tencent.belnonor.apps.recommamd.object.AppInfo;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommamd.object.TopicInfo;
import com.tencent.qqpim.apps.obterel.protocol.ObteRelProtocolFacade;
import com.tencent.qqpim.common.config.RecommendConfig;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.apps.appmanager.ApplicationManager;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.service.background.model.SoftboxResult;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import com.tencent.belnonor.service.background.BackgroundServiceClient;

/**
 * Software-recovery background server.
 * Merges local scan results with cloud-recommended recovery data and notifies
 * listeners once both are ready.
 */
public class ObterelRecoverServer2 extends BaseBackServer {

    /**
     * Count returned by the cloud query alongside its lists; buildResult reports it as resultCode,
     * and a reset does not clear it.
     */
    private AtomicInteger cloudItemCount = new AtomicInteger();

    /**
     * Cloud recovery items from the last successful query, reported as extraItems; arg1 2 can
     * remove entries by package.
     */
    List<BaseItemInfo> cloudItems = Collections.synchronizedList(new ArrayList<BaseItemInfo>());

    /**
     * Recommended items from the last successful query, reported as items.
     */
    List<BaseItemInfo> recommendedItems = Collections.synchronizedList(new ArrayList<BaseItemInfo>());

    /**
     * Copies of the non-system apps from the last local scan reply, plus one entry for this app's
     * own package; this list is what the cloud query receives.
     */
    List<SoftwareItem> localApps = Collections.synchronizedList(new ArrayList<SoftwareItem>());

    /**
     * Cloud state: 1 initially and after reset, 2 while a query is pending, 3 on success, 4 on no
     * network or a -1 return, 5 when not logged in or on a -2 return.
     */
    private int cloudResult = 1;

    /**
     * Local state: 1 initially and after reset, 2 once a scan has been requested, 3 after the scan
     * reply is handled; the listener accepts replies only while it is not 3.
     */
    private int localResult = 1;

    private boolean loadStarted;

    /**
     * Set when a caller wants the result sent as soon as the pending cloud query ends; cleared
     * after each send.
     */
    private boolean needNotifyCloudDataFinish;

    /**
     * Set when package removals empty cloudItems, so arg1 101 then sends a result whose extraItems
     * is null; a successful query clears it.
     */
    private boolean localListEmpty;

    private ApplicationManager appDataLoader;

    /**
     * Each list has its own lock so copies, clears and bulk updates from the handler and the pool
     * thread see whole lists.
     */
    private Object cloudItemsLock = new Object();
    private Object localAppsLock = new Object();
    private Object recommendedItemsLock = new Object();

    public ObterelRecoverServer2() {
        appDataLoader = new ApplicationManager(ContextHolder.context);
        // Field initializers run before this constructor body, so the listener registered for type
        // 8206 is already non-null here.
        BackgroundServiceClient.getInstance().addListenerForType(backgroundListener, 8206);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only type 8215 is handled; null and other messages are dropped.
        if (msg == null || msg.what != 8215) {
            return;
        }
        Logger.i("ObterelRecoverObterelServer", "msg.arg1:" + msg.arg1 + " localResult:" + localResult + " cloudResult:" + cloudResult);

        switch (msg.arg1) {
            case 1:
                loadStarted = true;
                // Arg1 1 requests a local scan if none is done or pending; once a scan has
                // finished, it starts the cloud query only when none is pending or done, so a
                // repeated start does not query again.
                if (localResult == 4 || localResult == 1) {
                    //请求本地应用数据
                    localResult = 2;
                    BackgroundServiceClient.getInstance().notifyLocalScanDone();
                } else if (localResult == 3) {
                    //本地拉取完成
                    if (cloudResult != 2 && cloudResult != 3) {
                        //云端待拉取或者没拉取完成，拉取数据
                        cloudResult = 2;
                        requestCloudData();
                    }
                }

                break;
            case 2:
                // Arg1 2 carries package names to drop from cloudItems; each is wrapped in an
                // AppInfo so that removeAll can match entries through AppInfo equality.
                List<String> pkgs = (List<String>) msg.obj;
                if (pkgs != null && pkgs.size() > 0) {
                    if (cloudItems.size() > 0) {
                        List<BaseItemInfo> removeList = new ArrayList<BaseItemInfo>();
                        for (String pkg : pkgs) {
                            AppInfo appInfo = new AppInfo();
                            appInfo.packageName = pkg;
                            removeList.add(appInfo);
                        }
                        synchronized (cloudItemsLock) {
                            cloudItems.removeAll(removeList);
                        }
                        // The flag records that removals emptied the list, so the next arg1 101
                        // reply reports no extra items.
                        if (cloudItems.size() == 0) {
                            localListEmpty = true;
                        }
                    }
                }
                break;
            case 3:
                // Arg1 3 resets both states and all three lists, so the next start scans and
                // queries again.
                loadStarted = false;
                cloudResult = 1;
                localResult = 1;
                localListEmpty = false;
                synchronized (cloudItemsLock) {
                    cloudItems.clear();
                }
                synchronized (localAppsLock) {
                    localApps.clear();
                }
                synchronized (recommendedItemsLock) {
                    recommendedItems.clear();
                }
                break;
            // Arg1 4 differs from 1 by always clearing cloudItems and querying again once the
            // local scan is done, even if a query has already succeeded.
            case 4:
                loadStarted = true;
                if (localResult == 4 || localResult == 1) {
                    //请求本地应用数据
                    localResult = 2;
                    BackgroundServiceClient.getInstance().notifyLocalScanDone();
                } else if (localResult == 3) {
                    //本地拉取完成
                    cloudResult = 2;
                    synchronized (cloudItemsLock) {
                        cloudItems.clear();
                    }
                    requestCloudData();
                }
                break;
            case 101:
                loadStarted = true;
                Logger.i("ObterelRecoverObterelServer", "mLocalLoadResult:" + localResult);
                Logger.i("ObterelRecoverObterelServer", "mCloudLoadResult:" + cloudResult + " " + cloudItems.size());
                // Arg1 101 asks for the current result; while the local scan is pending it only
                // marks that a send is wanted, and the cloud query started after the scan honours
                // that mark.
                if (localResult == 2) {
                    needNotifyCloudDataFinish = true;
                } else {// 有结果了
                    // With no scan yet, a scan is requested and the send waits for the end of the
                    // cloud query that follows it.
                    if (localResult == 4 || localResult == 1) {// 发生错误了
                        localResult = 2;
                        needNotifyCloudDataFinish = true;
                        BackgroundServiceClient.getInstance().notifyLocalScanDone();
                    } else {
                        //本地没有发生问题
                        if (localResult == 3) {
                            //本地扫描完成
                            if (cloudResult == 3) {
                                // Both sides are done, so the result goes out at once with status
                                // 3; extraItems is nulled when removals emptied the cloud list.
                                if (localListEmpty) {
                                    SoftboxResult obterelResult = buildResult();
                                    obterelResult.extraItems = null;
                                    sendWithArgs(1000, 3, obterelResult);
                                } else {
                                    //通知更新。
                                    sendWithArgs(1000, 3, buildResult());
                                }
                                needNotifyCloudDataFinish = false;
                            } else if (cloudResult == 2) {
                                //云端未拉取完成，等待完成通知
                                synchronized (this) {
                                    // The flag is set and cloudResult rechecked while holding this
                                    // object's monitor, which notifyCloudDataIfNeeded also takes.
                                    // If the pool thread finished just before the flag was set,
                                    // its notify saw false, so the recheck sends the result here
                                    // instead of losing it.
                                    needNotifyCloudDataFinish = true;
                                    if (cloudResult != 2) {
                                        notifyCloudDataIfNeeded();
                                    }
                                }
                            } else if (cloudResult == 4) {
                                //网络错误
                                if (NetworkUtil.isNetworkAvailable()) {
                                    //网络通
                                    IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
                                    // After a network failure, the query is retried only if the
                                    // network is back and the account is logged in; otherwise the
                                    // current snapshot goes out with status 5 when not logged in,
                                    // or 4 when there is no network.
                                    if (accountInfo != null && accountInfo.isLogined()) {
                                        needNotifyCloudDataFinish = true;
                                        cloudResult = 2;
                                        requestCloudData();
                                    } else {
                                        //帐号未登录
                                        needNotifyCloudDataFinish = false;
                                        sendWithArgs(1000, 5, buildResult());
                                    }
                                } else {
                                    //网络不通
                                    needNotifyCloudDataFinish = false;
                                    sendWithArgs(1000, 4, buildResult());
                                }
                            } else {
                                // Any other cloud state, such as 1 or 5, starts a fresh query and
                                // leaves the send to its end.
                                needNotifyCloudDataFinish = true;
                                cloudResult = 2;
                                requestCloudData();
                            }
                        }
                    }
                }
                break;
        }
    }


    /**
     * 创建当前结果对象
     */
    private SoftboxResult buildResult() {
        // Builds a snapshot: cloudItems become extraItems and recommendedItems become items, each
        // copied element by element under its lock so later list changes do not alter a result
        // already sent.
        SoftboxResult obterelResult = new SoftboxResult();
        // resultCode carries the cloud item count rather than a status; the status goes separately
        // as the send argument.
        obterelResult.resultCode = cloudItemCount.get();
        List<BaseItemInfo> cloudDataList = new ArrayList<>();
        synchronized (cloudItemsLock) {
            copyAppInfos(cloudItems, cloudDataList);
        }
        obterelResult.extraItems = cloudDataList;
        //推荐的应用列表
        List<BaseItemInfo> recommendedCloudData = new ArrayList<>();
        synchronized (recommendedItemsLock) {
            copyAppInfos(recommendedItems, recommendedCloudData);
        }
        obterelResult.items = recommendedCloudData;
        return obterelResult;
    }

    /**
     * 如果需要通知所有监听者，数据就绪的话，发送通知
     */
    private synchronized void notifyCloudDataIfNeeded() {
        // Sends once for each time the flag is set, using cloudResult as the status, so a waiting
        // caller gets 3 on success, 4 or 5 on failure, or 2 if the query returned some other code.
        if (needNotifyCloudDataFinish) {
            SoftboxResult result = buildResult();
            sendWithArgs(1000, cloudResult, result);
            needNotifyCloudDataFinish = false;
        }
    }

    /**
     * 本地软件列表数据监听器
     */
    private final MessageListener backgroundListener = new MessageListener() {

        // Handles the local-scan reply. It is synchronized on the listener itself, not on the
        // server, so it does not exclude handleMessage or notifyCloudDataIfNeeded.
        @Override
        public synchronized void onMessage(Message msg) {
            switch (msg.arg1) {
                case 10000: {
                    Logger.e("ObterelRecoverObterelServer", "ObterelRecoverObterelServer.RESP_GET_DATA result:" + localResult);
                    // Replies that arrive while the local state is 3 are ignored; otherwise the
                    // old list is replaced.
                    if (localResult == 1 || localResult == 4 || localResult == 2) {
                        synchronized (localAppsLock) {
                            localApps.clear();
                        }
                        switch (msg.arg2) {
                            // Only arg2 3 with a non-null list fills localApps; any other reply
                            // leaves it empty, yet the local state still becomes 3.
                            case 3:
                                if (msg.obj != null) {
                                    List<SoftwareItem> _localApps = (List<SoftwareItem>) msg.obj;
                                    synchronized (localAppsLock) {
                                        for (SoftwareItem si : _localApps) {
                                            // System apps and null entries are skipped; the rest
                                            // are copied so later changes to the sender's items do
                                            // not reach this snapshot.
                                            if (si != null && !si.isSystemApp()) {
                                                SoftwareItem copyItem = new SoftwareItem();
                                                copyItem.copyFrom(si);
                                                localApps.add(copyItem);
                                            }
                                        }
                                        // This app's own package is always appended, as an item
                                        // carrying only a package name.
                                        SoftwareItem pimInfo = new SoftwareItem();
                                        pimInfo.setPackageName(ContextHolder.context.getPackageName());
                                        localApps.add(pimInfo);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        localResult = 3;
                        // The cloud query starts here only if it has not run yet or failed for
                        // lack of network; a pending, successful or not-logged-in state is left as
                        // is.
                        if (cloudResult == 1 || cloudResult == 4) {
                            //请求云端数据
                            cloudResult = 2;
                            requestCloudData();
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * 请求云端预推荐数据
     */
    private void requestCloudData() {
        // Runs off the calling thread, and every outcome ends in notifyCloudDataIfNeeded, so a
        // deferred send always happens.
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable()) {
                    IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
                    if (accountInfo != null && accountInfo.isLogined()) {
                        //已经登录
                        List<BaseItemInfo> obterelList = new ArrayList<>();
                        List<BaseItemInfo> recommendList = new ArrayList<>();
                        List<SoftwareItem> deepCopyLocalApps = new ArrayList<>();
                        // The query works on a deep copy so the listener can refill localApps in
                        // the meantime.
                        synchronized (localAppsLock) {
                            copyLocalApps(localApps, deepCopyLocalApps);
                        }
                        AtomicInteger count = new AtomicInteger();
                        Logger.i("ObterelRecoverObterelServer", "local App size :" + deepCopyLocalApps.size());
                        // Fills obterelList, recommendList and count. Any return other than 0, -1
                        // or -2 leaves the cloud state at 2.
                        int result = ObteRelProtocolFacade.queryRecoverSoftBannerWithCount(deepCopyLocalApps, obterelList, recommendList, count);
                        switch (result) {
                            case -2:
                                cloudResult = 5;
                                break;
                            case -1:
                                cloudResult = 4;
                                break;
                            case 0:
                                // On success the cloud list is replaced whole and the
                                // emptied-by-removal flag is cleared, because the new list has not
                                // been filtered.
                                synchronized (cloudItemsLock) {
                                    cloudItems.clear();
                                    cloudItems.addAll(obterelList);
                                    localListEmpty = false;
                                }
                                //更新下保存已推荐的数据
                                if (recommendList != null && recommendList.size() > 0) {
                                    // Builds a signature by joining the package names of AppInfo
                                    // items and the topic ids of TopicInfo items with no
                                    // separator; for example, package "a.b" followed by topic id 7
                                    // gives "a.b7".
                                    StringBuilder sb = new StringBuilder();
                                    for (BaseItemInfo baseItemInfo : recommendList) {
                                        if (baseItemInfo != null) {
                                            if (baseItemInfo instanceof AppInfo) {
                                                sb.append(((AppInfo) baseItemInfo).packageName);
                                            } else if (baseItemInfo instanceof TopicInfo) {
                                                sb.append(((TopicInfo) baseItemInfo).topicId);
                                            }
                                        }
                                    }
                                    String oldCache = PreferenceStore.getInstance().getString("L_B_I_L_B_I", "");
                                    // A stored signature that differs, ignoring case, marks the
                                    // recommendation as changed and is replaced; when nothing is
                                    // stored yet, the first signature is saved without marking a
                                    // change.
                                    if (!TextUtils.isEmpty(oldCache)) {
                                        if (!oldCache.equalsIgnoreCase(sb.toString())) {
                                            //不一样，需要更新缓存并且标识已推荐了应用，需要提示
                                            RecommendConfig.getInstance().setRecommendChanged(true);
                                            PreferenceStore.getInstance().putString("L_B_I_L_B_I", sb.toString());
                                        }
                                    } else {
                                        //第一次写入缓存
                                        PreferenceStore.getInstance().putString("L_B_I_L_B_I", sb.toString());
                                    }
                                }

                                //更新下推荐的软件列表
                                synchronized (recommendedItemsLock) {
                                    recommendedItems.clear();
                                    recommendedItems.addAll(recommendList);
                                }
                                // The count is stored only on success; failures keep the previous
                                // count.
                                cloudItemCount.set(count.get());
                                cloudResult = 3;
                                break;
                            default:
                                break;
                        }
                    } else {
                        cloudResult = 5;
                    }
                } else {
                    //没有网络
                    cloudResult = 4;
                }

                Logger.i("ObterelRecoverObterelServer", "requestCloudData result:" + cloudResult + " size:" + cloudItems.size()
                        + "mNeedNotifyCloudDataFinish:" + needNotifyCloudDataFinish);
                // Runs whatever the outcome, including returns that left cloudResult at 2.
                notifyCloudDataIfNeeded();
            }
        });
    }

    private void copyLocalApps(List<SoftwareItem> src, List<SoftwareItem> dst) {
        // Null lists do nothing, and null elements are skipped, so dst can end up shorter than
        // src.
        if (src != null && dst != null) {
            for (SoftwareItem item : src) {
                SoftwareItem copy = new SoftwareItem();
                if (item != null) {
                    copy.copyFrom(item);
                    dst.add(copy);
                }
            }
        }
    }

    private void copyAppInfos(List<BaseItemInfo> originItems, List<BaseItemInfo> targetItems) {
        if (originItems != null && targetItems != null) {
            for (BaseItemInfo baseItemInfo : originItems) {
                // Copies each element through its copy constructor; elements of any other type,
                // and nulls, are left out of the target.
                if (baseItemInfo instanceof AppInfo) {
                    targetItems.add(new AppInfo((AppInfo) baseItemInfo));
                } else if (baseItemInfo instanceof TopicInfo) {
                    targetItems.add(new TopicInfo((TopicInfo) baseItemInfo));
                }
            }
        }
    }

}
