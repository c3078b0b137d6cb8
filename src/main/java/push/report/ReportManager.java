package push.report;

import app.protocol4.BundleList;
import app.protocol4.MessageBodyList;

import app.push.PushDataCache;

import protocol.NotifyReportItem;
import protocol.ReportRequest;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Map;

public class ReportManager {

    private static final String TAG = "PushReportManager";

    /**
     * Cache slot the push action reports are kept in (see mergeAndSend / loadCached).
     */
    private static final int CACHE_TYPE_REPORT = 4;

    /**
     * Reports recorded since the last flush or save, oldest first.
     */
    private final ArrayList<NotifyReportItem> pending = new ArrayList<NotifyReportItem>();

    private ReportManager() {
    }

    public static final ReportManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only cacheType 4 is merged and saved. Null or empty datas returns false without reading the
     * cache.
     */
    public boolean mergeAndSend(ArrayList<NotifyReportItem> datas, int cacheType) {
        if (datas != null && !datas.isEmpty()) {
            // loadCached clears the stored cache once it reads items, so the save below rewrites
            // it.
            ArrayList arrayList = loadCached(cacheType);
            boolean isSucess = false;
            // 将缓存中的上报数据与新数据合并后重新保存
            if (cacheType == 4) {
                ReportRequest req1 = new ReportRequest();
                req1.items = new ArrayList<NotifyReportItem>();

                if (arrayList != null) {
                    for (Object o : arrayList) {
                        // Skips null and non-NotifyReportItem entries left in the cache.
                        if (o != null && o instanceof NotifyReportItem) {
                            NotifyReportItem item = (NotifyReportItem) o;
                            req1.items.add(item);
                        }
                    }
                }

                // Cached items come first, then datas: e.g. 3 cached plus 2 new saves 5.
                req1.items.addAll(datas);
                if (!req1.items.isEmpty()) {
                    isSucess = PushDataCache.saveStruct(req1, cacheType);
                }
            }
            return isSucess;
        }
        return false;
    }

    /**
     * 从本地缓存读取数据，读取到数据后清除该缓存。
     *
     * @return 缓存的数据，没有时为 null。
     */
    public ArrayList loadCached(int type) {
        // The cache is cleared only when items were read. Empty caches and unknown types are left
        // as they are and return null.
        boolean reset = false;
        ArrayList newItems = null;

        if (type == 2) {
            BundleList bundle = new BundleList();
            PushDataCache.loadStruct(type, bundle);
            if (bundle.items != null && !bundle.items.isEmpty()) {
                newItems = bundle.items;
                reset = true;
            }
        } else if (type == 1) {
            MessageBodyList bundle = new MessageBodyList();
            PushDataCache.loadStruct(type, bundle);
            if (bundle.items != null && !bundle.items.isEmpty()) {
                newItems = bundle.items;
                reset = true;
            }
        } else if (type == 4) {
            ReportRequest req = new ReportRequest();
            PushDataCache.loadStruct(type, req);
            if (req.items != null && !req.items.isEmpty()) {
                newItems = req.items;
                reset = true;
            }
        }
        if (reset) {
            PushDataCache.clearCache(type);
        }
        return newItems;
    }

    /**
     * Records a push action before any item is chosen or about the whole push: no title and no
     * data.
     *
     * @param action   action code
     * @param itemId   id of the item, "" when none
     * @param content  the push content (rule) the action belongs to
     * @param type     push type
     * @param extra    extra values, may be null
     */
    public void reportAction(int action, String itemId, String content, int type, Map<String, String> extra) {
        reportNotifyAction(action, content, "", itemId, null, type, extra);
    }

    /**
     * Records the state a push trigger's rule has reached (e.g. 2: its contents go to the filter
     * for delivery); the trigger id stands in the item id.
     */
    public void reportStatus(String rule, int status, int triggerId) {
        reportNotifyAction(status, rule, "", String.valueOf(triggerId), null, 0, null);
    }

    /**
     * Records a push action on one item. It is kept until flush sends it or the screen goes off
     * and it is saved.
     */
    public void reportNotifyAction(int action, String content, String title, String itemId, byte[] data,
                                   int type, Map<String, String> extra) {
        NotifyReportItem item = new NotifyReportItem();
        item.action = action;
        item.content = content == null ? "" : content;
        item.title = title == null ? "" : title;
        item.itemId = itemId == null ? "" : itemId;
        item.data = data;
        item.type = type;
        item.extra = extra;
        item.timestamp = System.currentTimeMillis();
        FileLog.logInfo(TAG, "reportNotifyAction action = " + action + " type = " + type);
        synchronized (pending) {
            pending.add(item);
        }
    }

    /**
     * Sends the recorded reports together with those saved in the cache. Reports the server does
     * not take go back to the cache for the next flush.
     */
    public void flush() {
        ArrayList<NotifyReportItem> items = takePending();
        ArrayList cached = loadCached(CACHE_TYPE_REPORT);
        if (cached != null) {
            int index = 0;
            for (Object o : cached) {
                if (o instanceof NotifyReportItem) {
                    items.add(index++, (NotifyReportItem) o);
                }
            }
        }
        if (items.isEmpty()) {
            return;
        }
        FileLog.logInfo(TAG, "flush " + items.size());
        ReportTask.getInstance().reportRecommend(items, new ResultListener() {
            @Override
            public void onData(int resCode, ArrayList obj) {
                FileLog.logInfo(TAG, "flush result " + resCode);
                if (resCode != 0 && obj != null) {
                    mergeAndSend((ArrayList<NotifyReportItem>) obj, CACHE_TYPE_REPORT);
                }
            }
        });
    }

    /**
     * Screen off: the recorded reports are saved in the cache, so they survive the process.
     */
    public void saveOnScreenOff() {
        ArrayList<NotifyReportItem> items = takePending();
        if (!items.isEmpty()) {
            mergeAndSend(items, CACHE_TYPE_REPORT);
        }
    }

    /**
     * Screen on: the reports saved in the cache are taken back into memory (ahead of those
     * recorded since), and the cache is cleared.
     */
    public void loadOnScreenOn() {
        ArrayList cached = loadCached(CACHE_TYPE_REPORT);
        if (cached == null) {
            return;
        }
        synchronized (pending) {
            int index = 0;
            for (Object o : cached) {
                if (o instanceof NotifyReportItem) {
                    pending.add(index++, (NotifyReportItem) o);
                }
            }
        }
    }

    private ArrayList<NotifyReportItem> takePending() {
        synchronized (pending) {
            ArrayList<NotifyReportItem> items = new ArrayList<NotifyReportItem>(pending);
            pending.clear();
            return items;
        }
    }

    private static interface InstanceHolder {
        ReportManager instance = new ReportManager();
    }
}
