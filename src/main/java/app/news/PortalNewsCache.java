/*
 * Process-wide singleton that loads portal news tabs and their article lists from the server and
 * from the local database. It keeps per-tab state in memory: a sequence range for ordering saved
 * items, a set of ids already accepted, and a shared set of read entries seeded from the read log.
 * Server loads drop duplicates and read items, number the kept items, and hand deletes, saves and
 * cursor updates to one DbTaskQueue. Results come back through the PortalTabsListener set by
 * setListener, or through the NewsListView or callback passed in. Loads run on BackgroundExecutor
 * threads, so listeners are called off the caller's thread.
 */
package app.news;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import executor.BackgroundExecutor;

import app.AppContext;
import app.news.request.NewsContentClient;
import app.news.request.NewsTabListClient;
import app.news.store.NewsDbSchema;
import app.news.store.NewsItemStore;
import app.news.store.PortalTabStore;
import app.news.store.ReadLogStore;
import app.news.util.NewsIconCache;
import app.news.util.NewsItemConverter;

import com.tencent.belnonor.apps.news.object.HelpItem;
import com.tencent.belnonor.apps.news.object.NewsCardType;
import com.tencent.belnonor.apps.news.object.NewsListInfo;
import com.tencent.belnonor.apps.news.object.NewsPageData;
import com.tencent.belnonor.apps.news.object.NewsStatInfo;
import com.tencent.belnonor.apps.news.object.NewsViewDataItem;
import com.tencent.belnonor.apps.news.object.NewsViewItem;
import com.tencent.belnonor.apps.news.protocol.HelpItemLoader.HelpItemCallback;
import com.tencent.belnonor.apps.news.protocol.NewsAdCallback;
import com.tencent.belnonor.apps.news.protocol.NewsApproveProtocol;
import com.tencent.belnonor.apps.news.protocol.NewsApproveProtocol.NewsApproveCallback;
import com.tencent.belnonor.apps.news.ui.NewsChannelIds;
import com.tencent.belnonor.apps.news.ui.components.NewsDataCallback;
import com.tencent.belnonor.apps.news.ui.components.NewsListView;
import com.tencent.belnonor.apps.news.ui.components.NewsRequestKind.Action;
import com.tencent.belnonor.apps.news.ui.components.PortalNewsTabInfo;
import com.tencent.belnonor.apps.news.ui.components.PortalTabsListener;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import zennenor.DbTaskQueue;
import zennenor.NewsDeleteTask;
import zennenor.NewsItemDeleteTask;
import zennenor.NewsItemSaveTask;
import zennenor.NewsListSaveTask;
import zennenor.NewsStateUpdateTask;
import zennenor.NewsTabSaveTask;
import zennenor.NewsTabUpdateTask;

import prefs.SharedPrefsSettings;

public class PortalNewsCache {

    /**
     * Created lazily by getInstance. The constructor reads the read log, so that read happens on
     * whichever thread calls getInstance first.
     */
    private static PortalNewsCache instance;
    private static final String logTag = "c";

    /**
     * Bounds of the sequence numbers given to a tab's items, which are stored in
     * baseInfo.likeCount. Appends count up from lastId and prepends count down from firstId.
     */
    class NewsRange {
        public int firstId;
        public int lastId;
    }


    private PortalTabsListener listener = null;
    private SparseIntArray positions = new SparseIntArray();

    /**
     * Keyed by tab id. It is filled from the database in loadNewsList or started at 0/0 on the
     * first server load.
     */
    private Map<Integer, NewsRange> ranges = new HashMap<Integer, NewsRange>();

    /**
     * Per tab, the content.name values already accepted. It is replaced by loadNewsList, grown by
     * server loads, cleared daily for the primary tab and emptied by clearCache.
     */
    private HashMap<Integer, HashSet<String>> seenIds
            = new HashMap<Integer, HashSet<String>>();

    /**
     * Shared across all tabs. It is seeded from ReadLogStore titles and extended by addBlockedId,
     * and clearCache leaves it untouched.
     */
    private HashSet<String> blockedIds = new HashSet<String>();

    /**
     * Every database write in this class is enqueued here instead of running on the calling
     * thread.
     */
    private DbTaskQueue eventBus = new DbTaskQueue();

    /**
     * Runs once, during the first getInstance call, and loads every stored read-log title so that
     * later loads can filter read items.
     */
    private PortalNewsCache() {
        ReadLogStore logStore = new ReadLogStore(AppContext.context);
        HashSet<String> titles = logStore.getAllTitles();
        if (titles != null && titles.size() > 0) {
            blockedIds.addAll(titles);
        }
    }

    /**
     * The nested check under the class lock ensures that callers racing on the first call
     * construct only one instance.
     */
    public static PortalNewsCache getInstance() {
        if (instance == null) {
            synchronized (PortalNewsCache.class) {
                if(instance == null) {
                    instance = new PortalNewsCache();
                }
            }
        }
        return instance;
    }

    /**
     * 设置监听
     */
    public void setListener(PortalTabsListener listener) {
        this.listener = listener;
    }


    /**
     * 请求刷新栏目
     */
    public void refreshTabs() {
        // Always asks the server, whereas loadTabs tries the database first.
        fetchTabs(AppContext.context);
    }


    /**
     * 请求栏目
     * 根据此api返回值来更新portal栏目
     */
    private void fetchTabs(final Context context) {
        // The context parameter is not used here; both the store and the save use
        // AppContext.context.
        NewsTabListClient client = new NewsTabListClient();
        client.loadHelpItems(new HelpItemCallback() {
            @Override
            public void onSuccess(ArrayList<HelpItem> items) {

                FileLog.logError(logTag, "请求成功");
                ArrayList<PortalNewsTabInfo> list = new ArrayList<PortalNewsTabInfo>();
                for (HelpItem help : items) {
                    PortalNewsTabInfo tab = new PortalNewsTabInfo();
                    // tagId and positionId both come from help.id. positionId is the key used to
                    // merge with stored tabs below.
                    tab.setTagId(help.id);
                    tab.positionId = help.id;
                    // An empty title falls back to the id as text, so id 7 shows as "7".
                    if (TextUtils.isEmpty(help.title)) {
                        tab.tagText = String.valueOf(tab.positionId);
                    } else {
                        tab.tagText = help.title;
                    }

                    String[] vals = null;
                    // extraInfo is read as "key=value" segments joined by "@@". It is parsed only
                    // when there are at least two segments. Example: "normalBg=a@@selectBg=b"
                    // gives normalIconUrl a and selectIconUrl b, while a lone "normalBg=a" leaves
                    // both icons unset.
                    if ((help.extraInfo != null ) && !TextUtils.isEmpty(help.extraInfo)) {
                        vals = help.extraInfo.split("@@");
                    }

                    if (vals != null && vals.length >= 2) {
                        Map<String, String> exts = new HashMap();
                        for(String s: vals) {
                            String[] ext = s.split("=");
                            exts.put(ext[0], ext[1]);
                        }
                        tab.normalIconUrl = exts.get("normalBg");
                        tab.selectIconUrl = exts.get("selectBg");

                        // Either URL is null when its key is missing from extraInfo.
                        NewsIconCache.preloadIcon(tab.normalIconUrl);
                        NewsIconCache.preloadIcon(tab.selectIconUrl);

                    }
                    list.add(tab);
                }

                // Copies extraData from the stored tab with the same positionId, so data kept
                // locally survives a server refresh. Tabs that are new on the server keep no
                // extraData.
                PortalTabStore store = new PortalTabStore(AppContext.context);
                ArrayList<PortalNewsTabInfo> localTabs = store.getAllTabs();
                if (localTabs != null && localTabs.size() > 0) {
                    for (PortalNewsTabInfo tab : list) {
                        for (PortalNewsTabInfo localTab : localTabs) {
                            if (tab.positionId == localTab.positionId) {
                                tab.extraData = localTab.extraData;
                                break;
                            }
                        }
                    }
                }
                // The save is enqueued before the listener is told, and the listener receives the
                // same merged list.
                saveTabs(AppContext.context, list);
                if (listener != null) {
                    listener.onPortalTabs(list, false);
                }
            }

            @Override
            public void onFailure() {
                // On failure the listener gets a null list, not an empty one.
                if (listener != null) {
                    listener.onPortalTabs(null, false);
                }
            }
        });

    }

    /**
     * 从数据库读取tab信息
     */
    public void loadTabs(final Context context) {
        // Reads stored tabs on a background thread. If none are found it falls through to a server
        // fetch, so the listener hears about the tabs exactly once, from either source.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PortalTabStore store = new PortalTabStore(context);
                ArrayList<PortalNewsTabInfo> List = store.getAllTabs();
                if (List != null && List.size() > 0) {
                    if (listener != null) {
                        listener.onPortalTabs(List, false);
                    }
                } else {
                   fetchTabs(context);
                }
            }
        });
    }


    /**
     * 显示当前推荐
     */
    public void loadRecommend(final Context context, final NewsDataCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NewsContentClient client = new NewsContentClient();
                client.setStatsListener(new NewsAdCallback() {
                    @Override
                    public void onSuccess(NewsPageData data) {
                        List<NewsViewItem> items = data.items;
                        // A null or empty item list calls neither onDataLoaded nor onRefresh, so
                        // the callback hears nothing.
                        if (items != null && items.size() > 0) {
                            ArrayList<NewsViewDataItem> itemList = new ArrayList<NewsViewDataItem>();
                            for(NewsViewItem item: data.items) {
                                NewsViewDataItem viewItem = NewsItemConverter.toViewItem(item);
                                // Here the blocked set is checked against the converted
                                // baseInfo.title, whereas the server loads below check
                                // content.url.
                                if (!blockedIds.contains(viewItem.baseInfo.title)) {
                                    itemList.add(viewItem);
                                }
                            }
                            if (callback != null) {
                                callback.onDataLoaded(itemList);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (callback!= null) {
                            callback.onRefresh();
                        }
                    }
                });
            }
        });

    }


    /**
     * 从数据库对应的tab信息
     */
    public void loadNewsList(final Context context, final NewsListView listview, final int tabID) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                NewsItemStore store = new NewsItemStore();
                HashSet<String> seenTitles = new HashSet<String>();
                // seenTitles is handed to the query and then becomes the tab's seen set, replacing
                // any earlier one, but only when rows came back.
                ArrayList<NewsViewDataItem> List = store.queryItems(NewsDbSchema.positionTableName(tabID), seenTitles);
                if (List != null && List.size() > 0) {

                    // 记录加载序号
                    NewsRange range = new NewsRange();
                    // The range is taken from the first and last entries, so it relies on the
                    // query returning items ordered by sequence.
                    // The sequence is kept in likeCount, which NewsItemStore stores in its
                    // sortid column and sorts by.
                    range.firstId = List.get(0).baseInfo.likeCount;
                    range.lastId = List.get(List.size() - 1).baseInfo.likeCount;
                    ranges.put(tabID, range);

                    seenIds.put(tabID, seenTitles);
                }

                // loadTab gets status 0 when stored items exist and 1 when none do, in which case
                // List may be null or empty. The server failure paths use 6.
                if (listview != null) {
                    if (List != null && List.size() > 0) {
                        listview.loadTab(0, List, Action.GET_PORTAL_INFO, null, false);
                    } else {
                        listview.loadTab(1, List, Action.GET_PORTAL_INFO, null, false);
                    }
                }

            }
        });
    }


    /**
     * 从服务器读取tab信息
     * @param kind true 将新闻追加到尾部，false 插入到头部
     */
    public void loadNewsFromServer(final Context context, final NewsListView listview, final int tabId, final String request, final boolean kind) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new client. The stat fields carry the tab id, the constant 20
                // and the request cursor to the server.
                NewsApproveProtocol protocol = new NewsContentClient();

                NewsStatInfo statInfo = new NewsStatInfo();
                statInfo.exposeCount = tabId;
                statInfo.clickCount = 20;
                statInfo.statKey = request;

                FileLog.logInfo(logTag, "拉取前：" + tabId + "  request:" + request);

                protocol.submitApprove(statInfo, new NewsApproveCallback() {
                    @Override
                    public void onSuccess(NewsListInfo newsListInfo) {
                        ArrayList<NewsViewDataItem> list = new ArrayList<NewsViewDataItem>();
                        NewsRange range = ranges.get(tabId);
                        int index = 0;
                        // A tab with no stored items starts its range at 0/0, so new numbers are
                        // counted relative to zero.
                        if (range == null) {
                            range = new NewsRange();
                            range.firstId = 0;
                            range.lastId = 0;
                            ranges.put(tabId, range);
                        }
                        boolean isToday = false;
                        if (newsListInfo.items != null) {
                            if (!kind) {
                                // firstId moves down by the full returned count before any
                                // filtering. Example: firstId 0 and 5 items with 2 skipped sets
                                // firstId to -5, the 3 kept items get -5, -4 and -3, and the
                                // numbers -2 and -1 are left unused.
                                range.firstId = range.firstId - newsListInfo.items.size();
                            }

                            HashSet<String> titles = seenIds.get(tabId);
                            if (titles == null) {
                                titles = new HashSet<String>();
                                seenIds.put(tabId, titles);
                            }

                            // 判断下重置下标志位
                            if( tabId == NewsChannelIds.getPrimaryId()) {
                                long lastTime = SharedPrefsSettings.getInstance().getLong("LAST_TIME_GET_NEWS", 0L);
                                Calendar c = Calendar.getInstance();
                                c.setTimeInMillis(lastTime);
                                // 如果非今天并且间隔1小时以上
                                if (c.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
                                        && Math.abs(System.currentTimeMillis() - lastTime) > 3600000) {
                                    titles.clear();
                                    isToday = true;
                                } else {
                                    isToday = false;
                                }

                                // The timestamp is updated on every primary-tab fetch that returns
                                // items, whether or not a reset happened.
                                SharedPrefsSettings.getInstance().putLong("LAST_TIME_GET_NEWS", System.currentTimeMillis());
                            }

                            for(NewsViewItem item: newsListInfo.items) {
                                // Dedup and the blocked-title check apply only to NORMAL cards.
                                // Every other card type always passes, and its id is still
                                // recorded.
                                // content.name becomes baseInfo.title, the id NewsItemStore keeps in its
                                // newsid column; content.url becomes baseInfo.url, the title that the
                                // read log and addBlockedId hold.
                                if (item.cardType == NewsCardType.NORMAL && (titles.contains(item.content.name) || blockedIds.contains(item.content.url))) {
                                    continue;
                                } else {
                                    titles.add(item.content.name);
                                }
                                NewsViewDataItem dataItem = NewsItemConverter.toViewItem(item);
                                // Append increments first and then assigns. Example: lastId 10
                                // with 3 kept items gives 11, 12 and 13 and leaves lastId at 13.
                                if (kind) {
                                    range.lastId = range.lastId + 1;
                                    dataItem.baseInfo.likeCount = range.lastId;
                                } else {
                                    dataItem.baseInfo.likeCount = range.firstId + index;
                                }

                                // index counts only kept items, so prepended numbers run in order
                                // from the lowered firstId.
                                index++;
                                list.add(dataItem);
                            }
                        }

                        // 保存
                        if (isToday) {
                            // After a daily reset, the tab delete task is enqueued before the save
                            // task for the new list.
                            postIntEvent(tabId);
                        }
                        // An empty result saves nothing, but the cursor is still recorded and the
                        // list view still gets status 0.
                        if (list.size() > 0) {
                            saveNewsList(context, tabId, list);
                        }

                        recordTabRequest(tabId, newsListInfo.cursor);

                        if (listview != null) {
                            listview.loadTab(0, list, Action.GET_PORTAL_INFO, newsListInfo.cursor, isToday);
                        }

                        FileLog.logInfo(logTag, "拉取后：" + tabId + "  request:" + newsListInfo.cursor);
                    }

                    @Override
                    public void onFailure() {
                        // On failure the range and seen set stay as they are. The view gets an
                        // empty list, status 6 and an empty cursor.
                        if (listview != null) {
                            ArrayList<NewsViewDataItem> list = new ArrayList<NewsViewDataItem>();
                            listview.loadTab(6, list, Action.GET_PORTAL_INFO, "", false);
                        }
                    }
                });
            }
        });
    }


    /**
     * 从服务器读取tab信息
     */
    public void loadNewsByRequest(final String request, final int tabId,final NewsListView listView) {
        // A lighter server load. It skips dedup, the daily reset and numbering, saves nothing and
        // does not record the cursor. Only entries in the blocked set, matched by content.url, are
        // dropped.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NewsApproveProtocol protocol = new NewsContentClient();

                NewsStatInfo statInfo = new NewsStatInfo();
                statInfo.exposeCount = tabId;
                statInfo.clickCount = 20;
                statInfo.statKey = request;

                FileLog.logInfo(logTag, "拉取前：" + tabId + "  request:" + request);

                protocol.submitApprove(statInfo, new NewsApproveCallback() {
                    @Override
                    public void onSuccess(NewsListInfo newsListInfo) {
                        if (listView != null) {
                            ArrayList<NewsViewDataItem> list = new ArrayList<NewsViewDataItem>();
                            if (newsListInfo != null && newsListInfo.items != null) {
                                for (NewsViewItem item : newsListInfo.items) {
                                    if (blockedIds.contains(item.content.url)) {
                                        continue;
                                    } else {
                                        NewsViewDataItem dataItem = NewsItemConverter.toViewItem(item);
                                        list.add(dataItem);
                                    }
                                }
                            }
                            listView.loadTab(0, list, Action.GET_PORTAL_INFO, newsListInfo.cursor, false);
                        }

                    }

                    @Override
                    public void onFailure() {
                        if (listView != null) {
                            ArrayList<NewsViewDataItem> list = new ArrayList<NewsViewDataItem>();
                            listView.loadTab(6, list, Action.GET_PORTAL_INFO, "", false);
                        }
                    }
                });
            }
        });
    }


    /**
     * Enqueues the tab's latest cursor. loadNewsFromServer calls it after every successful fetch.
     */
    public void recordTabRequest(int positionId, String request) {
        NewsTabUpdateTask task = new NewsTabUpdateTask(positionId, request);
        eventBus.enqueue(task);
    }

    public void saveTabs(final Context context, List<PortalNewsTabInfo> List) {
        CopyOnWriteArrayList<PortalNewsTabInfo> copyList =
                new CopyOnWriteArrayList<PortalNewsTabInfo>(List);
        NewsTabSaveTask task = new NewsTabSaveTask(copyList);
        eventBus.enqueue(task);
    }

    /**
     * Enqueues a NewsDeleteTask for the tab. loadNewsFromServer calls it after the primary tab's
     * daily reset.
     */
    public void postIntEvent(int positionId) {
        NewsDeleteTask task = new NewsDeleteTask(positionId);
        eventBus.enqueue(task);
    }

    //保存新闻信息
    public void saveNewsList(final Context context, final int tabId, List<NewsViewDataItem> list) {
        // The snapshot copy keeps the queued task apart from later edits to the list the caller
        // passed in.
        CopyOnWriteArrayList<NewsViewDataItem> copyList =
                new CopyOnWriteArrayList<NewsViewDataItem>(list);
        NewsListSaveTask task = new NewsListSaveTask(tabId, copyList);
        eventBus.enqueue(task);
    }

    /**
     * 添加已阅读标志
     */
    public void addBlockedId(int positionId, String id) {
        // The in-memory set updates at once, so loads that run before the queued write already
        // skip this entry.
        blockedIds.add(id);
        NewsStateUpdateTask task = new NewsStateUpdateTask(positionId, id);
        eventBus.enqueue(task);
    }

     /**
     * 更新数据库内容
     */
    public void postItemUpdate(int positionId, NewsViewDataItem item) {
        // Enqueues a NewsItemDeleteTask for the item on this tab.
        NewsItemDeleteTask task = new NewsItemDeleteTask(positionId, item);
        eventBus.enqueue(task);
    }

    /**
     * 将当前点击的新闻从列表中删除
     */
    public void postItemRemove(int positionId, NewsViewDataItem item) {
        // Enqueues a NewsItemSaveTask for the item on this tab.
        NewsItemSaveTask task = new NewsItemSaveTask(positionId, item);
        eventBus.enqueue(task);
    }

    /**
     * Forgets ranges and seen ids for every tab, so the next server load of a tab starts numbering
     * again at 0/0. Blocked ids are kept.
     */
    public void clearCache() {
        seenIds.clear();
        ranges.clear();
    }

}
