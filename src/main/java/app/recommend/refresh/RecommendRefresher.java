/*
 * Fetches new download data for local download items, at most once per calendar day after a
 * successful fetch, and maps the reply into AppUpdateEntry objects. refresh checks the saved
 * refresh time, the network and the input, then filters the items and hands them to
 * fetchRecommendations. fetchRecommendations calls RecommendApi, saves the time only when the
 * reply is non-empty, notifies the callback, and then has DownloadItemUpdater write the entries
 * into the tasks. Each path that returns normally makes one onRecommend call when a callback is
 * set, and null means nothing was fetched.
 */
package app.recommend.refresh;

import android.text.TextUtils;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.download.refresh.DownloadItemUpdater;
import app.download.refresh.UpdateApplier;
import network.NetworkChecker;
import app.recommend.request.RecommendApi;
import app.update.data.AppUpdateEntry;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Periodically refresh and update business stream
 */
public class RecommendRefresher {

    /**
     * Receives the fetched entries, or null when the refresh was skipped or produced no usable
     * reply.
     */
    public interface RefreshCallback {
        public void onRecommend(List<AppUpdateEntry> entryList);
    }

    private RefreshCallback listener;
    private UpdateApplier updater;

    public RecommendRefresher(RefreshCallback listener) {
        this.listener = listener;
        updater = new DownloadItemUpdater();
    }

    public void refresh(List<DownloadItem> localAppList, String guid) {
        // 检查更新时间
        long lastTime = SharedPrefsSettings.getInstance().getLong(
                "L_S_T_R_E_S_H_B_S_T_R_A_M", 0);
        // Stays false if the calendar code throws, which skips the refresh. A missing key reads as
        // 0, so the first run never matches today and updates. The year is compared as well, so
        // the same day number in another year still counts as new.
        boolean shouldUpdate = false;
        try {
            Calendar last = Calendar.getInstance();
            last.setTimeInMillis(lastTime);
            int lastDay = last.get(Calendar.DAY_OF_YEAR);
            Calendar now = Calendar.getInstance();
            if (lastDay != now.get(Calendar.DAY_OF_YEAR)
                    || last.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
                shouldUpdate = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!NetworkChecker.isNetworkAvailable(AppContext.context) || !shouldUpdate
                || localAppList == null || localAppList.size() == 0) {
            if (listener != null) {
                listener.onRecommend(null);
            }
            return;
        }

        // 过滤
        List<DownloadItem> filteredList = new ArrayList<DownloadItem>();
        for (DownloadItem item : localAppList) {
            // Items that are finished, installing or installed are never sent, and neither are
            // items whose channel contains either marker or whose recommendId equals that one
            // value.
            if (item.status == DownloadStatus.FINISH
                    || item.status == DownloadStatus.INSTALL_SUCCESS
                    || item.status == DownloadStatus.INSTALLING
                    || StringUtil.nullToEmpty(item.channel).contains("_44")
                    || StringUtil.nullToEmpty(item.channel).contains("_46")
                    || StringUtil.nullToEmpty(item.recommendId).equals(
                    "5000152")) {
                continue;
            }
            if (!TextUtils.isEmpty(item.iconPath)) {
                // 时间戳距今至少两天才加入
                long utime = 0;
                // A value that does not parse leaves utime at 0, which is far from now, so the
                // item is kept.
                try {
                    utime = Long.valueOf(item.iconPath);
                } catch (Throwable e) {
                }
                // abs also accepts timestamps in the future, and integer division drops partial
                // days. For example, 36 hours gives 1 and the item is dropped, while 50 hours
                // gives 2 and it is kept.
                if (Math.abs(System.currentTimeMillis() - utime)
                        / (24 * 3600 * 1000) >= 2) {
                    filteredList.add(item);
                }
            } else {
                filteredList.add(item);
            }
        }

        if (filteredList.size() > 0) {
            fetchRecommendations(filteredList, guid);
        } else {
            if (listener != null) {
                listener.onRecommend(null);
            }
        }
    }

    /**
     * Requests the recommendations and applies them to the download items
     */
    private void fetchRecommendations(List<DownloadItem> localAppList,
                                      String guid) {
        // 获取包名对应的下载地址
        List<RcmAppInfo> rcmAppInfoList = RecommendApi.requestRecommend(
                localAppList, guid);

        // The time is stored only here, so a failed or empty reply lets the next refresh on the
        // same day try again. An empty list, for example when no server entry was flagged, counts
        // as no reply.
        if (rcmAppInfoList != null && rcmAppInfoList.size() > 0) {
            // 记录刷新时间
            SharedPrefsSettings.getInstance().putLong(
                    "L_S_T_R_E_S_H_B_S_T_R_A_M", System.currentTimeMillis());

            List<AppUpdateEntry> entryList = new ArrayList<AppUpdateEntry>();
            for (RcmAppInfo info : rcmAppInfoList) {
                AppUpdateEntry entry = new AppUpdateEntry();
                entry.packageName = info.packageName;
                entry.apkUrl = info.description;
                entry.apkMd5 = info.updateTime;
                entry.sourceTag = info.developerName;
                entryList.add(entry);
            }
            if (listener != null) {
                listener.onRecommend(entryList);
            }
            // Runs after the callback, so the callback gets the entries before the download tasks
            // are changed.
            updater.applyUpdates(entryList);
        } else {
            if (listener != null) {
                listener.onRecommend(null);
            }
        }
    }
}
