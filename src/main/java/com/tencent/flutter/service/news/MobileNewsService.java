/*
 * Bridges Flutter channel messages to the news data layer. onMessageBack moves each message onto a
 * background executor, where it waits on LockHelper's monitor while LockHelper.isLoaded is false.
 * handleMessage then reads the header and dispatches on the method name. requestNews asks
 * NewsDataManager for one category's item lists, converts the first factory's GuideInfo items into
 * VecItems and serializes a RequestNewsMethod. That reply is posted to the main thread. reportNews
 * builds a GuideInfo and a ReportActionInfo from the item header and hands them to reportAction
 * without replying.
 */
package com.tencent.flutter.service.news;

import executor.BackgroundExecutor;

import android.util.Log;

import com.tencent.flutter.channel.GlobalChannel;
import com.tencent.flutter.json.NativeJsonUtils;
import com.tencent.flutter.service.IBaseService;
import com.tencent.flutter.service.ServiceHeadInfo;

import recommend.GuideInfo;
import recommend.GuideViewFactory;
import recommend.ItemListCallback;
import recommend.ReportActionInfo;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import newsdata.NewsDataManager;

import util.CollectionUtils;
import app.util4.MainThread2;

public class MobileNewsService implements IBaseService, IMobileNewsService {

    private static final String TAG = "MobileNewsService";

    /**
     * Prebuilt channel message made only of a headInfo naming CommonUtilService and triggerTabTap,
     * with no payload.
     */
    public static final String JSON_RETURN_TOP_NEWS_LIST = "{"
        + "\"headInfo\":{"
        + "\"serviceName\":\"CommonUtilService\","
        + "\"methodName\":\"triggerTabTap\"}"
        + "}";

    @Override
    public void send(String json) {
        Log.i(TAG, "sendJson: " + json);
        // The string goes through JSONUtil.wrap and is cast back to String; it is captured as a
        // final local so the main-thread Runnable can use it.
        final String encodeJson = (String) JSONUtil.wrap(json);
        // Channel sends are posted to the main thread because Flutter platform channels must be
        // used there.
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                GlobalChannel.getInstance().sendMessage(encodeJson);
            }
        });
    }

    @Override
    public void onMessageBack(final String json, final BasicMessageChannel.Reply<String> reply) {

        // Handling runs off the calling thread, so the blocking wait below never stalls the
        // channel's thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Log.i("LockHelper", "MobileNewsService: ");
                // Fast path: once loaded, messages are handled without touching the lock.
                if (!LockHelper.isLoaded) {
                    synchronized (LockHelper.flutterLock) {
                        try {
                            // Rechecked under the lock so a load that finished between the first
                            // check and acquiring the monitor does not leave this thread waiting
                            // for a notify that already happened.
                            if (!LockHelper.isLoaded) {
                                // Releases flutterLock until another thread notifies it.
                                LockHelper.flutterLock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Runs while still holding flutterLock, so messages released from the wait
                        // are handled one at a time.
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
     * A null header ends handling silently, and a method name other than requestNews or reportNews
     * is ignored, so neither case sends a reply.
     */
    public void handleMessage(String json, final BasicMessageChannel.Reply<String> reply) {
        ServiceHeadInfo headInfo = NativeJsonUtils.getHeadInfo(json);

        if (headInfo == null) {
            return;
        }
        Log.i(TAG, "onMessageBack headInfo: " + headInfo.toString());
        String method = headInfo.methodName;
        if (method.equals("requestNews")) {
            RequestNewsMethod requestNewsMethod = NativeJsonUtils.fromJson(json, RequestNewsMethod.class);
            // Only cid is taken from the parsed message; the header passed on is the one read by
            // getHeadInfo.
            requestNews(requestNewsMethod.cid, reply, headInfo);
        } else if(method.equals("reportNews")){
            ReportNewsMethod reportNewsMethod = NativeJsonUtils.fromJson(json, ReportNewsMethod.class);
            // The int count field of the message widens to the long value that is reported.
            reportNews(reportNewsMethod.newsHeader, reportNewsMethod.action, reportNewsMethod.count);
        }
    }

    @Override
    public void requestNews(String cid, final BasicMessageChannel.Reply<String> reply, final ServiceHeadInfo headInfo) {
        Log.i(TAG, "requestNews: " + cid);
        final ArrayList<Integer> categoryList = new ArrayList<>();
        categoryList.add(Integer.valueOf(cid));
        // Final copy so the anonymous callback can capture the non-final parameter.
        final String cid1 = cid;
        NewsDataManager.getInstance().requestItemLists(categoryList, new ItemListCallback() {
            @Override
            public void onFinish(int recode, Map<Integer, List<GuideViewFactory>> map) {
                Log.i(TAG, "recode: " + recode);
                Log.i(TAG, "map: " + map);
                // A null key means the map was empty or had only null keys; the reply then uses
                // errorCode -1.
                if (getItemListId(map) == null) {
                    emptyCallback(reply, cid1, headInfo);
                    return;
                }
                // Only the first non-null key in the map's iteration order is used. For example, a
                // map {5: [f1, f2]} gives itemListId 5, and only f1's items are converted.
                Integer itemListId = getItemListId(map);
                List<GuideViewFactory> list = map.get(getItemListId(map));
                List<VecItem> vecItem = new ArrayList<>();
                // If the list is empty or its first factory has no itemList, an empty item list is
                // still sent with the real recode and itemListId.
                if(!CollectionUtils.isEmpty(list) && list.get(0).itemList != null){
                    List<GuideInfo> listItems = list.get(0).itemList;
                    vecItem= wrapToVecItems(listItems) ;
                }
                // itemListId is sent as a string, so 5 becomes "5".
                NewsCallBackInfo newsCallBackInfo = new NewsCallBackInfo(Integer.valueOf(cid1), recode, String.valueOf(itemListId), vecItem);
                RequestNewsMethod requestNewsMethod = new RequestNewsMethod(newsCallBackInfo, headInfo, cid1);
                String replyMessage = (String) JSONUtil.wrap(NativeJsonUtils.toJson(requestNewsMethod));
                Log.i(TAG, "replyMessage: " + replyMessage);
                callback(reply, replyMessage);
            }
        });
    }

    /**
     * 空回调
     *
     * @param reply
     * @param cid
     * @param headInfo
     */
    private void emptyCallback(BasicMessageChannel.Reply<String> reply, String cid, ServiceHeadInfo headInfo) {
        List<VecItem> vecItem = new ArrayList<>();
        NewsCallBackInfo newsCallBackInfo = new NewsCallBackInfo(Integer.valueOf(cid), -1, "", vecItem);
        RequestNewsMethod requestNewsMethod = new RequestNewsMethod(newsCallBackInfo, headInfo, cid);
        String replyMessage = (String) JSONUtil.wrap(NativeJsonUtils.toJson(requestNewsMethod));
        Log.i(TAG, "replyMessage: " + replyMessage);
        callback(reply, replyMessage);
    }

    /**
     * 回调函数
     *
     * @param reply
     * @param encodeJson
     */
    private void callback(final BasicMessageChannel.Reply<String> reply, final String encodeJson) {
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                reply.reply(encodeJson);
            }
        });
    }

    // 新闻上报
    @Override
    public void reportNews(MobileNewsHeader mobileNewsHeader, int action, long count) {
        GuideInfo rcmdItem = new GuideInfo();
        rcmdItem.categoryId = mobileNewsHeader.categoryId;
        rcmdItem.itemType = mobileNewsHeader.itemType;
        rcmdItem.itemId = mobileNewsHeader.itemId;
        rcmdItem.itemEventReportContext = mobileNewsHeader.itemEventReportContext;

        ReportActionInfo report = new ReportActionInfo();
        report.action = action;
        report.value = count;

        Log.i(TAG, "reportNews report: " + report.toString());
        Log.i(TAG, "reportNews rcmdItem: " + rcmdItem.toString());

        // action and count are forwarded unchanged as the report's action and value.
        NewsDataManager.getInstance().reportAction(rcmdItem, report);
    }

    /**
     * Builds one VecItem per GuideInfo in the same order, always with dataDistributeRuleId 0 and
     * itemContentJson passed through as is.
     */
    private List<VecItem> wrapToVecItems(List<GuideInfo> itemList) {

        List<VecItem> vecItems = new ArrayList<>();

        for (int i = 0; i < itemList.size(); i++) {
            GuideInfo guideInfo = itemList.get(i);
            vecItems.add(new VecItem(0, guideInfo.itemEventReportContext, guideInfo.itemType, guideInfo.categoryId, guideInfo.itemId, guideInfo.itemContentJson));
        }

        return vecItems;
    }

    /**
     * Returns the first non-null key in iteration order, or null when CollectionUtils reports the
     * map empty or every key is null. For example, keys iterated as null then 7 give 7.
     */
    private static Integer getItemListId(Map<Integer, List<GuideViewFactory>> items) {
        if (CollectionUtils.isMapEmpty(items)) {
            return null;
        }
        Integer key = null;
        for (Map.Entry<Integer, List<GuideViewFactory>> entry : items.entrySet()) {
            key = entry.getKey();
            if (key != null) {
                break;
            }
        }
        return key;
    }
}
