/*
 * Bridges Flutter and native news calls. onMessageBack queues each incoming JSON message on a
 * background executor and holds it until LockHelper reports Flutter loaded; handleMessage then
 * reads headInfo and dispatches to requestNews or reportNews. requestNews pulls one category
 * through TaskScheduler, merges the NativeNewsHelper cache for CID_DATA_CACHE while it is unused,
 * converts items to VecItem and replies through callback. reportNews forwards an event to
 * TaskScheduler without replying, and send pushes native-initiated JSON through GlobalChannel.
 */
package com.tencent.belnonor.flutter.service.news;

import executor.BackgroundExecutor;

import android.util.Log;

import app.bridge.TaskScheduler;
import app.util4.CollectionUtils;
import app.util4.MainThread2;

import com.tencent.belnonor.flutter.channel.GlobalChannel;
import com.tencent.belnonor.flutter.json.NativeJsonUtils;
import com.tencent.belnonor.flutter.service.IBaseService;
import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

import rcmd.PullListener;
import rcmd.RcmdItem;
import rcmd.RcmdListResult;
import rcmd.RcmdReport;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 热点新闻类，flutter调用native方法的中间人
 *
 */

public class MobileNewsService implements IBaseService, IMobileNewsService {

    private static final String TAG = "MobileNewsService";

    /**
     * Ready-made payloads for send(): each names a CommonUtilService method in headInfo and
     * carries no callbackInfo.
     */
    public static final String JSON_REINIT_VIEW_SCREEN_FOLD = "{\"headInfo\":{\"serviceName\":\"CommonUtilService\",\"methodName\":\"triggerScreenFold\"}}";
    public static final String JSON_REINIT_VIEW_SCREEN_UNFOLD = "{\"headInfo\":{\"serviceName\":\"CommonUtilService\",\"methodName\":\"triggerScreenUnfold\"}}";

    /**
     * 通知flutter触发tab点击
     */
    public static final String JSON_RETURN_TOP_NEWS_LIST = "{\"headInfo\":{\"serviceName\":\"CommonUtilService\",\"methodName\":\"triggerTabTap\"}}";


    /**
     * send方法，由MobileNewsService主动调用flutter
     */
    @Override
    public void send(final String json) {
        android.util.Log.i(TAG, "sendJson: " + json);
        // The wrap runs on the calling thread; only the channel send itself is posted through
        // MainThread2.
        final String encodeJson = (String) JSONUtil.wrap(json);
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                GlobalChannel.getInstance().sendMessage(encodeJson);
            }
        });
    }

    /**
     * 处理来自flutter的消息
     */
    @Override
    public void onMessageBack(final String json, final BasicMessageChannel.Reply<String> reply) {

        // The work moves off the caller's thread, so the possible wait on flutterLock below does
        // not block the caller.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Log.i("LockHelper", "MobileNewsService: ");
                // Double-checked: the unlocked read skips the monitor once loaded, and the recheck
                // under the lock avoids waiting when isLoaded was set between the two reads.
                if (!LockHelper.isLoaded) {
                    synchronized (LockHelper.flutterLock) {
                        try {
                            if (!LockHelper.isLoaded) {
                                LockHelper.flutterLock.wait();
                            }
                        } catch (InterruptedException e) {
                            // An interruption is only logged; the message is still handled
                            // afterwards.
                            e.printStackTrace();
                        }
                        // Messages handled here run while holding flutterLock, so early messages
                        // are processed one at a time; once loaded, they run without the lock.
                        handleMessage(json, reply);
                        Log.i("LockHelper", "MobileNewsService run: ");
                    }
                } else {
                    handleMessage(json, reply);
                }
            }
        });
    }

    /**
     * Decodes headInfo and dispatches on methodName. A null headInfo or any other method name ends
     * here without calling reply.
     */
    public void handleMessage(String json, BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);
        if (headInfo != null) {
            android.util.Log.i(TAG, "onMessageBack headInfo: " + headInfo.toString());
            String method = headInfo.methodName;
            if (method.equals("requestNews")) {//请求新闻
                RequestNewsMethod requestNewsMethod = NativeJsonUtils.fromJson(json, RequestNewsMethod.class);
                requestNews(requestNewsMethod.cid, reply, headInfo);
            } else if (method.equals("reportNews")) {//上报事件
                ReportNewsMethod reportNewsMethod = NativeJsonUtils.fromJson(json, ReportNewsMethod.class);
                // reportNews sends nothing back, so Flutter gets no reply for this method.
                reportNews(reportNewsMethod.newsHeader, reportNewsMethod.action, reportNewsMethod.count);
            }
        }
    }

    /**
     * 请求新闻
     */
    @Override
    public void requestNews(final String cid, final BasicMessageChannel.Reply<String> reply, final ServiceHeadInfo headInfo) {
        android.util.Log.i(TAG, "requestNews: " + cid);
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Integer.valueOf throws NumberFormatException unless cid is a decimal int, so a bad cid
        // fails before any pull is scheduled.
        list.add(Integer.valueOf(cid));

        TaskScheduler.getInstance().schedule(list, new PullListener() {
            public void onFinish(int recode, Map<Integer, List<RcmdListResult>> map) {
                android.util.Log.i(TAG, "recode: " + recode);
                android.util.Log.i(TAG, "map: " + map);

                try {
                    // Setting the flag right after stops later CID_DATA_CACHE requests from
                    // appending the cache while it stays true. Any exception here, such as a
                    // missing list for cid, is logged and the reply is still built. Example: fresh
                    // items [x, y] and cache [c] give [x, y, c].
                    if (NativeNewsHelper.CID_DATA_CACHE.equals(cid) && !NativeNewsHelper.isIsUseNewsCache()) {
                        if (map.get(Integer.valueOf(cid)).get(0).items == null) {//如果为null先赋值
                            map.get(Integer.valueOf(cid)).get(0).items = new ArrayList<>();
                        }
                        map.get(Integer.valueOf(cid)).get(0).items.addAll(NativeNewsHelper.getNewsCacheList());
                        NativeNewsHelper.setIsUseNewsCache(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The reply is keyed by getItemListId, which gives the first non-null map key, not
                // by cid. An empty map or all-null keys leads to emptyCallback.
                if (MobileNewsService.getItemListId(map) != null) {
                    String itemListId = String.valueOf(getItemListId(map));

                    List<RcmdListResult> rcmdListResultItems = map.get(getItemListId(map));
                    List<VecItem> vecItems = new ArrayList<VecItem>();
                    // Only the first RcmdListResult is turned into VecItems; an empty list or null
                    // items leaves vecItems empty.
                    if (!CollectionUtils.isCollectionEmpty(rcmdListResultItems) && rcmdListResultItems.get(0).items != null) {
                        vecItems = wrapToVecItems(rcmdListResultItems.get(0).items);
                    }

                    // errorCode carries the scheduler's recode unchanged.
                    NewsCallBackInfo newsCallBackInfo = new NewsCallBackInfo(Integer.valueOf(cid), recode, itemListId, vecItems);
                    final String replyMessage = (String) JSONUtil.wrap(NativeJsonUtils.toJson(new RequestNewsMethod(newsCallBackInfo, headInfo, cid)));
                    android.util.Log.i(TAG, "replyMessage: " + replyMessage);
                    callback(reply, replyMessage);
                } else {
                    emptyCallback(reply, cid, headInfo);
                }
            }
        });
    }

    /**
     * 返回空回调，请求失败时
     *
     * @param reply
     * @param cid
     */
    private void emptyCallback(final BasicMessageChannel.Reply<String> reply, String cid, final ServiceHeadInfo headInfo) {
        ArrayList<VecItem> vecItems = new ArrayList<VecItem>();
        // Fixed failure reply: errorCode -1, itemListId "" and no items, in the same
        // RequestNewsMethod shape as a normal reply.
        NewsCallBackInfo newsCallBackInfo = new NewsCallBackInfo(Integer.valueOf(cid), -1, "", vecItems);
        final String replyMessage = (String) JSONUtil.wrap(NativeJsonUtils.toJson(new RequestNewsMethod(newsCallBackInfo, headInfo, cid)));
        android.util.Log.i(TAG, "replyMessage: " + replyMessage);
        callback(reply, replyMessage);
    }

    /**
     * Both reply paths go through here, so reply.reply always runs inside a Runnable posted
     * through MainThread2.
     */
    private void callback(final BasicMessageChannel.Reply<String> reply, final String encodeJson) {
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                reply.reply(encodeJson);
            }
        });
    }

    @Override
    public void reportNews(MobileNewsHeader header, int action, long count) {
        // Copies header fields into the RcmdItem: categoryId becomes sceneId and
        // itemEventReportContext becomes context.
        RcmdItem rcmdItem = new RcmdItem();
        rcmdItem.sceneId = header.categoryId;
        rcmdItem.itemType = header.itemType;
        rcmdItem.itemId = header.itemId;
        rcmdItem.context = header.itemEventReportContext;

        RcmdReport report = new RcmdReport();
        report.event = action;
        report.eventCount = count;

        android.util.Log.i(TAG, "reportNews report: " + report.toString());
        android.util.Log.i(TAG, "reportNews rcmdItem: " + rcmdItem.toString());

        TaskScheduler.getInstance().register(rcmdItem, report);
    }

    /**
     * Maps each RcmdItem to a VecItem in order, setting dataDistributeRuleId to 0, sceneId as
     * categoryId and description as itemContentJson.
     */
    private List<VecItem> wrapToVecItems(List<RcmdItem> rcmdItemList) {
        List<VecItem> vecItems = new ArrayList<VecItem>();
        for (int i = 0; i < rcmdItemList.size(); i++) {
            RcmdItem rcmdItem = rcmdItemList.get(i);
            VecItem vecItem = new VecItem(0, rcmdItem.context, rcmdItem.itemType, rcmdItem.sceneId, rcmdItem.itemId, rcmdItem.description);
            vecItems.add(vecItem);
        }
        return vecItems;
    }

    /**
     * Returns null when isMapEmpty reports the map as empty or every key is null; otherwise
     * returns the first non-null key in iteration order.
     */
    private static Integer getItemListId(Map<Integer, List<RcmdListResult>> map) {
        if (CollectionUtils.isMapEmpty(map)) {
            return null;
        }
        // 任取一个id
        Set<Map.Entry<Integer, List<RcmdListResult>>> entrys = map.entrySet();
        Iterator<Map.Entry<Integer, List<RcmdListResult>>> iterator = entrys.iterator();
        Map.Entry<Integer, List<RcmdListResult>> entry;
        Integer id = null;
        while (iterator.hasNext()) {
            entry = iterator.next();
            id = entry.getKey();
            if (id != null) {
                break;
            }
        }
        return id;
    }

}
