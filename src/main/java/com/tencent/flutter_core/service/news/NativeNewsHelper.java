/*
 * Keeps a persistent news cache and the news item currently being read. tryPreRequestNews fetches
 * the cached cid on a TaskRunner worker, replaces the cache, which is stored as a JSON array in
 * the default MMKV instance, and then passes a headline to its listener. getHotNewsTitleToday
 * reads the title from the first cached item until MobileNewsService merges the cache into a reply
 * and sets isUseNewsCache; after that it returns the default string resource. setHeader records
 * the current item so that reportNewsReadTime can report a reading time for it. The cache
 * accessors are synchronized on the class, so each read-modify-write of the stored string happens
 * as one step.
 */
package com.tencent.flutter_core.service.news;

import bratetec.AppContextHolder;

import aki.TaskRunner;

import com.tencent.belnonor.R;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.flutter_core.out.RCMDSdkUtil;
import com.tencent.mmkv.MMKV;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import hj.ReportData;
import hj.DataBindable;
import hj.PushResultListener;
import hj.ReportListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import yy.CollectionUtil;

public class NativeNewsHelper {

    /*
     * 记录当前新闻阅读信息
     * */
    private static MobileNewsHeader mNewsHeader;
    /**
     * Cid whose fetched items are cached. It is compared with requested cids as a string and also
     * parsed with Integer.valueOf, so it must stay a decimal integer string.
     */
    public final static String CID_DATA_CACHE = "75001002";
    /**
     * MMKV key for the cache, which evaluates to _75001002_cache.
     */
    private final static String NEWS_CACHE_TAG = "_" + CID_DATA_CACHE + "_cache";
    private final static String TAG = NativeNewsHelper.class.getSimpleName();
    /**
     * Set to true by MobileNewsService after it merges the cache into a reply. Once true, it
     * prevents a second merge and makes getHotNewsTitleToday return the default title.
     */
    private static boolean isUseNewsCache;
    /**
     * Action code that reportNewsReadTime sends with each read-time report.
     */
    private final static int MobileIxreRixNewsActionViewTime = 10007010;

    public interface IGetHotNewsTitleListener {
        void callback(String str);
    }

    /**
     * The header stays in place until it is replaced, and reportNewsReadTime reads it.
     */
    public static void setHeader(MobileNewsHeader newsHeader) {
        mNewsHeader = newsHeader;
    }

    /**
     * Reports time as the value of the read-time action for the header set most recently by
     * setHeader. If no header has been set, nothing is reported.
     */
    public static void reportNewsReadTime(long time) {
        ReportData rcmdItem = new ReportData();
        if (mNewsHeader != null) {
            rcmdItem.categoryId = mNewsHeader.categoryId;
            rcmdItem.itemType = mNewsHeader.itemType;
            rcmdItem.itemId = mNewsHeader.itemId;
            rcmdItem.itemEventReportContext = mNewsHeader.itemEventReportContext;
            //上报类型
            ReportListener report = new ReportListener();
            report.action = MobileIxreRixNewsActionViewTime;
            report.value = time;
            RCMDSdkUtil.getInstance().addReport(rcmdItem, report);
        }
    }

    /**
     * 是否已使用新闻缓存
     */
    public static boolean isIsUseNewsCache() {
        return isUseNewsCache;
    }

    public static void setIsUseNewsCache(boolean isUseNewsCache) {
        NativeNewsHelper.isUseNewsCache = isUseNewsCache;
    }

    /**
     * Runs the fetch on a worker. The stored cache is replaced only when the first DataBindable
     * for the cid has items; otherwise the old cache stays. The listener is called from onFinish
     * in every case, including after a caught failure.
     */
    public static void tryPreRequestNews(final IGetHotNewsTitleListener listener) {
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(Integer.valueOf(CID_DATA_CACHE));
                RCMDSdkUtil.getInstance().getPush(ids, new PushResultListener() {
                    @Override
                    public void onFinish(int code, Map<Integer, List<DataBindable>> resultMap) {
                        try {
                            if (resultMap != null && !resultMap.isEmpty()) {
                                List<DataBindable> dataBindableList = resultMap.get(Integer.valueOf(CID_DATA_CACHE));
                                if (dataBindableList != null && !dataBindableList.isEmpty() && !dataBindableList.get(0).items.isEmpty()) {
                                    // 需要重新插入缓存数据，之前的要去掉
                                    clearNewsCache();
                                    // addNewsItem inserts at index 0, so items are added last to
                                    // first: fetched [a, b, c] is stored as [a, b, c].
                                    for (int i = dataBindableList.get(0).items.size() - 1; i >= 0; i--) {
                                        ReportData reportData = dataBindableList.get(0).items.get(i);
                                        Logger.e(TAG, "tryPreRequestNews:" + reportData);
                                        NativeNewsHelper.addNewsItem(reportData);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 返回新闻今日标题
                        if (listener != null) {
                            listener.callback(getHotNewsTitleToday());
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the title from the first cached item's itemDes. It returns the news_default_title
     * string resource instead when the cache has been used, is empty or yields no title. Example:
     * an itemDes of {"title":"X"} returns X.
     */
    public static String getHotNewsTitleToday() {
        String title;
        Logger.e(TAG, "getHotNewsTitleToday  isUseNewsCache:" + isUseNewsCache);
        // 使用标记
        if (!isUseNewsCache) {
            List<ReportData> reportDataList = getNewsCacheList();
            if (reportDataList != null && !reportDataList.isEmpty()) {
                ReportData reportData = reportDataList.get(0);
                Logger.e(TAG, "itemDes:" + reportData.itemDes);
                try {
                    // itemDes must hold a JSON object. A missing title or a parse error falls
                    // through to the default title.
                    title = new JSONObject(reportData.itemDes).optString("title");
                    Logger.e(TAG, "title:" + title);
                    if (!title.isEmpty()) {
                        return title;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.e(TAG, "getHotNewsTitleToday  title:" + "默认文案");
        title = AppContextHolder.context.getString(R.string.news_default_title);
        return title;
    }

    /**
     * Returns a new list on every call, and an empty stored string gives an empty list. If parsing
     * fails part way, the items parsed before the failure are returned.
     */
    public static synchronized List<ReportData> getNewsCacheList() {
        String itemStr = MMKV.defaultMMKV().decodeString(NEWS_CACHE_TAG, "");
        List<ReportData> itemList = new ArrayList<>();
        if (StringUtil.isEmpty(itemStr)) {
            return new ArrayList<>();
        }
        try {
            Gson gson = new Gson();
            JsonArray jsonArray = new JsonParser().parse(itemStr).getAsJsonArray();
            for (JsonElement element : jsonArray) {
                itemList.add(gson.fromJson(element, ReportData.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;
    }

    /**
     * Stores an empty string, which getNewsCacheList reads as an empty cache.
     */
    public static synchronized void clearNewsCache() {
        MMKV.defaultMMKV().encode(NEWS_CACHE_TAG, "");
    }

    /**
     * Reads and parses the stored array, puts itemInfo at index 0 and writes the whole array back.
     * Example: stored [b, c] plus a gives [a, b, c]. If parsing fails, only the items parsed
     * before the failure are kept, along with the new one.
     */
    public static synchronized void addNewsItem(ReportData itemInfo) {
        String newsItemListStr = MMKV.defaultMMKV().decodeString(NEWS_CACHE_TAG, "");
        List<ReportData> localItemInfos = new ArrayList<>();
        if (!StringUtil.isEmpty(newsItemListStr)) {
            try {
                Gson gson = new Gson();
                JsonArray jsonArray = new JsonParser().parse(newsItemListStr).getAsJsonArray();
                for (JsonElement element : jsonArray) {
                    localItemInfos.add(gson.fromJson(element, ReportData.class));
                }
            } catch (Exception e) {
                Logger.i(TAG, "addLocalItem: " + e.getMessage());
                e.printStackTrace();
            }
        }
        localItemInfos.add(0, itemInfo);

        String itemListJson;
        if (CollectionUtil.isEmpty(localItemInfos)) {
            itemListJson = "";
        } else {
            itemListJson = new Gson().toJson(localItemInfos);
        }
        MMKV.defaultMMKV().encode(NEWS_CACHE_TAG, itemListJson);
        Logger.i(TAG, "addLocalItem: " + localItemInfos.size());
    }
}
