/*
 * Gathers installed local apps and cloud recommendation data from the background service, then
 * fetches a batch of category topics. It posts each combined result to the UI handler once the
 * inputs it needs have arrived. loadData registers dataCallback and starts both requests. Replies
 * may come in any order, so each one sets its slot in loadedFlags and calls emitReadyResults. The
 * cloud reply carries the category ids that start the topic request. Installed package names from
 * the local reply filter both the recover list (message 1) and the topics (message 4), and
 * emittedFlags keeps each from being sent twice.
 */
package com.tencent.belnonor.ui.syncinit.soft.rcmd;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.protocol.TopicBatchProtocol;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.accesslayer.SyncInitSoftController;
import com.tencent.belnonor.ui.syncinit.SyncinitState;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.report2.SoftUseUploadController;

import obterel.SelnoNoManager;

public class RecommendDataLoader {
    private MessageListener dataCallback;
    private Handler handler;

    // 本地、云端、分类数据是否已加载
    private byte[] loadedFlags = new byte[3];
    /**
     * These indexes are shared by loadedFlags and emittedFlags. emittedFlags only uses the cloud
     * and category slots.
     */
    private final int INDEX_LOCAL = 0;
    private final int INDEX_CLOUD = 1;
    private final int INDEX_CATEGORY = 2;

    // 对应结果是否已发送
    private byte[] emittedFlags = new byte[3];

    /**
     * categoryIds and baseItems come from the cloud reply, installedPackages from the local reply,
     * and topics from the category request.
     */
    private List<String> categoryIds;
    private List<BaseItemInfo> baseItems;
    private List<String> installedPackages;
    private List<TopicInfo> topics;

    public RecommendDataLoader(Handler handler) {
        this.handler = handler;
        dataCallback = new MessageListener() {
            @Override
            public void onMessage(Message paramMessage) {
                // arg1 tells which request replied: 1000 for the cloud data, 10000 for the local
                // app list.
                switch (paramMessage.arg1) {
                    case 1000: {
                        // 获取云端数据
                        FileLog.logInfo(RecommendDataLoader.this.toString(), "getCloudDataDone RESP_CLOUD_DATA ");
                        // arg2 3 carries the data. Codes 4 and 5 are only forwarded to the handler
                        // as messages 2 and 3, so neither sets the cloud flag.
                        switch (paramMessage.arg2) {
                            case 3: {
                                Bundle data = paramMessage.getData();
                                if (data != null) {
                                    categoryIds = data.getStringArrayList("RcmdCategoryIdList");
                                    ArrayList softItems = data.getParcelableArrayList("AppInfoList");
                                    ArrayList topItems = data.getParcelableArrayList("TopNineList");
                                    ArrayList recommendItems = data.getParcelableArrayList("SecondPageList");
                                    baseItems = new ArrayList<>();
                                    // Only the first non-empty list is kept, tried in the order
                                    // TopNineList, AppInfoList, SecondPageList. For example, with
                                    // no top list and three app items, baseItems gets those three
                                    // and SecondPageList is ignored.
                                    if (topItems != null && baseItems.isEmpty()) {
                                        baseItems.addAll(topItems);
                                    }
                                    if (softItems != null && baseItems.isEmpty()) {
                                        baseItems.addAll(softItems);
                                    }
                                    if (recommendItems != null && baseItems.isEmpty()) {
                                        baseItems.addAll(recommendItems);
                                    }
                                }
                                // The flag is set even when the bundle was null. The recover
                                // result is then emitted as null rather than never sent.
                                loadedFlags[INDEX_CLOUD] = 1;
                                loadCategoryData();
                                emitReadyResults();
                                break;
                            }
                            case 4: {
                                handler.sendEmptyMessage(2);
                                break;
                            }

                            case 5: {
                                handler.sendEmptyMessage(3);
                                break;
                            }

                            default:
                                break;
                        }
                        break;
                    }
                    case 10000: {
                        // 获取本地数据
                        FileLog.logInfo(RecommendDataLoader.this.toString(), "getLocalDataDone RESP_GET_DATA");
                        // The local flag is set whatever arg2 is. A failed or empty reply leaves
                        // installedPackages null, and both filters treat that as nothing
                        // installed.
                        if (paramMessage.arg2 == 3) {
                            Bundle resultMsg = paramMessage.getData();
                            List<LocalAppInfo> appInfoList = null;
                            if (resultMsg != null) {
                                appInfoList = resultMsg.getParcelableArrayList("AppInfoList");
                            }
                            if (appInfoList != null && !appInfoList.isEmpty()) {
                                installedPackages = new ArrayList<>();
                                for (LocalAppInfo app : appInfoList) {
                                    installedPackages.add(app.getPackageName());
                                }
                            }
                        }
                        loadedFlags[INDEX_LOCAL] = 1;
                        emitReadyResults();
                        break;
                    }

                }
            }
        };
    }

    private void emitReadyResults() {
        FileLog.logInfo(toString(), "checkAndEmit");
        // Both conditions are checked on every call, so whichever reply arrives last triggers the
        // send, and emittedFlags stops a second send.
        if(loadedFlags[INDEX_LOCAL] == 1 && loadedFlags[INDEX_CLOUD] == 1
                && emittedFlags[INDEX_CLOUD] == 0) {
            // 软件recover列表
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = buildRecoverItems();
            handler.sendMessage(msg);
            emittedFlags[INDEX_CLOUD] = 1;
        }
        if(loadedFlags[INDEX_LOCAL] == 1 && loadedFlags[INDEX_CATEGORY] == 1
                && emittedFlags[INDEX_CATEGORY] == 0) {
            // 分类列表
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = filterTopics();
            handler.sendMessage(msg);
            emittedFlags[INDEX_CATEGORY] = 1;
        }
    }

    public void loadData() {
        FileLog.logInfo(toString(), "loadData");
        // Both listeners are added before the two requests are issued.
        BackgroundServiceClient.getInstance().addListenerForType(dataCallback,
                8214);
        BackgroundServiceClient.getInstance().addListenerForType(dataCallback,
                8206);
        BackgroundServiceClient.getInstance().requestGetRecoverInit2();
        BackgroundServiceClient.getInstance().getAllIncludeExceptionLocalSoft2();
    }

    public void stopLoad() {
        BackgroundServiceClient.getInstance().addListener(dataCallback);
    }

    private void loadCategoryData() {
        FileLog.logInfo(toString(), "loadCategoryData " + categoryIds);
        // 请求分类网络
        if (categoryIds == null || categoryIds.isEmpty()) {
            return;
        }
        new TopicBatchProtocol(new TopicBatchProtocol.TopicBatchListener() {
            @Override
            public void onResult(List<BaseItemInfo> itemList) {
                FileLog.logInfo(toString(), "loadCategoryData resultSucc " + itemList);
                if(itemList != null && !itemList.isEmpty()) {
                    List<TopicInfo> tmpTopics = new ArrayList<>();
                    for(BaseItemInfo info : itemList) {
                        // Items that are not TopicInfo are dropped. If none remain, the category
                        // flag stays unset.
                        if(info instanceof TopicInfo) {
                            tmpTopics.add((TopicInfo) info);
                        }
                    }
                    if(!tmpTopics.isEmpty()) {
                        // The lock on the class object is the same one buildRecoverItems and
                        // filterTopics take around the shared lists.
                        synchronized (RecommendDataLoader.class) {
                            topics = new ArrayList<>();
                            topics.addAll(tmpTopics);
                        }
                        loadedFlags[INDEX_CATEGORY] = 1;
                        emitReadyResults();
                    }
                }
            }

            @Override
            public void onError() {
                // A failed request only logs, so message 4 is not sent.
                FileLog.logInfo(RecommendDataLoader.this.toString(), "loadCategoryData resultFail");
            }
        }).requestTopicBatch(categoryIds);
    }

    public void openSoftList(Activity currentActivity, List<SoftItem> softList, int rcmReason) {
        if (softList == null) {
            return;
        }
        // The number of items is stored in SyncinitState before the download starts, and one count
        // is reported per item.
        SyncinitState.getInstance().downloadProgress = softList.size();
        for (SoftItem item : softList) {
            SoftUseUploadController.reportCount(34353, false);
        }
        new SelnoNoManager(currentActivity, null).setMode(rcmReason).downloadItems(softList);
    }

    /**
     * Keeps cloud items that are enabled, have an update, and whose name is not an installed
     * package. For example, with "a.b" installed, enabled updatable items named "a.b" and "c.d"
     * yield just "c.d". Returns null when there were no cloud items.
     */
    private List<RecoverSoftItem> buildRecoverItems() {
        synchronized (RecommendDataLoader.class) {
            if (baseItems == null || baseItems.isEmpty()) {
                return null;
            }
            if (installedPackages == null) {
                // An empty list stands in for no local data, so contains() can be called below.
                installedPackages = new ArrayList<>();
            }
            List<RecoverSoftItem> list = new ArrayList<>();
            for (BaseItemInfo item : baseItems) {
                RecoverSoftItem recover = SyncInitSoftController.toRecoverItem(item);
                if (recover.enabled && recover.hasUpdate && !installedPackages.contains(recover.name)) {
                    list.add(recover);
                }
            }
            return list;
        }
    }

    /**
     * Changes the topics list and its app lists in place and returns the same list. A topic with
     * apps x and y, where x is installed, keeps only y. If both are installed, the topic is
     * dropped. Topics with an empty bgUrl are dropped too.
     */
    private List<TopicInfo> filterTopics() {
        if(topics == null) {
            return null;
        }
        synchronized (RecommendDataLoader.class) {
            for(TopicInfo topic : topics) {
                if(topic.apps == null) {
                    continue;
                }
                Iterator<RcmAppInfo> iterator = topic.apps.iterator();
                while (iterator.hasNext()) {
                    RcmAppInfo app = iterator.next();
                    if (installedPackages != null && installedPackages.contains(app.packageName)) {
                        iterator.remove();
                    }
                }
            }
            Iterator<TopicInfo> iterator = topics.iterator();
            while (iterator.hasNext()) {
                TopicInfo topic = iterator.next();
                if(TextUtils.isEmpty(topic.bgUrl)) {
                    iterator.remove();
                } else if(topic.apps == null || topic.apps.isEmpty()) {
                    iterator.remove();
                }
            }
            return topics;
        }
    }
}
