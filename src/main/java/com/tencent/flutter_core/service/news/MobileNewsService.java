/*
 * Carries news messages between Flutter and RCMDSdkUtil. onMessageBack queues each message on a
 * TaskRunner worker, which waits on LockHelper.flutterLock while LockHelper.isLoaded is false, and
 * then handleMessage dispatches the message. A requestNews message fetches items for one cid and
 * may merge the items cached by NativeNewsHelper into the result, once. The items are converted to
 * VecItem objects and the reply is sent on the main thread. A reportNews message passes an action
 * and a value for one item to RCMDSdkUtil.addReport without replying. send pushes JSON started on
 * the native side to Flutter through GlobalChannel.
 */
package com.tencent.flutter_core.service.news;

import aki.TaskRunner;

import android.util.Log;

import com.tencent.flutter_core.channel.GlobalChannel;
import com.tencent.flutter_core.json.NativeJsonUtils;
import com.tencent.flutter_core.out.RCMDSdkUtil;
import com.tencent.flutter_core.service.IBaseService;
import com.tencent.flutter_core.service.ServiceHeadInfo;

import hj.ReportData;
import hj.DataBindable;
import hj.PushResultListener;
import hj.ReportListener;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yy.CollectionUtil;
import app.util4.MainThread2;

public class MobileNewsService implements IBaseService, IMobileNewsService {
    private static final String TAG = "MobileNewsService";

    /**
     * Ready-made messages for send, each addressed to a CommonUtilService method: triggerTabTap,
     * triggerScreenUnfold and triggerScreenFold.
     */
    public static final String JSON_RETURN_TOP_NEWS_LIST = "{\"headInfo\":{\"serviceName\":\"CommonUtilService\",\"methodName\":\"triggerTabTap\"}}";
    public static final String JSON_REINIT_VIEW_SCREEN_UNFOLD = "{\"headInfo\":{\"serviceName\":\"CommonUtilService\",\"methodName\":\"triggerScreenUnfold\"}}";
    public static final String JSON_REINIT_VIEW_SCREEN_FOLD = "{\"headInfo\":{\"serviceName\":\"CommonUtilService\",\"methodName\":\"triggerScreenFold\"}}";

    /**
     * Wraps the JSON, then posts GlobalChannel's sendMessage to the main thread, because Flutter
     * channel messages have to be sent from there.
     */
    @Override
    public void send(String json) {
        Log.i(TAG, "sendJson: " + json);
        final String encodeJson = (String) JSONUtil.wrap(json);
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GlobalChannel.getInstance().sendMessage(encodeJson);
            }
        });
    }

    @Override
    public void onMessageBack(final String json, final BasicMessageChannel.Reply<String> reply) {
        TaskRunner.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Replacing the whole tag yields "LockHelper", so these lines log under that tag.
                Log.i(TAG.replace(TAG, "LockHelper"), "MobileNewsService: ");
                // The check without the lock skips the monitor once loading is done. Inside the
                // lock the flag is read again, so a load that finished in between does not leave
                // this worker waiting.
                if (!LockHelper.isLoaded) {
                    synchronized (LockHelper.flutterLock) {
                        try {
                            // 等待 Flutter 加载完成后再处理消息
                            if (!LockHelper.isLoaded) {
                                // wait releases flutterLock and blocks this worker until another
                                // thread calls notify or notifyAll on it.
                                LockHelper.flutterLock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // handleMessage runs while flutterLock is still held, so messages that
                        // waited for the load are handled one at a time.
                        handleMessage(json, reply);
                        Log.i(TAG.replace(TAG, "LockHelper"), "MobileNewsService run: ");
                    }
                } else {
                    handleMessage(json, reply);
                }
            }
        });
    }

    /**
     * Dispatches on headInfo.methodName. requestNews and reportNews are parsed into their method
     * classes; any other name, or null head info, is ignored and gets no reply.
     */
    public void handleMessage(String json, BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        String method;
        if (headInfo != null) {
            Log.i(TAG, "onMessageBack headInfo: " + headInfo.toString());
            method = headInfo.methodName;
            if (method.equals("requestNews")) {
                RequestNewsMethod requestNewsMethod = NativeJsonUtils.fromJson(json, RequestNewsMethod.class);
                requestNews(requestNewsMethod.cid, reply, headInfo);
            } else if (method.equals("reportNews")) {
                ReportNewsMethod reportNewsMethod = NativeJsonUtils.fromJson(json, ReportNewsMethod.class);
                // The message's count field becomes the report value.
                reportNews(reportNewsMethod.newsHeader, reportNewsMethod.action, reportNewsMethod.count);
            }

        }
    }

    @Override
    public void requestNews(final String cid, final BasicMessageChannel.Reply<String> reply, final ServiceHeadInfo headInfo) {
        Log.i(TAG, "requestNews: " + cid);
        if (cid == null) {
            emptyCallback(reply, cid, headInfo);
            return;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(Integer.valueOf(cid));
        RCMDSdkUtil.getInstance().getPush(ids, new PushResultListener() {
            @Override
            public void onFinish(int i, Map<Integer, List<DataBindable>> map) {
                String replyMessage;
                Log.i(TAG, "recode: " + i);
                Log.i(TAG, "map: " + map);
                try {
                    // 插入新闻缓存数据
                    if (NativeNewsHelper.CID_DATA_CACHE.equals(cid)) {
                        // 没在用才插入
                        if (!NativeNewsHelper.isIsUseNewsCache()) {
                            // The merge applies only to the cached cid, and only while
                            // NativeNewsHelper's flag says the cache has not been used yet. Cached
                            // items are appended after the fetched ones in the first DataBindable
                            // of that cid's entry, and then the flag is set so later requests skip
                            // the merge. Example: 3 fetched items plus 2 cached items give 5 items
                            // in the reply.
                            List<ReportData> cacheList = NativeNewsHelper.getNewsCacheList();
                            if (!CollectionUtil.isEmpty(cacheList)) {
                                if (map.get(Integer.valueOf(cid)).get(0).items == null) {
                                    map.get(Integer.valueOf(cid)).get(0).items = new ArrayList<>();
                                }
                                map.get(Integer.valueOf(cid)).get(0).items.addAll(cacheList);
                                NativeNewsHelper.setIsUseNewsCache(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure during the merge, such as the cid having no entry in the map, is
                    // logged, and the reply goes ahead with the unmerged result.
                    e.printStackTrace();
                }


                List<VecItem> list;
                String cid2;
                // The reply uses the first non-null key of the result map, which need not be the
                // requested cid, and an empty map goes to emptyCallback. If that key's list is
                // empty or its first DataBindable has no items, an empty VecItem list is sent
                // along with the SDK code.
                if (getItemListId(map) != null) {
                    cid2 = String.valueOf(getItemListId(map));
                    List<DataBindable> dataBindables = map.get(getItemListId(map));
                    list = new ArrayList<>();
                    if (!CollectionUtil.isEmpty(dataBindables) && dataBindables.get(0).items != null) {
                        List<ReportData> items = dataBindables.get(0).items;
                        list = wrapToVecItems(items);
                    }
                } else {
                    emptyCallback(reply, cid, headInfo);
                    return;
                }


                // Carries the requested cid as an integer, the SDK result code i, the key read
                // from the map and the converted items.
                NewsCallBackInfo newsCallBackInfo = new NewsCallBackInfo(Integer.valueOf(cid), i, cid2, list);
                RequestNewsMethod requestNewsMethod = new RequestNewsMethod(newsCallBackInfo, headInfo, cid);
                String replyJson = NativeJsonUtils.toJson(requestNewsMethod);
                replyMessage = (String) JSONUtil.wrap(replyJson);
                Log.i(TAG, "replyMessage: " + replyMessage);
                callback(reply, replyMessage);
            }
        });
    }

    /**
     * 空回调
     */
    private void emptyCallback(BasicMessageChannel.Reply<String> reply, String cid, ServiceHeadInfo headInfo) {
        // Sends the same reply shape as a successful fetch, but with code -1, an empty key string
        // and no items.
        List<VecItem> list = new ArrayList<>();
        NewsCallBackInfo newsCallBackInfo = new NewsCallBackInfo(Integer.valueOf(cid), -1, "", list);
        RequestNewsMethod requestNewsMethod = new RequestNewsMethod(newsCallBackInfo, headInfo, cid);
        String json = NativeJsonUtils.toJson(requestNewsMethod);
        String replyMessage = (String) JSONUtil.wrap(json);
        Log.i(TAG, "replyMessage: " + replyMessage);
        callback(reply, replyMessage);
    }

    /**
     * Flutter channel replies have to be sent from the main thread, while this class handles
     * messages on workers, so the reply is posted through MainThread2.
     */
    private void callback(final BasicMessageChannel.Reply<String> reply, final String encodeJson) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reply.reply(encodeJson);
            }
        });
    }

    @Override
    public void reportNews(MobileNewsHeader header, int action, long value) {
        ReportData rcmdItem = new ReportData();
        rcmdItem.categoryId = header.categoryId;
        rcmdItem.itemType = header.itemType;
        rcmdItem.itemId = header.itemId;
        rcmdItem.itemEventReportContext = header.itemEventReportContext;

        ReportListener report = new ReportListener();
        report.action = action;
        report.value = value;
        Log.i(TAG, "reportNews report: " + report.toString());
        Log.i(TAG, "reportNews rcmdItem: " + rcmdItem.toString());
        RCMDSdkUtil.getInstance().addReport(rcmdItem, report);
    }


    /**
     * Maps items one to one and keeps their order. Each VecItem gets 0L first, then the item's
     * report context, type, category, id and itemDes.
     */
    private List<VecItem> wrapToVecItems(List<ReportData> items) {
        List<VecItem> vecItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ReportData item = items.get(i);
            VecItem new_item = new VecItem(0L, item.itemEventReportContext, item.itemType, item.categoryId, item.itemId, item.itemDes);
            vecItems.add(new_item);
        }
        return vecItems;

    }


    /**
     * Returns the first non-null key in the map's iteration order. It returns null when
     * CollectionUtil reports the map empty or when every key is null. Example: a result holding
     * only key 75001002 returns 75001002.
     */
    private static Integer getItemListId(Map<Integer, List<DataBindable>> map) {
        if (CollectionUtil.isEmpty(map)) {
            return null;
        }
        Integer itemListId = null;
        for (Map.Entry<Integer, List<DataBindable>> next : map.entrySet()) {
            itemListId = next.getKey();
            if (itemListId != null) {
                break;
            }
        }
        return itemListId;
    }
}
