/*
 * Builds gold-score task entries for list items whose value is 10001 or 10007, but only after two
 * asynchronous inputs have both arrived. The first input is the item list, taken from the
 * constructor or queried from GoldManager. The second is the completion of
 * GoldScoreManager.loadData. Each entry is rebuilt from a stored binding checked against installed
 * packages and download tasks, or else filled from a polled SoftItem whose new binding is saved
 * through MissionManager. The constructor's callback gets onDataLoaded at most once per instance,
 * with true and the list, or false and null when nothing qualifies; start begins the process.
 */
package com.tencent.belnonor.apps.goldscore;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.belnonor.apps.goldscore.GoldScoreItemStore.BoundItem;
import com.tencent.belnonor.apps.health.missions.MissionManager;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.AppContext;
import model.counter.FeatureCounts;
import belvinix.GoldManager;
import app.download.helper.DownloadItemConverter;
import app.pridano.SoftwareUtils;

public class MergeNode {

    String logTag = MergeNode.class.getSimpleName();
    /**
     * Set by the loadData callback and read under the class lock in tryWrapData.
     */
    private AtomicBoolean dataReady = new AtomicBoolean(false);
    /**
     * Keeps wrapData to at most one run per instance, even though both async callbacks and the
     * direct path in fetchItemsIfNeeded call tryWrapData.
     */
    private boolean wrapped = false;
    /**
     * May be null or empty from the constructor, in which case fetchItemsIfNeeded replaces it with
     * the GoldManager result; written under the MergeNode.class lock.
     */
    private List<FeatureCounts> items;
    public GoldScoreManager.DataCallback callback;

    public MergeNode(List<FeatureCounts> items, @NonNull GoldScoreManager.DataCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    /**
     * Both fetches start without waiting for each other, and the wrap happens on whichever
     * tryWrapData call first sees both inputs present.
     */
    public void start() {
        fetchItemsIfNeeded();
        fetchReadyState();
    }

    private void fetchItemsIfNeeded() {
        if (items == null || items.isEmpty()) {
            GoldManager.getInstance().queryGoldList(new GoldManager.GoldListCallback() {
                @Override
                public void onGoldList(int status, List<FeatureCounts> originItems) {
                    // Written under the same class-wide lock that tryWrapData reads items under.
                    // status is not consulted, and a null or empty originItems means this node
                    // never wraps.
                    synchronized (MergeNode.class) {
                        items = originItems;
                    }
                    tryWrapData();
                }
            });
        } else {
            // With caller-supplied items this call only logs "not ready", unless loadData has
            // already answered, because dataReady is set only by that answer.
            tryWrapData();
        }
    }

    private void fetchReadyState() {
        // Only the arrival of onDataLoaded matters here: its arguments, whose list shadows the
        // items field, are not read, and the argument 2 is passed through as is.
        GoldScoreManager.getInstance().loadData(2, new GoldScoreManager.DataCallback() {
            @Override
            public void onDataLoaded(boolean pre, final List<GoldScoreItem> items, int extra) {
                dataReady.set(true);
                tryWrapData();
            }

            @Override
            public void onCoinsUpdated(int coins) {
            }

        });
    }

    private void tryWrapData() {
        synchronized (MergeNode.class) {
            // The lock is on MergeNode.class, so every instance shares it, and wrapData, with the
            // caller's onDataLoaded, runs while it is held.
            if (!wrapped && dataReady.get() && items != null && !items.isEmpty()) {
                wrapped = true;
                wrapData();
            } else {
                FileLog.logInfo(toString(), "data NOT ready ");
            }
        }
    }

    /**
     * Rebuilds an entry from a stored binding, or returns null when the binding no longer applies.
     * Fields map in reverse of buildUnusedItem: bi.url goes to softItem.packageName,
     * bi.packageName to name, bi.name to summary and bi.signature to uniqueKey. A status outside
     * the three cases returns an empty GoldScoreItem.
     */
    private GoldScoreItem restoreStatus(FeatureCounts item,
            BoundItem bi) {
        FileLog.logInfo(toString(), "restoreStatus");
        GoldScoreItem gsi = new GoldScoreItem();
        switch (bi.status) {
            case NORMAL:
                // Installation is checked with bi.packageName, which buildUnusedItem fills from
                // the SoftItem's name field.
                if (SoftwareUtils.isPackageInstalled(AppContext.context, bi.packageName)) {
                    FileLog.logInfo(toString(), "原来NORMAL，现在已安装");
                    gsi.missionDetail = item;
                    gsi.status = GoldScoreItem.ItemStatus.NORMAL;
                    gsi.softItem = new SoftItem();
                    gsi.softItem.packageName = bi.url;
                    gsi.softItem.summary = bi.name;
                    gsi.softItem.name = bi.packageName;
                    gsi.softItem.uniqueKey = bi.signature;
                    gsi.softItem.authorUrl = bi.extraInfo;
                    gsi.softItem.authorName = bi.extraData;
                    gsi.softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                    gsi.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;
                    return gsi;
                } else {
                    boolean cont = false;
                    // Compares the binding's signature with each visible task's apkMd5, ignoring
                    // case, and the first match supplies the SoftItem through
                    // DownloadItemConverter.
                    List<DownloadItem> ds = DownloadCenter.getInstance().getVisibleTasks();
                    for (DownloadItem d : ds) {
                        if (bi.signature.equalsIgnoreCase(d.apkMd5)) {
                            FileLog.logInfo(logTag, "downloadcenter exist:" + bi.packageName);
                            cont = true;
                            FileLog.logInfo(toString(), "原来NORMAL，现在未安装");
                            gsi.softItem = DownloadItemConverter.toSoftItem(d);
                            gsi.softItem.authorUrl = bi.extraInfo;
                            gsi.softItem.authorName = bi.extraData;
                            gsi.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;
                            gsi.status = GoldScoreItem.ItemStatus.NORMAL;
                            gsi.missionDetail = item;
                            return gsi;
                        }
                    }
                    // Reached only when no task matched, since a match returns from inside the
                    // loop.
                    if (!cont) {
                        // 找不着
                        FileLog.logInfo(toString(), "原来NORMAL，现在找不着");
                        return null;
                    }

                }
                break;
            // Reached from wrapData only when totalCount is 0 or less, because FINISH with a
            // positive totalCount is handled there without calling this method.
            case FINISH:
                if (SoftwareUtils.isPackageInstalled(AppContext.context, bi.packageName)) {
                    FileLog.logInfo(toString(), "原来FINISH，现在已安装");
                    gsi.missionDetail = item;
                    gsi.status = GoldScoreItem.ItemStatus.FINISH;
                    gsi.softItem = new SoftItem();
                    gsi.softItem.packageName = bi.url;
                    gsi.softItem.summary = bi.name;
                    gsi.softItem.name = bi.packageName;
                    gsi.softItem.uniqueKey = bi.signature;
                    gsi.softItem.authorUrl = bi.extraInfo;
                    gsi.softItem.authorName = bi.extraData;
                    gsi.softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                    gsi.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;
                    return gsi;
                } else {
                    // 原来FINISH，现在不存在
                    FileLog.logInfo(toString(), "原来FINISH，现在没安装");
                    return null;
                }
            // RECEIVR bindings always give null, which sends wrapData on to its fallbacks.
            case RECEIVR:
                FileLog.logInfo(toString(), "原来RECEIVE，现在用不着了");
                return null;
            default:
                break;
        }
        return gsi;
    }

    /**
     * Same as restoreStatus, except that a NORMAL binding whose package is not installed uses the
     * given SoftItem instead of searching download tasks. wrapData calls this only after
     * restoreStatus returned null, so FINISH and RECEIVR still give null here and only the NORMAL
     * branch can produce an entry.
     */
    private GoldScoreItem restoreStatusWithItem(FeatureCounts item, BoundItem bi, SoftItem si) {
        FileLog.logInfo(toString(), "restoreStatus");
        GoldScoreItem gsi = new GoldScoreItem();
        switch (bi.status) {
            case NORMAL:
                if (SoftwareUtils.isPackageInstalled(AppContext.context, bi.packageName)) {
                    FileLog.logInfo(toString(), "原来NORMAL，现在已安装");
                    gsi.missionDetail = item;
                    gsi.status = GoldScoreItem.ItemStatus.NORMAL;
                    gsi.softItem = new SoftItem();
                    gsi.softItem.packageName = bi.url;
                    gsi.softItem.summary = bi.name;
                    gsi.softItem.name = bi.packageName;
                    gsi.softItem.uniqueKey = bi.signature;
                    gsi.softItem.authorUrl = bi.extraInfo;
                    gsi.softItem.authorName = bi.extraData;
                    gsi.softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                    gsi.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;
                    return gsi;
                } else {
                    FileLog.logInfo(logTag, "downloadcenter exist:" + bi.packageName);
                    FileLog.logInfo(toString(), "原来NORMAL，现在未安装");
                    // si is used directly, so its author and source fields are overwritten in the
                    // object MissionManager returned.
                    gsi.softItem = si;
                    gsi.softItem.authorUrl = bi.extraInfo;
                    gsi.softItem.authorName = bi.extraData;
                    gsi.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;
                    gsi.status = GoldScoreItem.ItemStatus.NORMAL;
                    gsi.missionDetail = item;
                }
                break;
            case FINISH:
                if (SoftwareUtils.isPackageInstalled(AppContext.context, bi.packageName)) {
                    FileLog.logInfo(toString(), "原来FINISH，现在已安装");
                    gsi.missionDetail = item;
                    gsi.status = GoldScoreItem.ItemStatus.FINISH;
                    gsi.softItem = new SoftItem();
                    gsi.softItem.packageName = bi.url;
                    gsi.softItem.summary = bi.name;
                    gsi.softItem.name = bi.packageName;
                    gsi.softItem.uniqueKey = bi.signature;
                    gsi.softItem.authorUrl = bi.extraInfo;
                    gsi.softItem.authorName = bi.extraData;
                    gsi.softItem.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                    gsi.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;
                    return gsi;
                } else {
                    // 原来FINISH，现在不存在
                    FileLog.logInfo(toString(), "原来FINISH，现在没安装");
                    return null;
                }
            case RECEIVR:
                FileLog.logInfo(toString(), "原来RECEIVE，现在用不着了");
                return null;
            default:
                break;
        }
        return gsi;
    }


    private void wrapData() {
        FileLog.logInfo(toString(), "realWrapData");
        List<FeatureCounts> temp = new ArrayList<>();
        for (FeatureCounts item : items) {
            // Only these two values are handled, and every other item in the list is dropped.
            if (item.value == 10001 || item.value == 10007) {
                temp.add(item);
            }
        }
        if (temp.isEmpty()) {
            callback.onDataLoaded(false, null, 0);
            return;
        }
        List<GoldScoreItem> goldScoreItems = new ArrayList<>();
        for (FeatureCounts item : temp) {
            // The local store is checked first and MissionManager second, so a binding saved by
            // buildUnusedItem through putItem can be found by the fallback.
            BoundItem bi = GoldScoreItemStore.getBinding(item.value);
            if (bi == null) {
                BoundItem bi1 = MissionManager.getInstance().getGoldScoreItem(item.value);
                if (bi1 != null) {
                    bi = bi1;
                }
            }
            if (bi != null) {
                // A finished mission that still has a positive totalCount gets a newly polled
                // SoftItem instead of its old binding.
                if (bi.status == BoundItem.BindStatus.FINISH && item.totalCount > 0) {
                    SoftItem si = GoldScoreManager.getInstance().pollSoftItem();
                    FileLog.logInfo(toString(), "unused item " + si);
                    if (si != null) {
                        GoldScoreItem gsi = buildUnusedItem(item, si);
                        goldScoreItems.add(gsi);
                    }
                } else {
                    // Fallback order is restoreStatus, then MissionManager's SoftItem if its
                    // downloadMode is NORMAL, then a polled SoftItem. An item for which all three
                    // give nothing is left out of the list.
                    GoldScoreItem gsi = restoreStatus(item, bi);
                    if (gsi == null) {
                        SoftItem soft = MissionManager.getInstance().getSoftItem(item.value);
                        if (soft != null && soft.downloadMode == DownloadStatus.NORMAL) {
                            gsi = restoreStatusWithItem(item, bi, soft);
                        }
                    }
                    if (gsi != null) {
                        goldScoreItems.add(gsi);
                    } else {
                        SoftItem si = GoldScoreManager.getInstance().pollSoftItem();
                        FileLog.logInfo(toString(), "unused item " + si);
                        if (si != null) {
                            GoldScoreItem gsi2 = buildUnusedItem(item, si);
                            goldScoreItems.add(gsi2);
                        }
                    }

                }
            } else {
                SoftItem si = GoldScoreManager.getInstance().pollSoftItem();
                FileLog.logInfo(toString(), "unused item " + si);
                if (si != null) {
                    GoldScoreItem gsi = buildUnusedItem(item, si);
                    goldScoreItems.add(gsi);
                }
            }
        }
        // For example, with two qualifying items where one restores and the other has no binding
        // while pollSoftItem returns null, the list holds one entry and the callback gets true.
        if (!goldScoreItems.isEmpty()) {
            callback.onDataLoaded(true, goldScoreItems, 0);
            return;
        } else {
            callback.onDataLoaded(false, null, 0);
        }
    }

    /**
     * Turns a polled SoftItem into a NORMAL entry, overlays the state of its download task keyed
     * by uniqueKey, and records a matching NORMAL binding so later runs can restore it. The
     * SoftItem is changed in place, and that same object is passed to putItem.
     */
    private GoldScoreItem buildUnusedItem(FeatureCounts item, SoftItem si) {
        FileLog.logInfo(toString(), "unused item " + si);
        GoldScoreItem gsi2 = new GoldScoreItem();
        gsi2.softItem = si;
        gsi2.softItem.downloadSource = DownloadScene.GOLD_OBTEREL_DOWNLOAD;
        // info is used without a null check, so getTaskStatus must return a DownloadInfo for any
        // key passed here.
        DownloadInfo info = DownloadCenter.getInstance().getTaskStatus(gsi2.softItem.uniqueKey);
        gsi2.softItem.channel = info.savePath;
        gsi2.softItem.downloadMode = info.status;
        gsi2.softItem.rank = info.progress;
        // A paused task whose progress is 3 is reported as WIFI_WAITING instead of PAUSE.
        if (info.status == DownloadStatus.PAUSE && info.progress == 3) {
            gsi2.softItem.downloadMode = DownloadStatus.WIFI_WAITING;
        }
        // An existing language value is kept, and the task's url and md5 fill language and
        // screenshotUrl only when language is empty and the task has a url.
        if (TextUtils.isEmpty(gsi2.softItem.language) && !TextUtils.isEmpty(info.url)) {
            gsi2.softItem.language = info.url;
            gsi2.softItem.screenshotUrl = info.md5;
        }
        gsi2.softItem.downloadCount = info.attempts;
        gsi2.softItem.publishTime = info.sizeBytes;
        gsi2.status = GoldScoreItem.ItemStatus.NORMAL;
        gsi2.missionDetail = item;
        // Stores fields in the layout restoreStatus reads back, for example si.name into
        // bi3.packageName and si.packageName into bi3.url.
        BoundItem bi3 = new BoundItem();
        bi3.scoreId = item.value;
        bi3.packageName = StringUtil.nullToEmpty(si.name);
        bi3.name = StringUtil.nullToEmpty(si.summary);
        bi3.url = StringUtil.nullToEmpty(si.packageName);
        bi3.status = BoundItem.BindStatus.NORMAL;
        bi3.signature = StringUtil.nullToEmpty(si.uniqueKey);
        // versionCode carries the mission's reportedCount, not a value from the SoftItem.
        bi3.versionCode = item.reportedCount;
        bi3.extraData = StringUtil.nullToEmpty(si.authorName);
        bi3.extraInfo = StringUtil.nullToEmpty(si.authorUrl);
        MissionManager.getInstance().putItem(bi3.scoreId, bi3, si);
        return gsi2;
    }
}
