/*
 * Keeps a cloud-supplied list of app and topic items and hands copies to the business layer
 * through messages. handleMessage reacts only to what 8214 and switches on arg1 to request a load,
 * remove items, reset, force a reload or ask for the result. Loads run on a thread pool in
 * loadCloudData, which writes items and loadState and then calls notifyPending. loadState and
 * pendingNotify are shared between the handler and that worker thread: a result query sets
 * pendingNotify when no result is ready, and the worker's closing notifyPending sends the copied
 * list with the final state.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.belnonor.apps.recommamd.object.AppInfo;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommamd.object.TopicInfo;
import com.tencent.qqpim.apps.obterel.protocol.ObteRelProtocolFacade;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.qqpim.sdk.apps.appmanager.ApplicationManager;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 软件盒子(精简版)云端数据管理
 */
public class ObterelRecoverInitServer extends BaseBackServer {


    /**
     * 云端套餐数据
     */
    List<BaseItemInfo> items = Collections.synchronizedList(new ArrayList<BaseItemInfo>());

    // 加载状态: 1 未加载, 2 加载中, 3 成功, 4 失败, 5 需要登录
    private volatile int loadState = 1;
    private boolean loadRequested;
    /**
     * Set when a result query arrives before a load has finished; notifyPending sends only while
     * it is true and clears it after sending, so each deferred query gets at most one reply.
     */
    private volatile boolean pendingNotify;

    /**
     * Guards compound steps on items (size check, removeAll, clear then addAll, copying) so the
     * worker's replacement of the list never interleaves with a copy taken by the handler.
     */
    private Object lock = new Object();


    //最新数据的总条数
    private AtomicInteger itemCount = new AtomicInteger();

    // 消息处理
    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 8214) {//拉取数据相关操作
            /**
             * 1.请求数据
             * 2.删除数据
             * 3.重置缓冲区
             * 4.强制重新拉取云端数据
             * 101.加载数据的结果
             */
            Logger.i("ObterelRecoverInitServer", "msg.arg1:" + msg.arg1);
            switch (msg.arg1) {
                case 1:
                    loadRequested = true;
                    // A plain request starts a load only from states 1, 4 or 5; while loading (2)
                    // or after success (3) it does nothing, so repeated requests do not start a
                    // second load.
                    if (loadState != 2 && loadState != 3) {
                        // The state becomes 2 before the worker is queued, so a result query
                        // arriving meanwhile waits instead of starting its own load.
                        loadState = 2;

                        loadCloudData();
                    }

                    break;
                case 2:
                    // The message object is read as a list of package names; each becomes a stub
                    // AppInfo holding only that name, and removeAll drops cached items equal to a
                    // stub, so matching rests on AppInfo's equals.
                    List<String> pnames = (List<String>) msg.obj;
                    int clen;
                    synchronized (lock) {
                        clen = items.size();
                    }
                    // Nothing is removed for a null or empty name list or an empty cache.
                    if (pnames != null && pnames.size() > 0 && clen > 0) {
                        List<AppInfo> removeItems = new ArrayList<AppInfo>();
                        for (String p : pnames) {
                            AppInfo app = new AppInfo();
                            app.packageName = p;
                            removeItems.add(app);
                        }
                        synchronized (lock) {
                            items.removeAll(removeItems);
                        }

                    }
                    break;
                case 3:
                    // Reset empties the cache and returns to state 1 without touching
                    // pendingNotify, so a later result query starts a fresh load through the state
                    // 1 branch.
                    loadRequested = false;
                    loadState = 1;
                    synchronized (lock) {
                        items.clear();
                    }
                    break;
                case 4:
                    loadRequested = true;
                    // Unlike a plain request, a forced reload also runs after success (state 3)
                    // and clears the cache first; it is skipped only while a load is running.
                    if (loadState != 2) {
                        loadState = 2;
                        synchronized (lock) {
                            items.clear();
                        }
                        loadCloudData();
                    }

                    break;
                case 101://加载数据的结果
                    loadRequested = true;
                    Logger.i("ObterelRecoverInitServer", "mCloudLoadResult:" + loadState + " size:" + items.size());

                    // On success the list is copied under the lock and sent with state 3, so the
                    // receiver never holds the live cache.
                    if (loadState == 3) {//如果已经加载成功,回调数据
                        List<BaseItemInfo> resultItems = new ArrayList<BaseItemInfo>();

                        synchronized (lock) {
                            copyItems(items, resultItems);
                        }
                        sendWithArgs(1000, 3, resultItems);


                        pendingNotify = false;
                    } else if (loadState == 2) {//正在加载,等待结果返回后通知
                        // Load in progress: the reply is owed, and the worker's notifyPending will
                        // send it.
                        pendingNotify = true;
                        // The state is read again because the worker may have finished between the
                        // first check and setting the flag; its notifyPending would then have run
                        // with the flag still false, so the reply is sent here instead.
                        if (loadState != 2) {
                            notifyPending();
                        }
                    } else if (loadState == 4 || loadState == 5) {//前一次加载失败,重新加载
                        //1.网络不通,回调错误信息
                        //2.用户没有登陆,回调错误信息
                        if (NetworkUtil.isNetworkAvailable()) {

                            IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
                            // With the network up, a caller with no logged-in account is answered
                            // at once with state 5 and an empty list; otherwise a new load starts
                            // and the reply waits for it.
                            if (accountInfo == null || !accountInfo.isLogined()) {
                                pendingNotify = false;
                                // 回调给业务层
                                sendWithArgs(1000, 5, new ArrayList<AppInfo>());
                            } else {
                                pendingNotify = true;
                                loadState = 2;

                                loadCloudData();
                            }
                        } else {

                            // Without network the caller gets state 4 and an empty list
                            // immediately, with no retry.
                            pendingNotify = false;
                            // 回调给业务层
                            sendWithArgs(1000, 4, new ArrayList<AppInfo>());

                        }


                    } else if (loadState == 1) {
                        // Never loaded: a load starts and the reply is deferred until the worker
                        // finishes.
                        pendingNotify = true;
                        loadState = 2;

                        loadCloudData();
                    }
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * 下次读取缓冲区的时候,通知结果
     */
    private void notifyPending() {
        synchronized (lock) {
        // Reached from both the handler and the worker, so the flag is checked and cleared under
        // the lock; the reply carries whatever loadState holds now, for example 4 after a failed
        // query or 3 after success.
        if (pendingNotify) {
            List<BaseItemInfo> resultItems = new ArrayList<BaseItemInfo>();

            synchronized (lock) {
                copyItems(items, resultItems);
            }
            sendWithArgs(1000, loadState, resultItems);

            pendingNotify = false;

        }
        }
    }

    private void copyItems(List<BaseItemInfo> src, List<BaseItemInfo> dest) {
        if (src != null && dest != null) {
            for (BaseItemInfo i : src) {
                // Each item is copied through its copy constructor; items that are neither AppInfo
                // nor TopicInfo are left out of dest, and nothing happens if either list is null.
                if (i instanceof AppInfo) {
                    AppInfo app = new AppInfo((AppInfo) i);
                    dest.add(app);
                } else if (i instanceof TopicInfo) {
                    TopicInfo topic = new TopicInfo((TopicInfo) i);
                    dest.add(topic);
                }
            }
        }
    }

    /**
     * 获取云端的数据
     */
    private void loadCloudData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                // Network and login are checked again on the worker thread, so a load queued while
                // conditions looked fine can still end in state 4 or 5.
                if (NetworkUtil.isNetworkAvailable()) {
                    IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
                    if (accountInfo != null && accountInfo.isLogined()) {
                        //获取云端套餐数据
                        List<BaseItemInfo> cloudItems = new ArrayList<BaseItemInfo>();
                        // The installed-app list is fetched here on the worker and passed to the
                        // query, which fills cloudItems and countHolder.
                        ApplicationManager mApplicationLoader = new ApplicationManager(ContextHolder.context);
                        //本地最新精简包数据
                        List<SoftwareItem> itemPackages = mApplicationLoader.getApps(false, false, true, false);
                        AtomicInteger countHolder = new AtomicInteger();
                        // Return code 0 gives state 3, -1 gives 4 and -2 gives 5. Any other code,
                        // or a failed query, gives 4.
                        int code;
                        try {
                            code = ObteRelProtocolFacade.queryRecoverInitWithCount(itemPackages, cloudItems, countHolder);
                        } catch (Exception e) {
                            code = -1;
                        }
                        if (code == 0) {
                            // The cache is replaced only when the query returns 0; on any failure
                            // the items already held stay as they are.
                            synchronized (lock) {
                                items.clear();
                                items.addAll(cloudItems);
                            }

                            itemCount.set(countHolder.get());

                            loadState = 3;
                        } else if (code == -1) {
                            loadState = 4;

                        } else if (code == -2) {
                            loadState = 5;
                        } else {
                            loadState = 4;
                        }


                    } else {
                        loadState = 5;
                    }


                } else {
                    loadState = 4;
                }

                // Runs after every outcome, so a caller waiting with pendingNotify set always gets
                // a reply carrying 3, 4 or 5.
                notifyPending();

            }
        });

    }
}
