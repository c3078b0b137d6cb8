/*
 * Fetches a cloud list of recommended apps for restoring and relays it to the foreground client in
 * Bundles. handleMessage accepts only what 8214 and, by arg1, starts, answers, forces or clears a
 * load. requestCloudData moves the work to a background thread and waits for a guid.
 * doRequestCloudData then checks network and login and calls the protocol manager, whose callback
 * fills the shared lists and loadState. notifyCloudDataLoadFinish sends copies to the client: arg1
 * 1000 carries the compared lists and arg1 1001 the uncompared list, with arg2 holding the load
 * state.
 */
package com.tencent.belnonor.service.background;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.protocol.ObterelInitObject;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import account.AccountApiProvider;
import account.AccountInfoApi;
import app.AppContext;
import app.device.ConfigFacade;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import network.NetworkChecker;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ObterelRecoverInitServer extends BackgroundServer {
    /**
     * Recommended items from a compared load, sent as AppInfoList; every clear, refill and copy
     * holds cloudAppLock, so a copy sees all of the old contents or all of the new.
     */
    private final List<BaseItemInfo> cloudAppList = Collections.synchronizedList(new ArrayList<BaseItemInfo>());
    /**
     * Recommended items from a load made without the local app list (arg1 2), sent only in 1001
     * replies; the reset cases 3 and 4 leave it alone.
     */
    private final List<BaseItemInfo> appListWithoutCompare = Collections.synchronizedList(new ArrayList<BaseItemInfo>());
    /**
     * Featured items of a compared load, guarded by topNineLock and sent as TopNineList.
     */
    private final List<BaseItemInfo> topNineAppList = Collections.synchronizedList(new ArrayList<BaseItemInfo>());
    /**
     * Top items of a compared load, sent as SecondPageList; the list itself serves as its lock.
     */
    private final List<BaseItemInfo> secondPageList = Collections.synchronizedList(new ArrayList<BaseItemInfo>());
    /**
     * Tag names from any successful load, compared or not, sent as RcmdCategoryIdList.
     */
    private final List<String> rcmdCategoryIds = Collections.synchronizedList(new ArrayList<String>());

    // 1: not loaded, 2: loading, 3: load success, 4: load failed, 5: expired
    private volatile int loadState = 1;
    /**
     * Set when a client asked for data that is not ready yet, so the finishing load sends it;
     * cleared after each reply.
     */
    private boolean needNotifyCloudDataFinish;

    private final Object cloudAppLock = new Object();
    private final Object topNineLock = new Object();

    /**
     * Takes initObj.requestSeq after a successful compared load.
     */
    private AtomicInteger cloudVersion = new AtomicInteger();

    ObterelRecoverInitServer() {
    }

    /**
     * Synchronized on this, as notifyCloudDataLoadFinish is, so a finishing load cannot send a
     * reply or clear the flag while a request is being handled.
     */
    @Override public synchronized void handleMessage(Message msg) {
        if (null == msg || 8214 != msg.what) {
            return;
        }

        FileLog.logInfo("ObterelRecoverInitServer", "msg.arg1:" + msg.arg1);
        switch (msg.arg1) {
            case 1:
                // arg1 1 starts a compared load without asking for a reply, and does nothing while
                // a load runs or after one has succeeded.
                if (loadState == 2 || loadState == 3) {
                    break;
                }
                loadState = 2;
                requestCloudData(true);
                break;

            // arg1 101 asks for the data: it is sent at once when loaded, deferred through the
            // flag while loading, and reloaded when the last load failed, expired or never ran.
            case 101:
                if (loadState == 3) {
                    FileLog.logInfo("test_cloud_soft", "LOAD_SUCCESS");
                    List<BaseItemInfo> packageCloudInfos = new ArrayList<>();
                    synchronized (cloudAppLock) {
                        copyItemInfos(cloudAppList, packageCloudInfos);
                    }
                    List<BaseItemInfo> topCloudInfos = new ArrayList<>();
                    synchronized (topNineLock) {
                        copyItemInfos(topNineAppList, topCloudInfos);
                    }
                    List<BaseItemInfo> secondPageCloudInfos = new ArrayList<>();
                    synchronized (secondPageList) {
                        copyItemInfos(secondPageList, secondPageCloudInfos);
                    }
                    // Copied without an extra lock; the ArrayList constructor reads the wrapped
                    // list through its toArray, which the synchronized wrapper guards.
                    List<String> categoryIds = new ArrayList<>(rcmdCategoryIds);

                    Message notifyMsg = Message.obtain();
                    notifyMsg.arg1 = 1000;
                    notifyMsg.arg2 = 3;
                    Bundle b = new Bundle();
                    b.setClassLoader(BaseItemInfo.class.getClassLoader());
                    // The cast holds because the copy was built as an ArrayList just above.
                    b.putParcelableArrayList("AppInfoList", (ArrayList<? extends Parcelable>) packageCloudInfos);
                    b.putParcelableArrayList("TopNineList", (ArrayList<? extends Parcelable>) topCloudInfos);
                    b.putParcelableArrayList("SecondPageList", (ArrayList<? extends Parcelable>) secondPageCloudInfos);
                    b.putStringArrayList("RcmdCategoryIdList", (ArrayList<String>) categoryIds);

                    notifyMsg.setData(b);
                    this.sendToClient(notifyMsg);
                    // The client has the data now, so any deferred request is settled.
                    needNotifyCloudDataFinish = false;

                } else if (loadState == 2) {
                    FileLog.logInfo("test_cloud_soft", "LOADING");
                    needNotifyCloudDataFinish = true;

                } else if (loadState == 4 || loadState == 5) {
                    FileLog.logInfo("test_cloud_soft", "LOADFAIL || EXPIRE");
                    // Retries only when online and logged in; otherwise it answers at once with an
                    // empty AppInfoList and arg2 5 (not logged in) or 4 (offline), the same states
                    // doRequestCloudData sets for those cases.
                    if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                        AccountInfoApi acctInfo = AccountApiProvider.getAccount();
                        if (acctInfo != null && acctInfo.isLogined()) {
                            needNotifyCloudDataFinish = true;
                            loadState = 2;
                            requestCloudData(true);
                        } else {
                            needNotifyCloudDataFinish = false;
                            List<BaseItemInfo> cloudInfos = new ArrayList<>();
                            Message notifyMsg = Message.obtain();
                            notifyMsg.arg1 = 1000;
                            notifyMsg.arg2 = 5;
                            Bundle b = new Bundle();
                            b.setClassLoader(BaseItemInfo.class.getClassLoader());
                            b.putParcelableArrayList("AppInfoList", (ArrayList<? extends Parcelable>) cloudInfos);
                            notifyMsg.setData(b);
                            this.sendToClient(notifyMsg);
                        }
                    } else {
                        needNotifyCloudDataFinish = false;
                        List<BaseItemInfo> cloudInfos = new ArrayList<>();
                        Message notifyMsg = Message.obtain();
                        notifyMsg.arg1 = 1000;
                        notifyMsg.arg2 = 4;
                        Bundle b = new Bundle();
                        b.setClassLoader(BaseItemInfo.class.getClassLoader());
                        b.putParcelableArrayList("AppInfoList", (ArrayList<? extends Parcelable>) cloudInfos);
                        notifyMsg.setData(b);
                        this.sendToClient(notifyMsg);
                    }
                } else if (loadState == 1) {
                    // Nothing loaded yet, so a compared load starts and is flagged so its result
                    // gets sent.
                    FileLog.logInfo("test_cloud_soft", "NO_LOAD");
                    needNotifyCloudDataFinish = true;
                    loadState = 2;
                    requestCloudData(true);
                }
                break;

            // arg1 2 starts an uncompared load in any state and leaves loadState unchanged until
            // the callback sets it; the result always goes out as a 1001 reply.
            case 2:
                FileLog.logInfo("ObterelRecoverInitServer", "handleForegroundMessage  REQ_CLOUD_DATA_WITH_NO_COMPARE_LOCAL");
                requestCloudData(false);
                break;

            // arg1 3 resets the state to not loaded and empties the three compared lists;
            // appListWithoutCompare and rcmdCategoryIds keep their contents.
            case 3:
                loadState = 1;

                synchronized (cloudAppLock) {
                    cloudAppList.clear();
                }

                synchronized (topNineLock) {
                    topNineAppList.clear();
                }
                
                synchronized (secondPageList) {
                    secondPageList.clear();
                }

                break;
            // arg1 4 forces a fresh compared load unless one is running and clears the old lists
            // first; it sets no flag, so the result is sent only if an earlier request left the
            // flag set.
            case 4:
                if (loadState == 2) {
                    break;
                }
                loadState = 2;

                synchronized (cloudAppLock) {
                    cloudAppList.clear();
                }

                synchronized (topNineLock) {
                    topNineAppList.clear();
                }
                
                synchronized (secondPageList) {
                    secondPageList.clear();
                }

                requestCloudData(true);
                break;
            default:
                break;
        }
    }

    /**
     * Notify本地软件箱，云端数据加载完毕，将最新数据下行
     * 
     * @param cpmpareLocal
     *            当前数据是否与本地软件对比加载的
     */
    private synchronized void notifyCloudDataLoadFinish(boolean cpmpareLocal) {
        FileLog.logInfo("ObterelRecoverInitServer test_cloud_soft", "cloudDataLoadFinish compareLocal " + Boolean.toString(cpmpareLocal));
        FileLog.logInfo("test_cloud_soft", "mNeedNotifyCloudDataFinish : " + Boolean.toString(needNotifyCloudDataFinish));
        // A compared load replies only when a client is waiting, with arg2 set to the state just
        // stored; after a failure the lists still hold what the last successful load stored.
        if (cpmpareLocal) {
            if (needNotifyCloudDataFinish) {
                List<BaseItemInfo> packageCloudInfos = new ArrayList<>();
                synchronized (cloudAppLock) {
                    copyItemInfos(cloudAppList, packageCloudInfos);
                }
                List<BaseItemInfo> topCloudInfos = new ArrayList<>();
                synchronized (topNineLock) {
                    copyItemInfos(topNineAppList, topCloudInfos);
                }
                List<BaseItemInfo> secondPageCloudInfos = new ArrayList<>();
                synchronized (secondPageList) {
                    copyItemInfos(secondPageList, secondPageCloudInfos);
                }
                List<String> categoryIds = new ArrayList<>(rcmdCategoryIds);

                if (ConfigFacade.isFileLogEnabled()) {
                    // Logs the live lists, not the copies, and only when file logging is on.
                    FileLog.logInfo(toString() + " test_cloud_soft", "sales_init cloudDataLoadFinish +\n" + "mCloudAppList " + cloudAppList + "\n" + "mTopNineAppList " + topNineAppList
                            + "\n" + "mSecondPageList " + secondPageList);
                }

                Message msg = Message.obtain();
                msg.arg1 = 1000;
                msg.arg2 = loadState;
                Bundle b = new Bundle();
                b.setClassLoader(BaseItemInfo.class.getClassLoader());
                b.putParcelableArrayList("AppInfoList", (ArrayList<? extends Parcelable>) packageCloudInfos);
                b.putParcelableArrayList("TopNineList", (ArrayList<? extends Parcelable>) topCloudInfos);
                b.putParcelableArrayList("SecondPageList", (ArrayList<? extends Parcelable>) secondPageCloudInfos);
                b.putStringArrayList("RcmdCategoryIdList", (ArrayList<String>) categoryIds);

                msg.setData(b);
                this.sendToClient(msg);
                needNotifyCloudDataFinish = false;
            }
        } else {
            // An uncompared load always replies, whatever the flag holds, and the flag is cleared
            // here as well.
            List<BaseItemInfo> packageCloudInfos = new ArrayList<>();
            synchronized (this.appListWithoutCompare) {
                copyItemInfos(this.appListWithoutCompare, packageCloudInfos);
            }

            Message msg = Message.obtain();
            msg.arg1 = 1001;
            msg.arg2 = loadState;
            Bundle b = new Bundle();
            b.setClassLoader(BaseItemInfo.class.getClassLoader());
            b.putParcelableArrayList("AppInfoList", (ArrayList<? extends Parcelable>) packageCloudInfos);

            msg.setData(b);
            this.sendToClient(msg);
            needNotifyCloudDataFinish = false;
        }
    }

    /**
     * Makes a new object for each item through its class's copy constructor, so the Bundle holds
     * objects that the shared lists do not; items of any other subtype and nulls are dropped, and
     * a null src or dest makes it do nothing.
     */
    private void copyItemInfos(List<BaseItemInfo> src, List<BaseItemInfo> dest) {
        if (src != null && dest != null) {
            for (BaseItemInfo item : src) {
                if (item instanceof RcmAppInfo) {
                    dest.add(new RcmAppInfo((RcmAppInfo) item));
                } else if (item instanceof TopicInfo) {
                    dest.add(new TopicInfo((TopicInfo) item));
                }
            }
        }
    }

    /**
     * Returns at once; the load runs on BackgroundExecutor only after SharkNetworkManager supplies
     * a guid, and loadState keeps whatever the caller set until the callback writes the outcome.
     */
    private void requestCloudData(final boolean compareLocal) {
        FileLog.logInfo("ObterelRecoverInitServer", "requestCloudData compareLocal  " + Boolean.toString(compareLocal));
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

                    @Override public void onGuid(String guid) {
                        doRequestCloudData(guid, compareLocal);
                    }
                });
            }
        });
    }

    /**
     * Offline sets 4 and not logged in sets 5. Otherwise the local app list is scanned and passed
     * with the request when compareLocal is true, or null is passed instead; each branch ends in
     * notifyCloudDataLoadFinish, for the request inside its callback.
     */
    private void doRequestCloudData(String guid, final boolean compareLocal) {
        FileLog.logInfo("ObterelRecoverInitServer", "doRequestCloudData compareLocal  " + Boolean.toString(compareLocal));
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            AccountInfoApi acctInfo = AccountApiProvider.getAccount();
            if (acctInfo != null && acctInfo.isLogined()) {
                List<LocalAppInfo> localAppInfos = new LocalAppScanner(AppContext.context).getLocalAppList();
                ObterelProtocolManager.requestRecoverInitList(compareLocal ? localAppInfos : null, guid, new ObterelProtocolManager.ObterelInitCallback() {
                    @Override
                    public void onInit(int result, ObterelInitObject initObj) {
                        FileLog.logInfoByObject(this, "sales_init result " + result);

                        // Result 0 sets 3, -1 sets 4 and -2 sets 5. Any other code sets 4.
                        // A notification follows in every case.
                        switch (result) {
                        // 成功
                            case 0:
                                // A compared success replaces the three compared lists, each under
                                // its own lock, from recommendItems, featuredItems and topItems.
                                if (compareLocal) {
                                    if (initObj != null) {
                                        SoftUseUploadController.reportCount(32488, false);
                                        synchronized (cloudAppLock) {
                                            cloudAppList.clear();
                                            cloudAppList.addAll(initObj.recommendItems);
                                        }
                                        synchronized (topNineLock) {
                                            topNineAppList.clear();
                                            topNineAppList.addAll(initObj.featuredItems);
                                        }
                                        synchronized (secondPageList) {
                                            secondPageList.clear();
                                            secondPageList.addAll(initObj.topItems);
                                        }
                                        cloudVersion.set(initObj.requestSeq.get());

                                    }

                                } else if (initObj != null) {
                                    synchronized (appListWithoutCompare) {
                                        appListWithoutCompare.clear();
                                        appListWithoutCompare.addAll(initObj.recommendItems);
                                    }
                                }
                                // Category ids are refreshed after both kinds of load; a null
                                // initObj still counts as success and leaves every list as it was.
                                if (initObj != null) {
                                    synchronized (rcmdCategoryIds) {
                                        rcmdCategoryIds.clear();
                                        rcmdCategoryIds.addAll(initObj.tagNames);
                                    }
                                }
                                // Written on the callback thread; loadState is volatile so
                                // handleMessage sees the new value.
                                loadState = 3;
                                break;
                            // 失败
                            case -1:
                                SoftUseUploadController.reportCount(32489, false);
                                loadState = 4;
                                break;
                            // 缓存过期
                            case -2:
                                loadState = 5;
                                break;
                            default:
                                loadState = 4;
                                break;
                        }

                        // Runs outside handleMessage's lock but is synchronized itself, so it
                        // waits for any message still being handled.
                        notifyCloudDataLoadFinish(compareLocal);
                    }
                });
            } else {
                loadState = 5;
                notifyCloudDataLoadFinish(compareLocal);
            }
        } else {
            loadState = 4;
            notifyCloudDataLoadFinish(compareLocal);
        }
    }
}
