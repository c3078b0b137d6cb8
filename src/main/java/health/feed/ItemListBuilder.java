/*
 * Fills a caller-supplied list of DisplayItem rows for the health feed. Each row is tagged with a
 * numeric view type. Fixed header rows and missions are added first and sorted; task rows with
 * interleaved ads are appended after the sort, followed by one trailing grid row when there are
 * tasks. adIndex is instance state shared between buildItems and addAdvertisements, so one builder
 * should not run two builds at once.
 */
package health.feed;

import app.ads.model.AdItem;
import app.tasks.Task;
import com.tencent.belnonor.apps.health.WechatStepsHelper;
import com.tencent.belnonor.apps.health.missions.DownloadMission;
import com.tencent.belnonor.apps.health.missions.Mission;
import com.tencent.wscl.wslib.platform.FileLog;
import health.feed.MissionAdapter.DisplayItem;
import prefs.SharedPrefsSettings;

import java.util.Collections;
import java.util.List;

public class ItemListBuilder {

    /**
     * Position in nonTasks of the next ad to insert; it only grows during a build, so each ad is
     * used at most once per build.
     */
    private int adIndex = 0;

    public void buildItems(List<DisplayItem> items, List<Mission> missions, List<Task> tasks,List<AdItem> nonTasks,  boolean useProfessionalGridIcon) {
        // Reset so a reused builder starts again from the first ad.
        adIndex = 0;

        // A type 11 row is added only when the step permission is missing; the type 10 row below
        // is always added.
        if (!WechatStepsHelper.hasPermission()) {
            items.add(new DisplayItem(11));
        }

        items.add(new DisplayItem(10));

        if (missions != null) {
            for (Mission mi : missions) {
                FileLog.logInfo(toString(), "setData id=" + mi.missionId);
                // Mission ids not listed here produce no row.
                switch (mi.missionId) {
                    case 10001:
                    case 10007:
                        // Download missions show only when they carry gold score info.
                        DownloadMission downloadMission = (DownloadMission) mi;
                        if (downloadMission.hasGoldScoreInfo()) {
                            items.add(new DisplayItem(30, mi));
                        }
                        break;
                    case 10002:
                        items.add(new DisplayItem(20, mi));
                        break;
                    case 10006:
                        // 已领取的任务仅在当天有记录时展示
                        long lastReqTime = SharedPrefsSettings.getInstance().getLong(
                                "K_HT_MS_AO_R_PSN_APH_T", 0L);
                        // Because && binds tighter than ||, an unreceived mission always shows. A
                        // received one shows only if a non-zero request time is stored and it
                        // falls on the same day.
                        if (!mi.received || lastReqTime != 0 && WechatStepsHelper.isSameDay(lastReqTime)) {
                            items.add(new DisplayItem(40, mi));
                        }
                        break;
                    case 10008:
                        items.add(new DisplayItem(35, mi));
                        break;
                    default:
                        break;
                }
            }
        }

        // Sorting happens before tasks and ads are appended, so it orders only the header and
        // mission rows by DisplayItem's natural order; the task, ad and grid rows keep their
        // insertion order.
        Collections.sort(items);
        addAdvertisements(items, tasks, nonTasks);
        if (tasks != null && !tasks.isEmpty()) {
            if (useProfessionalGridIcon) {
                // The trailing row type depends only on the flag: 998 when it is true, 999
                // otherwise.
                items.add(new DisplayItem(998));
            } else {
                items.add(new DisplayItem(999));
            }
        }
    }

    private void addAdvertisements(List<DisplayItem> items, List<Task> tasks, List<AdItem> nonTasks) {
        // 在第3条之后插入广告，之后每隔5条插入一条
        for (int i = 0; i < tasks.size(); i++) {
            Task task = tasks.get(i);
            if (task == null) {
                continue;
            }
            switch (task.getType()) {
                case 1:
                    items.add(new DisplayItem(51, task));
                    break;
                case 2:
                    items.add(new DisplayItem(50, task));
                    break;
                default:
                    // An untyped task skips the ad step too, so an ad due at that index is not
                    // inserted at all.
                    continue;
            }
            AdItem adMission = null;
            // The i == 2 case also satisfies the else-if test, so both branches act the same way.
            if (i == 2 && adIndex < nonTasks.size()) {
                adMission = nonTasks.get(adIndex);
                adIndex++;
                FileLog.logInfo(toString(), "add advertisement " + i);
            } else if ((i - 2) % 5 == 0 && adIndex < nonTasks.size()) {
                adMission = nonTasks.get(adIndex);
                adIndex++;
                FileLog.logInfo(toString(), "add advertisement " + i);
            }

            if (adMission != null) {
                // An ad whose index is not 260 or 261 still advances adIndex but adds no row.
                switch (adMission.index) {
                    case 260:
                        items.add(new DisplayItem(60, adMission));
                        break;
                    case 261:
                        items.add(new DisplayItem(61, adMission));
                        break;
                    default:
                        break;
                }

            }
        }
    }

}
