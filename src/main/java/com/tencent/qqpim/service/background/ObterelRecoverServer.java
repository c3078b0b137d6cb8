/*
 * Builds an app list in two stages and delivers copies to the business layer through messages. The
 * local stage is answered through responseListener, registered in the constructor for message type
 * 8206: a reply with arg1 10000 fills localItems with non-hidden apps, marks the local stage done
 * and starts the cloud stage. requestCloudData then runs on a thread pool, sends the local list to
 * the protocol query, orders the returned items with recommended ones last and publishes them into
 * cloudItems. handleMessage, reacting only to what 8204, drives both stages through localState,
 * cloudState and needNotifyFinish, and notifyCloudResult sends the owed reply when a cloud query
 * ends.
 */
package com.tencent.qqpim.service.background;

import android.os.Message;

import com.tencent.qqpim.apps.obterel.protocol.ObteRelProtocolFacade;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.apps.appmanager.ApplicationManager;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackServer;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.tencent.belnonor.service.background.BackgroundServiceClient;

/**
 * 软件盒子,自动安装,数据管理
 */
public class ObterelRecoverServer extends BaseBackServer {

    //标记cloudEmpty后续不显示
    private boolean cloudEmpty;

    /**
     * 云端套餐数据
     */
    List<SoftwareItem> cloudItems = Collections.synchronizedList(new ArrayList<SoftwareItem>());
    /**
     * 本地软件数据
     */
    List<SoftwareItem> localItems = Collections.synchronizedList(new ArrayList<SoftwareItem>());

    // 加载状态: 1 未加载, 2 加载中, 3 成功, 4 失败, 5 需要登录
    private int cloudState = 1;

    /**
     * Local stage state with the same codes as cloudState; handleMessage moves it to 2 when it
     * asks for a new scan, and only the listener sets it to 3.
     */
    private int localState = 1;
    /**
     * Marks that a result query (arg1 102) waits for the cloud stage; notifyCloudResult sends only
     * while it is true and then clears it.
     */
    private boolean needNotifyFinish;

    /**
     * cloudLock guards cloudItems and localLock guards localItems, so clear-then-add and copy
     * steps do not interleave between the handler, the listener and the worker thread.
     */
    private Object cloudLock = new Object();
    private Object localLock = new Object();

    // 应用管理类
    private ApplicationManager loader;

    /**
     * Set by request, force-reload and result messages and cleared by reset; add messages (arg1 5)
     * are ignored while it is false.
     */
    private boolean localReady;

    /**
     * Subscribes responseListener to type 8206 in the constructor, so each instance is listening
     * before any request asks for a local scan.
     */
    public ObterelRecoverServer() {
        super();

        loader = new ApplicationManager(ContextHolder.context);

        //本地数据回调
        BackgroundServiceClient.getInstance().addListenerForType(responseListener, 8206);

    }


    private final MessageListener responseListener = new MessageListener() {

        // The listener is synchronized on itself, so scan replies are handled one at a time; that
        // lock is separate from the server instance lock used by notifyCloudResult and the
        // result-query branch.
        @Override
        public synchronized void onMessage(Message msg) {
            switch (msg.arg1) {
                case 10000:
                    Logger.e("ObterelRecoverServer", "ObterelRecoverServer.RESP_GET_DATA result:" + localState);
                    // A scan reply is used only while the local stage is not done (states 1, 2 or
                    // 4); once localState is 3, later replies are ignored.
                    if (localState == 1 || localState == 4 || localState == 2) {
                        // The old local list is cleared before the result is examined, so a reply
                        // whose arg2 is not 3 leaves localItems empty yet still marks the local
                        // stage done.
                        synchronized (localLock) {
                            localItems.clear();
                        }
                        switch (msg.arg2) {
                            case 3:
                                if (msg.obj != null) {
                                    List<SoftwareItem> softwareItems = (List<SoftwareItem>) msg.obj;
                                    synchronized (localLock) {
                                        for (SoftwareItem item : softwareItems) {
                                            // Hidden apps are skipped and each kept item is copied
                                            // into a new SoftwareItem, so localItems holds its own
                                            // objects rather than the ones in the message.
                                            if (!item.isHidden()) {
                                                SoftwareItem app = new SoftwareItem();
                                                if (item != null) {
                                                    app.copyFrom(item);
                                                    localItems.add(app);
                                                }

                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        //本地扫描已经完成
                        localState = 3;
                        //是加载云端数据
                        if (cloudState == 1 || cloudState == 4) {
                            //变更云端数据状态
                            cloudState = 2;
                            // The cloud stage follows the local one only if it has not run or last
                            // failed (state 1 or 4); the state is set to 2 beforehand so a
                            // concurrent request does not start a second query.
                            requestCloudData();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };


    private void requestCloudData() {

        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                if (NetworkUtil.isNetworkAvailable()) {
                    IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
                    if (accountInfo != null && accountInfo.isLogined()) {
                        //获取云端套餐数据
                        List<SoftwareItem> cloudItems = new ArrayList<SoftwareItem>();

                        //获取推荐软件的数据
                        List<SoftwareItem> recommandItems = new ArrayList<SoftwareItem>();

                        //获取当前本地软件数据
                        List<SoftwareItem> items = new ArrayList<SoftwareItem>();

                        // The local list is snapshotted under its lock, and the snapshot, not the
                        // live list, goes to the protocol query.
                        synchronized (localLock) {
                            if (localItems != null) {
                                items.addAll(localItems);
                            }
                        }

                        // This cloudItems is a local list that shadows the field. The field is
                        // reached through ObterelRecoverServer.this.
                        int code = ObteRelProtocolFacade.queryRecoverSoftBannerWithCount(true, cloudItems, recommandItems,
                                items);
                        if (code == 0) {
                            // 排序
                            if (cloudItems.size() > 0) {
                                Collections.sort(cloudItems);
                            }

                            // Recommended items are moved to the end: with sorted cloud items A,
                            // B, C and recommended B, D, removeAll drops B and addAll appends B,
                            // D, giving A, C, B, D, where order within each part follows
                            // SoftwareItem's compareTo.
                            if (recommandItems != null && recommandItems.size() > 0) {
                                Collections.sort(recommandItems);
                                //置底
                                cloudItems.removeAll(recommandItems);

                                cloudItems.addAll(recommandItems);

                            }
                            // The field is replaced only on code 0, under cloudLock; on failure
                            // the previous cloud items remain.
                            synchronized (cloudLock) {
                                ObterelRecoverServer.this.cloudItems.clear();
                                ObterelRecoverServer.this.cloudItems.addAll(cloudItems);

                            }
                            cloudState = 3;
                        } else if (code == -1) {
                            cloudState = 4;
                        } else if (code == -2) {
                            // A return code other than 0, -1 or -2 leaves cloudState at 2, since
                            // every caller sets 2 before queuing this task, so the owed reply then
                            // carries state 2.
                            cloudState = 5;
                        }
                    } else {
                        cloudState = 5;

                    }


                } else {
                    cloudState = 4;
                }
                Logger.i("ObterelRecoverServer", "requestCloudData result:" + cloudState + " size:" + cloudItems.size() + "mNeedNotifyCloudDataFinish:" + needNotifyFinish);
                // Called after every outcome, so a waiting result query is answered whether the
                // query succeeded, failed or needed login.
                notifyCloudResult();
            }
        });

    }


    // 消息处理
    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 8204) {//拉取数据相关操作
            /**
             * 1.请求数据
             * 5.添加数据
             * 6.移除数据
             * 7.重置缓冲区
             * 9.强制重新拉取云端数据
             * 102.加载数据的结果
             */
            Logger.i("ObterelRecoverServer", "msg.arg1:" + msg.arg1);
            switch (msg.arg1) {
                case 1:
                    localReady = true;
                    // Request: if no scan has run or it failed, notifyLocalScanDone is called and
                    // the cloud stage waits for the listener; if the scan is done, a cloud query
                    // starts unless one is running or has succeeded; during a scan nothing
                    // happens.
                    if (localState != 2) {
                        if (localState == 4 || localState == 1) {
                            localState = 2;
                            //通知本地重新加载
                            BackgroundServiceClient.getInstance().notifyLocalScanDone();
                        } else if (localState == 3) {
                            if (cloudState != 2 && cloudState != 3) {
                                cloudState = 2;

                                requestCloudData();
                            }
                        }
                    }

                    break;
                case 5:
                    // Items are appended only after localReady is set, and a null or empty list
                    // adds nothing; the given objects are added directly, without copying.
                    if (localReady) {
                        List<SoftwareItem> addItems = (List<SoftwareItem>) msg.obj;
                        if (addItems != null && addItems.size() > 0) {
                            synchronized (cloudLock) {
                                cloudItems.addAll(addItems);
                            }
                        }
                    }
                    break;
                case 6:
                    // Package names become stub SoftwareItems holding only the name, and removeAll
                    // drops cloud items equal to a stub, so matching rests on SoftwareItem's
                    // equals.
                    List<String> pnames = (List<String>) msg.obj;
                    int clen;
                    clen = cloudItems.size();
                    if (pnames != null && pnames.size() > 0 && clen > 0) {
                        List<SoftwareItem> removeItems = new ArrayList<SoftwareItem>();
                        for (String p : pnames) {
                            SoftwareItem app = new SoftwareItem();
                            app.setPackageName(p);
                            removeItems.add(app);
                        }
                        synchronized (cloudLock) {
                            cloudItems.removeAll(removeItems);
                        }
                        // Emptying the cloud list this way sets cloudEmpty, after which a
                        // successful result query replies with null; nothing in this class sets it
                        // back to false, reset included.
                        if (cloudItems.size() == 0) {
                            cloudEmpty = true;
                        }

                    }
                    break;
                case 7:
                    // Reset clears both lists and the cloud state but keeps localState, so after a
                    // finished scan the next request goes straight to a cloud query with an empty
                    // local list, and the listener ignores new scan replies.
                    localReady = false;
                    cloudState = 1;
                    synchronized (cloudLock) {
                        cloudItems.clear();
                    }
                    synchronized (localLock) {
                        localItems.clear();
                    }
                    break;
                case 9:
                    localReady = true;
                    // Force reload differs from a request only once the scan is done: the cloud
                    // list is cleared and a query starts even if one is running or has succeeded.
                    if (localState != 2) {
                        if (localState == 4 || localState == 1) {
                            localState = 2;
                            //通知本地重新加载
                            BackgroundServiceClient.getInstance().notifyLocalScanDone();
                        } else if (localState == 3) {

                            cloudState = 2;
                            synchronized (cloudLock) {
                                cloudItems.clear();
                            }
                            requestCloudData();

                        }
                    }

                    break;
                case 102://加载数据的结果
                    localReady = true;
                    Logger.i("ObterelRecoverServer", "mLocalLoadResult:" + localState);
                    Logger.i("ObterelRecoverServer", "mCloudLoadResult:" + cloudState + " " + cloudItems.size());
                    //1.本地没有加载
                    //1.1 标记云端加载成功之后,需要回调
                    //2.正在加载(可能是本地正在扫描)
                    //3.本地加载失败(可能是本地扫描失败)
                    //3.1 标记云端加载成功之后,需要回调
                    //4.云端加载成功
                    //5.云端正在加载
                    //5.1 标记本地加载成功之后,需要回调
                    //6.云端加载失败
                    //6.1 登陆失败
                    //6.2 重新加载

                    if (localState == 1 || localState == 4) {
                        // With no finished scan the reply is owed and a new scan is requested; the
                        // listener then starts the cloud stage, whose notifyCloudResult answers. A
                        // query during a running scan changes nothing, so it is answered only if
                        // needNotifyFinish was already set.
                        needNotifyFinish = true;
                        localState = 2;
                        //通知本地重新加载
                        BackgroundServiceClient.getInstance().notifyLocalScanDone();
                    } else if (localState == 3) {
                        if (cloudState == 3) {
                            needNotifyFinish = false;

                            // With cloudEmpty set, the success reply carries null instead of a
                            // copied list.
                            if (cloudEmpty) {
                                sendWithArgs(1000, 3, null);
                            } else {
                                // 回调给业务层
                                List<SoftwareItem> resultItems = new ArrayList<SoftwareItem>();

                                synchronized (cloudLock) {
                                    copyItems(cloudItems, resultItems);
                                }
                                sendWithArgs(1000, 3, resultItems);
                            }


                        } else if (cloudState == 2) {
                            // The flag is set under the server lock that notifyCloudResult also
                            // takes, and the state is read again so a query that finished in
                            // between is answered here rather than left pending.
                            synchronized (this) {
                                needNotifyFinish = true;
                                if (cloudState != 2) {
                                    notifyCloudResult();
                                }
                            }
                        } else if (cloudState == 4) {
                            // Failed cloud stage: without network, or without a logged-in account,
                            // the caller is answered at once with state 4 or 5 and a copy of the
                            // current list; otherwise the query is retried and the reply deferred.
                            if (NetworkUtil.isNetworkAvailable()) {

                                IAccountInfo accountInfo = AccountInfoFactory.getAccountInfo();
                                if (accountInfo == null || !accountInfo.isLogined()) {
                                    needNotifyFinish = false;
                                    // 回调给业务层
                                    List<SoftwareItem> resultItems = new ArrayList<SoftwareItem>();
                                    synchronized (cloudLock) {
                                        copyItems(cloudItems, resultItems);
                                    }
                                    sendWithArgs(1000, 5, resultItems);
                                } else {
                                    needNotifyFinish = true;
                                    cloudState = 2;

                                    requestCloudData();
                                }
                            } else {

                                needNotifyFinish = false;
                                // 回调给业务层
                                List<SoftwareItem> resultItems = new ArrayList<SoftwareItem>();
                                synchronized (cloudLock) {
                                    copyItems(cloudItems, resultItems);
                                }
                                sendWithArgs(1000, 4, resultItems);

                            }


                        } else if (cloudState == 1) {
                            needNotifyFinish = true;
                            cloudState = 2;

                            requestCloudData();
                        } else {
                            // The remaining state, 5, is answered at once with state 5 and a copy
                            // of the current cloud list.
                            needNotifyFinish = false;
                            // 回调给业务层
                            List<SoftwareItem> resultItems = new ArrayList<SoftwareItem>();
                            synchronized (cloudLock) {
                                copyItems(cloudItems, resultItems);
                            }
                            sendWithArgs(1000, 5, resultItems);
                        }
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
    private synchronized void notifyCloudResult() {
        // Synchronized on the server so checking and clearing needNotifyFinish cannot interleave
        // with the result-query branch setting it.
        if (needNotifyFinish) {


            // A successful but empty list is sent as null, while any other state sends a copied
            // list, which may itself be empty, for example state 4 with nothing loaded.
            if (cloudState == 3 && cloudItems != null && cloudItems.size() == 0) {
                sendWithArgs(1000, cloudState, null);
            } else {
                List<SoftwareItem> resultItems = new ArrayList<SoftwareItem>();

                synchronized (cloudLock) {
                    copyItems(cloudItems, resultItems);
                }
                sendWithArgs(1000, cloudState, resultItems);
            }


            needNotifyFinish = false;
        }
    }

    /**
     * Copies each non-null item into a fresh SoftwareItem so the receiver shares no objects with
     * cloudItems; nothing happens if either list is null.
     */
    private void copyItems(List<SoftwareItem> src, List<SoftwareItem> dest) {
        if (src != null && dest != null) {
            for (SoftwareItem item : src) {
                SoftwareItem app = new SoftwareItem();
                if (item != null) {
                    app.copyFrom(item);
                    dest.add(app);
                }

            }
        }
    }
}
