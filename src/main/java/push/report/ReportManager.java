package push.report;

import app.protocol4.BundleList;
import app.protocol4.MessageBodyList;

import app.push.PushDataCache;

import protocol.NotifyReportItem;
import protocol.ReportRequest;

import java.util.ArrayList;

public class ReportManager {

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

    private static interface InstanceHolder {
        ReportManager instance = new ReportManager();
    }
}
