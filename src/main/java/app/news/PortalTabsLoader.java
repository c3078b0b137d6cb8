/*
 * Fetches the portal navigation tab list on a background thread through PortalTabsClient. It
 * compares each successful result with the list accepted last time. Only when the result differs
 * does it store the result serialized in SharedPrefsSettings and pass it to the Listener. A
 * failure is passed on as onFailed.
 */
package app.news;

import executor.BackgroundExecutor;

import app.news.request.PortalTabsClient;
import app.ui.util.ObjectCodec;

import com.tencent.belnonor.apps.news.object.NewsExtraInfo;
import com.tencent.belnonor.apps.news.object.NewsInfoList;
import com.tencent.belnonor.apps.news.protocol.NewsListLoader;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import prefs.SharedPrefsSettings;

public class PortalTabsLoader {

    private static final String logTag = "d";
    private NewsListLoader fetcher = null;
    /**
     * Last accepted list, kept in memory only. It starts empty, so a first result that is also
     * empty counts as equal and produces no callback.
     */
    private List<NewsExtraInfo> tabs = new ArrayList<NewsExtraInfo>();
    private Listener listener;

    private final NewsListLoader.NewsListCallback fetchCallback = new NewsListLoader.NewsListCallback() {

        @Override
        public void onSuccess(final List<NewsExtraInfo> items) {
            if (items != null) {
                // The comparison depends on order: same size, then name, value and desc compared
                // pairwise by index, with null treated as equal to "".
                boolean equal = tabs.size() == items.size();
                if (equal) {
                    for (int i = 0; i < tabs.size(); i++) {
                        NewsExtraInfo t = tabs.get(i);
                        NewsExtraInfo s = items.get(i);
                        if (!StringUtil.nullToEmpty(t.name).equals(StringUtil.nullToEmpty(s.name))
                                || !StringUtil.nullToEmpty(t.value).equals(StringUtil.nullToEmpty(s.value))
                                || !StringUtil.nullToEmpty(t.desc).equals(StringUtil.nullToEmpty(s.desc))) {
                            equal = false;
                            break;
                        }
                    }
                }
                if (!equal) {
                    NewsInfoList list = new NewsInfoList();
                    list.items = items;
                    // Keeps a copy, so later changes to the list passed in do not affect the next
                    // comparison.
                    tabs = new ArrayList<NewsExtraInfo>(items);
                    // The serialized list is stored before the listener is notified, and a result
                    // equal to the last one triggers neither step.
                    SharedPrefsSettings.getInstance().putString
                            ("N_E_W_S_N_A_V_I_I_N_F_O_S", ObjectCodec.serialize(list));
                    if (listener != null) {
                        listener.onTabsLoaded(items);
                    }
                }
            }
        }

        @Override
        public void onFailure() {
            // A failure leaves tabs and the stored copy unchanged.
            if (listener != null) {
                listener.onFailed();
            }
        }
    };

    /**
     * The listener passed here is the only one and receives both success and failure results.
     */
    public PortalTabsLoader(Listener listener) {
        this.listener = listener;
        fetcher = new PortalTabsClient();
    }

    /**
     * 拉取栏目信息
     */
    public void fetch() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetcher.loadNewsList(fetchCallback);
            }
        });
    }

    public interface Listener {
        void onTabsLoaded(List<NewsExtraInfo> items);

        void onFailed();
    }
}
