/*
 * Keeps a JSON array of RcmdItem in MMKV for the CID_DATA_CACHE category and tracks whether that
 * cache was already merged into a news reply. tryPreRequestNews refreshes the cache from a
 * background pull, then passes getHotNewsTitleToday to its listener. That method reads the title
 * from the first cached item until isUseNewsCache is set. MobileNewsService.requestNews appends
 * the cache and sets that flag. setHeader stores the header that reportNewsReadTime later reports
 * with a view-time event.
 */
package com.tencent.belnonor.flutter.service.news;

import executor.BackgroundExecutor;

import app.AppContext;
import app.bridge.TaskScheduler;
import app.util4.CollectionUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;
import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import rcmd.PullListener;
import rcmd.RcmdItem;
import rcmd.RcmdListResult;
import rcmd.RcmdReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NativeNewsHelper {


    private static final String TAG = NativeNewsHelper.class.getSimpleName();

    /**
     * MMKV key of the cached item list, which is stored as a Gson JSON array string.
     */
    private static final String NEWS_CACHE_TAG = "_75001002_cache";

    private static final int MobileIxreRixNewsActionViewTime = 10007010;//上报停留时长

    /**
     * Static and never persisted, so it starts false in each process; once it is true,
     * getHotNewsTitleToday returns the default title.
     */
    private static boolean isUseNewsCache;

    /**
     * Last header passed to setHeader; while it is null, reportNewsReadTime reports nothing.
     */
    private static MobileNewsHeader mNewsHeader;

    public static void setHeader(MobileNewsHeader newsHeader) {
        mNewsHeader = newsHeader;
    }

    /**
     * 上报用户查看新闻的时长
     */
    public static void reportNewsReadTime(long time) {

        RcmdItem rcmdItem = new RcmdItem();
        // Nothing is registered without a header; otherwise the header fields map as in
        // MobileNewsService.reportNews, and time goes into eventCount.
        if (mNewsHeader != null) {
            rcmdItem.sceneId = mNewsHeader.categoryId;
            rcmdItem.itemType = mNewsHeader.itemType;
            rcmdItem.itemId = mNewsHeader.itemId;
            rcmdItem.context = mNewsHeader.itemEventReportContext;

            RcmdReport report = new RcmdReport();
            report.event = MobileIxreRixNewsActionViewTime;
            report.eventCount = time;
            TaskScheduler.getInstance().register(rcmdItem, report);
        }

    }


    public static boolean isIsUseNewsCache() {
        return isUseNewsCache;
    }

    public static void setIsUseNewsCache(boolean isUseNewsCache) {
        NativeNewsHelper.isUseNewsCache = isUseNewsCache;
    }

    /**
     * 预拉取数据，并通过listener返回热点新闻标题
     */
    public static void tryPreRequestNews(final IGetHotNewsTitleListener listener) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // Pulls only CID_DATA_CACHE, and any other category in the result map is ignored.
                ArrayList<Integer> list = new ArrayList<Integer>();
                list.add(Integer.valueOf(NativeNewsHelper.CID_DATA_CACHE));

                TaskScheduler.getInstance().schedule(list, new PullListener() {
                    public void onFinish(int recode, Map<Integer, List<RcmdListResult>> map) {
                        try {
                            if (map != null && !map.isEmpty()) {
                                List<RcmdListResult> rcmdListResultItems = map.get(Integer.valueOf(NativeNewsHelper.CID_DATA_CACHE));
                                if (rcmdListResultItems != null && !rcmdListResultItems.isEmpty()) {
                                    // The cache is cleared only when fresh items exist, so an
                                    // empty pull keeps the old cache. addNewsItem inserts at index
                                    // 0, so items are added last to first: fresh items [a, b, c]
                                    // are stored as [a, b, c]. A null items list throws and is
                                    // caught below.
                                    if (!rcmdListResultItems.get(0).items.isEmpty()) {
                                        clearNewsCache();
                                        for (int i = rcmdListResultItems.get(0).items.size() - 1; i >= 0; i--) {
                                            RcmdItem rcmdItem = rcmdListResultItems.get(0).items.get(i);
                                            FileLog.logInfo(TAG, "tryPreRequestNews:" + rcmdItem);
                                            addNewsItem(rcmdItem);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The listener is called on each pull result, even when parsing failed or
                        // no items came back; it then gets whatever title the old cache or the
                        // default gives.
                        if (listener != null) {
                            listener.callback(getHotNewsTitleToday());
                        }
                    }
                });
            }
        });
    }

    /**
     * requestNews compares this with String.equals, so a cid with the same integer value but
     * different text does not get the cache.
     */
    public static final String CID_DATA_CACHE = "75001002";

    /**
     * 获取顶部热点新闻标题
     */
    public static String getHotNewsTitleToday() {

        FileLog.logInfo(TAG, "getHotNewsTitleToday  isUseNewsCache:" + isUseNewsCache);
        if (!isUseNewsCache) {
            List<RcmdItem> itemList = getNewsCacheList();
            if (itemList != null && !itemList.isEmpty()) {
                // Only the first cached item is used, and its description must be a JSON object
                // with a non-empty title. Example: the description {"title":"A"} gives "A", while
                // a non-JSON description throws into the catch and the default string is returned.
                RcmdItem rcmdItem = itemList.get(0);
                FileLog.logInfo(TAG, "itemDes:" + rcmdItem.description);
                try {
                    JSONObject jsonObject = new JSONObject(rcmdItem.description);
                    // optString gives "" when "title" is absent, and then the default is returned.
                    String title = jsonObject.optString("title");
                    FileLog.logInfo(TAG, "title:" + title);
                    if (!title.isEmpty()) {
                        return title;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        FileLog.logInfo(TAG, "getHotNewsTitleToday  title:默认文案");
        // Fallback when the cache was already used, is empty, or yields no title.
        return AppContext.context.getString(R.string.str_news_card_title);
    }

    //=======================================================
    //下面这些方法是用来了加载热点新闻数据的

    /**
     * 加载本地热点新闻缓存
     */
    public synchronized static List<RcmdItem> getNewsCacheList() {
        // Reads and writes through these synchronized methods lock NativeNewsHelper.class, so a
        // read cannot interleave with the read-modify-write in addNewsItem.
        String gsonString = MMKV.defaultMMKV().decodeString(NEWS_CACHE_TAG, "");
        List<RcmdItem> prizeHistoryListValueTmp = new ArrayList<RcmdItem>();
        // A missing or blank entry, including the "" written by clearNewsCache, reads as an empty
        // list.
        if (StringUtil.isBlank(gsonString)) {
            return new ArrayList<>();
        }
        try {
            Gson gson = new Gson();
            JsonArray array = new JsonParser().parse(gsonString).getAsJsonArray();
            for (JsonElement jsonElement : array) {
                prizeHistoryListValueTmp.add(gson.fromJson(jsonElement, RcmdItem.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prizeHistoryListValueTmp;
    }

    public synchronized static void clearNewsCache() {
        // Clears by writing "" instead of removing the key; readers treat a blank value as empty.
        MMKV.defaultMMKV().encode(NEWS_CACHE_TAG, "");
    }

    /**
     * 加入一条新闻数据
     */
    public synchronized static void addNewsItem(RcmdItem rcmdItem) {
        // Read-modify-write of the whole array under the class lock, so concurrent adds do not
        // lose items; each call reparses and rewrites the full cache.
        String gsonString = MMKV.defaultMMKV().decodeString(NEWS_CACHE_TAG, "");
        List<RcmdItem> localItems = new ArrayList<RcmdItem>();
        if (!StringUtil.isBlank(gsonString)) {
            try {
                Gson gson = new Gson();
                JsonArray array = new JsonParser().parse(gsonString).getAsJsonArray();
                for (JsonElement jsonElement : array) {
                    localItems.add(gson.fromJson(jsonElement, RcmdItem.class));
                }
            } catch (Exception e) {
                FileLog.logInfo(TAG, "addLocalItem: " + e.getMessage());
                e.printStackTrace();
            }
        }
        localItems.add(0, rcmdItem);
        gsonString = CollectionUtils.isCollectionEmpty(localItems) ? "" : new Gson().toJson(localItems);
        MMKV.defaultMMKV().encode(NEWS_CACHE_TAG, gsonString);
        FileLog.logInfo(TAG, "addLocalItem: " + localItems.size());
    }

    /**
     * Receives the title from tryPreRequestNews after its pull completes.
     */
    public interface IGetHotNewsTitleListener {
        void callback(String title);
    }


}
