/*
 * Drives a screen that restores previously installed apps and shows recommendations. It collects
 * results from a background service, a recover-data manager, a recommendation cache and an
 * app-scan loader, turns them into section models, and passes them all to one view callback held
 * in observer. It also implements DownloadCallback and relays each download-center event to that
 * same callback. startRecover sets the recovering flag and registers the listeners; some result
 * handlers drop messages once that flag is cleared. release optionally writes the current lists
 * back into the recover-data manager, nulls the observer so later events are ignored, and removes
 * most listeners. toRecoverItem and toRcmAppInfo copy fields between the item model types.
 */
package app.obterel.recommend;

import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.install3.PackageChecker;
import app.rootcheck.RootChecker;
import app.obterel.callback2.ObterelViewCallback;
import app.obterel.config.ObteRelConfig;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.obterel.loader.LoadListener;
import app.obterel.loader.RecoverDataManager;
import app.obterel.loader.ObterelLoadManager;
import app.ui.util.MiuiJumpUtil;
import app.util3.StringSanitizer;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.AppCategory;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.FlatTopicInfo;
import com.tencent.belnonor.apps.recommend.object.JumpUrlInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSectionData;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.ObterelYyEntry;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.service.background.obj.ObterelRecoverObject;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Each callback checks observer for null before forwarding, so events that arrive after release
 * are dropped without error.
 */
public class ObterelRecoverLogic implements DownloadCallback {
    /**
     * This is where every result ends up. release sets it to null, and after that each forwarding
     * method silently does nothing.
     */
    private ObterelViewCallback observer;
    /**
     * Set by startRecover. It is cleared by stopRecovering or by a fail or login-key-expire
     * result. While false, onRecoverData returns early and the arg1 10000 branch of
     * backgroundCallback is skipped.
     */
    private boolean recovering;
    /**
     * Set by onRemoved. When it is set at release time, the recover-data manager is reset instead
     * of keeping its current data.
     */
    private boolean needsRefresh;
    /**
     * hasNewTopic becomes true when any videoList item is new, and hasNewFeature when a newsList
     * topic is new. This class never sets either back to false.
     */
    boolean hasNewTopic = false;
    boolean hasNewFeature = false;
    /**
     * Replaced as a whole when a background message arrives with arg1 100000 and a non-null
     * APPLIST. getLocalApps returns this same list instance, so callers see later changes and can
     * change it.
     */
    private ArrayList<LocalAppInfo> localApps = new ArrayList<LocalAppInfo>();
    /**
     * Becomes true the first time a non-null APPLIST arrives and is never reset here.
     */
    private boolean recoverLoaded = false;


    /**
     * Registers with the shared DownloadCenter, and release is the only place that removes it. The
     * concurrency limit of 2 is applied to the shared instance, not just to this object.
     */
    public ObterelRecoverLogic(ObterelViewCallback observer) {
        this.observer = observer;
        DownloadCenter.getInstance().addListener(this);
        DownloadCenter.getInstance().setMaxConcurrent(2);
    }

    /**
     * Only a SUCCESS result reaches the view. Every other result code falls through the switch
     * with no notice to the observer.
     */
    private final RecommendCache.RecommendListener obterelListener = new RecommendCache.RecommendListener() {
        @Override
        public void onResult(RecommendCache.ResultCode ret, List<BaseItemInfo> listData) {
            switch (ret) {
                case SUCCESS:
                    if (observer != null)
                        observer.onExtraItemsLoaded(listData);
                    break;
            }
        }
    };

    /**
     * Only onLoadSuccess does any work. Partial results, failures and login-key expiry are
     * ignored.
     */
    private final LoadListener appListListener = new LoadListener() {

        @Override
        public void onLoginKeyExpire() {
            //do nothing
        }

        @Override
        public void onLoadSuccess(List<LocalAppInfo> apps) {
            // Each package is checked for installation one by one. For example, 5 apps with 3
            // installed gives onMostUsedLoaded(5, 3), while a null list gives (0, 0).
            int allCount = 0;
            int installCount = 0;
            if (apps != null && apps.size() > 0) {
                for (LocalAppInfo app : apps) {
                    if (PackageChecker.isPackageInstalled(AppContext.context, app.getPackageName())) {
                        installCount++;
                    }
                }
            }
            if (apps != null) {
                allCount = apps.size();
            }

            if (observer != null)
                observer.onMostUsedLoaded(allCount, installCount);
        }

        @Override
        public void onLoadPartial(List<LocalAppInfo> appList,
                                  boolean isEnd) {
            //do nothing
        }

        @Override
        public void onLoadFail() {
            //do nothing
        }
    };

    /**
     * Copies each source item with its copy constructor and sorts it into a section list: gameList
     * topics go to friendItems, songList apps to footerItems, mixed videoList items to
     * usefulItems, newsList topics to bannerItems, the first valid otherList topic to entry,
     * bookList flat topics to topicItems, and appList items to classifyItems. Topics whose apps
     * list is null or empty are dropped. Only bookList is null-checked, so the other lists on the
     * object must be non-null.
     */
    private void fillSections(ObterelRecoverObject object, RecoverSectionData section) {
        for (BaseItemInfo item : object.gameList) {
            if (item instanceof TopicInfo) {
                TopicInfo topic = new TopicInfo((TopicInfo) item);

                if (topic.apps != null && topic.apps.size() > 0) {
                    section.friendItems.add(topic);
                }
            }
        }

        for (BaseItemInfo item : object.songList) {
            if (item instanceof RcmAppInfo) {
                RcmAppInfo rcm = new RcmAppInfo((RcmAppInfo) item);
                section.footerItems.add(rcm);
            }
        }

        // Any videoList item marks hasNewTopic when it is new, even an item whose type matches
        // none of the branches below and so is not added.
        for (BaseItemInfo item : object.videoList) {
            if (item.isNew)
                hasNewTopic = true;
            if (item instanceof RcmAppInfo) {
                RcmAppInfo rcm = new RcmAppInfo((RcmAppInfo) item);
                section.usefulItems.add(rcm);
            } else if (item instanceof TopicInfo) {
                TopicInfo topic = new TopicInfo((TopicInfo) item);
                if (topic.apps != null && topic.apps.size() > 0) {
                    section.usefulItems.add(topic);
                }
            } else if (item instanceof JumpUrlInfo) {
                JumpUrlInfo jump = new JumpUrlInfo((JumpUrlInfo) item);
                section.usefulItems.add(jump);
            }
        }

        for (BaseItemInfo item : object.newsList) {
            if (item instanceof TopicInfo) {
                if (item.isNew)
                    hasNewFeature = true;
                TopicInfo topic = new TopicInfo((TopicInfo) item);
                if (topic.apps != null && topic.apps.size() > 0)
                    section.bannerItems.add(topic);
            }
        }

        //只取第一个有效的专题
        for (BaseItemInfo item : object.otherList) {
            // The topic's fields are reused to build the entry: imageUrl becomes the H5 URL,
            // subtitle the package name and bgUrl the download URL. Each app is converted with the
            // static toRecoverItem.
            if (item instanceof TopicInfo) {
                TopicInfo topic = new TopicInfo((TopicInfo) item);
                if (topic.apps != null && topic.apps.size() > 0) {
                    section.entry = new ObterelYyEntry();
                    section.entry.h5Url = topic.imageUrl;
                    section.entry.windowUrl = topic.windowUrl;
                    section.entry.packageName = topic.subtitle;
                    section.entry.downloadUrl = topic.bgUrl;
                    section.entry.items = new ArrayList<>();
                    for (RcmAppInfo rcmAppInfo : topic.apps) {
                        RecoverSoftItem data = toRecoverItem(rcmAppInfo);
                        section.entry.items.add(data);
                    }
                    // sortOrder 0 to 3 selects the link type. Any other value nulls the entry, but
                    // the break after the switch still leaves the loop. So with a first valid
                    // topic whose sortOrder is 7, the section ends up with no entry, even if a
                    // later topic would have been valid.
                    switch (topic.sortOrder) {
                        case 0:
                            section.entry.linkType = ObterelYyEntry.YyLinkType.YY_H5;
                            break;
                        case 1:
                            section.entry.linkType = ObterelYyEntry.YyLinkType.YY_DOWNLOAD;
                            break;
                        case 2:
                            section.entry.linkType = ObterelYyEntry.YyLinkType.YY_WINDOW_H5;
                            break;
                        case 3:
                            section.entry.linkType = ObterelYyEntry.YyLinkType.YY_WINDOW_DOWNLOAD;
                            break;

                        default:
                            section.entry = null;
                            break;
                    }
                    break;
                }
            }
        }

        // This list is the only one checked for null before it is iterated.
        if (object.bookList != null && object.bookList.size() > 0) {

            for (BaseItemInfo item : object.bookList) {
                if (item instanceof FlatTopicInfo) {
                    FlatTopicInfo flatTopicInfo = new FlatTopicInfo((FlatTopicInfo) item);
                    if (flatTopicInfo.apps != null && flatTopicInfo.apps.size() > 0)
                        section.topicItems.add(flatTopicInfo);
                }
            }
        }

        ObteRelConfig obteRelConfig = ConfigStrategyFactory.getStrategy100014().getObteRelConfigParam2();
        // Classify items are added when banners are not hidden, or when only the
        // MiuiJumpUtil-detected variant should hide them and MiuiJumpUtil.isMiuiVersion() is
        // false. For example, with isHideBanner true, justHideMiuiBanner true and the check
        // returning true, classifyItems stays empty.
        if (!obteRelConfig.isHideBanner || (obteRelConfig.isHideBanner && obteRelConfig.justHideMiuiBanner && !MiuiJumpUtil.isMiuiVersion())) { //不隐藏
            for (BaseItemInfo item : object.appList) {
                if (item instanceof RcmAppInfo) {
                    RcmAppInfo rcm = new RcmAppInfo((RcmAppInfo) item);
                    section.classifyItems.add(rcm);
                } else if (item instanceof TopicInfo) {
                    TopicInfo topic = new TopicInfo((TopicInfo) item);
                    if (topic.apps != null && topic.apps.size() > 0) {
                        section.classifyItems.add(topic);
                    }
                } else if (item instanceof JumpUrlInfo) {
                    JumpUrlInfo jump = new JumpUrlInfo((JumpUrlInfo) item);
                    section.classifyItems.add(jump);
                }
            }
        }

        // With the empty default nothing is suppressed. Otherwise the entry is dropped when its
        // first item's name equals the stored name, ignoring case.
        String name_delItem = SharedPrefsSettings.getInstance().getString("OBTEREL_DEL_GAME_INFO", "");
        if (section.entry != null && !TextUtils.isEmpty(name_delItem)) {
            String toGameItemName = section.entry.firstItemName();
            if (toGameItemName != null && name_delItem.equalsIgnoreCase(toGameItemName)) {
                section.entry = null;
            }
        }

    }

    private final RecoverDataManager.RecoverListener recoverCallback = new RecoverDataManager.RecoverListener() {

        @Override
        public void onRecoverData(Message msg) {
            FileLog.logError("softboxtrace", "恢复软件结果回调：" + recovering);
            // Results that arrive after stopRecovering or after a fail or expire result are
            // ignored. onRecoverDataPartial has no such check.
            if (!recovering) {
                FileLog.logError("softboxtrace", "恢复软件结果回调：返回出去了");
                return;
            }
            FileLog.logError("softboxtrace", "恢复软件结果回调：" + msg.arg2);
            // arg2 3 carries data, 4 is logged as LOAD_FAIL and 5 as LOAD_LOGINKEY_EXPIRE. Any
            // other value does nothing.
            switch (msg.arg2) {
                case 3:
                    Bundle b = msg.getData();
                    // Unlike the partial path, the bundle and the parcelable are not null-checked
                    // here.
                    ObterelRecoverObject data = (ObterelRecoverObject) b.getParcelable("ObterelRecoverObject");
                    RecoverSectionData section = new RecoverSectionData();
                    section.loaded = false;
                    // The full result is passed on with loaded false, and hasMore is taken from
                    // the object's hasUpdate.
                    section.hasMore = data.hasUpdate;

                    fillSections(data, section);

                    if (observer != null) {
                        FileLog.logError("softboxtrace", "通知客户端UI处理");
                        FileLog.logError("softboxtrace", "useful:" + section.footerItems.size());
                        // topicInfo.apps can be read without a null check because fillSections
                        // only adds friend topics that have apps.
                        for (BaseItemInfo base : section.friendItems) {
                            if (base instanceof TopicInfo) {
                                TopicInfo topicInfo = (TopicInfo) base;
                                FileLog.logError("softboxtrace", "topicInfo:" + topicInfo.apps.size());
                            }
                        }
                        observer.onSectionDataLoaded(section);
                    } else {
                        FileLog.logError("softboxtrace", "mObserver == null 不通知");
                    }
                    break;
                case 4:
                    FileLog.logError("softboxtrace", "LOAD_FAIL");
                    // Clearing recovering makes later full results and local-item messages be
                    // dropped.
                    recovering = false;
                    if (observer != null)
                        observer.onLoadFailed();
                    break;
                case 5:
                    FileLog.logDebug("ObterelRecoverMainLogic", "LOAD_LOGINKEY_EXPIRE");
                    FileLog.logError("softboxtrace", "LOAD_LOGINKEY_EXPIRE");
                    recovering = false;
                    // A login-key expiry is reported to the view as an empty load, not as a
                    // failure.
                    if (observer != null)
                        observer.onLoadEmpty();
                    break;
            }

        }

        @Override
        public void onRecoverDataPartial(Message msg, boolean loaded) {
            switch (msg.arg2) {
                case 3:
                    Bundle b = msg.getData();
                    // A missing bundle or parcelable ends the method with no callback at all, so
                    // the view gets neither data nor an error for that message.
                    if (b != null && b.getParcelable("ObterelRecoverObject") != null) {
                        ObterelRecoverObject data = (ObterelRecoverObject) b.getParcelable("ObterelRecoverObject");
                        RecoverSectionData section = new RecoverSectionData();
                        // Partial sections pass the caller's loaded flag through, while hasMore is
                        // left at the value RecoverSectionData starts with.
                        section.loaded = loaded;

                        fillSections(data, section);

                        if (observer != null) {
                            FileLog.logError("softboxtrace", "通知客户端UI处理");
                            observer.onSectionDataLoaded(section);
                        } else {
                            FileLog.logError("softboxtrace", "mObserver == null 不通知");
                        }
                    } else
                        return;
                    break;
                case 4:
                    FileLog.logError("softboxtrace", "LOAD_FAIL");
                    recovering = false;
                    if (observer != null)
                        observer.onLoadFailed();
                    break;
                case 5:
                    FileLog.logDebug("ObterelRecoverMainLogic", "LOAD_LOGINKEY_EXPIRE");
                    FileLog.logError("softboxtrace", "LOAD_LOGINKEY_EXPIRE");
                    recovering = false;
                    if (observer != null)
                        observer.onLoadEmpty();
                    break;
            }

        }

        @Override
        public void onRecoverFinished(Message msg) {
            if (observer != null) {
                if (msg.obj != null)
                    observer.onGameItemsLoaded((List<BaseItemInfo>) msg.obj);
                else
                    observer.onGameItemsLoaded(new ArrayList<BaseItemInfo>());
            }
        }
    };


    public void startRecover() {
        // The flag is set before the listeners are added, so any result delivered after
        // registration passes the check in onRecoverData.
        recovering = true;
        RecoverDataManager.getInstance().addListener(recoverCallback, true);
        // backgroundCallback is registered for two message types and then receives both the
        // local-app list and the local-item results handled in its switch.
        BackgroundServiceClient.getInstance().addListenerForType(backgroundCallback, 8206);
        BackgroundServiceClient.getInstance().addListenerForType(backgroundCallback, 8220);
        // First the stored load state is dispatched to the newly added listener, and then the
        // local app list is requested from the background service.
        RecoverDataManager.getInstance().dispatchLoadState();
        BackgroundServiceClient.getInstance().getAllIncludeExceptionLocalSoft2();
    }

    public void loadRecommend() {
        // The listener is added before the server load starts, and release removes it again.
        RecommendCache.getInstance().addListener(obterelListener);
        RecommendCache.getInstance().loadFromServer();
    }

    /**
     * This only issues the background request and leaves the recovering flag unchanged.
     */
    public void cancelRecover() {
        BackgroundServiceClient.getInstance().getUpdateSoft2();
    }

    public void sendRecoverRequest() {

        // The root check runs against the device id, and its result is not used here.
        new RootChecker().checkRoot(PlatformInfo.getDeviceId());

    }

    public void registerAppScan() {
        // The listener is added before refresh so the refreshed result reaches appListListener.
        // unregisterAppScan, called from release, removes it.
        ObterelLoadManager.getInstance().addListener(appListListener);
        ObterelLoadManager.getInstance().refresh();
    }

    private void unregisterAppScan() {
        ObterelLoadManager.getInstance().removeListener(appListListener);
    }

    public boolean isLoaded() {
        return recoverLoaded;
    }

    public ArrayList<LocalAppInfo> getLocalApps() {
        return localApps;
    }

    /**
     * Removes the first entry for the package whose installed versionCode is at least the entry's
     * getUid() value. For example, a stored value of 120 with installed version 121 removes the
     * entry, but with 119 it stays. If the package is not installed, getPackageInfo throws, the
     * exception is logged, pi stays null and nothing is removed.
     */
    public void removeUpdatedApp(String packageName) {
        if (localApps == null || localApps.size() <= 0)
            return;
        for (LocalAppInfo appInfo : localApps) {
            if (appInfo.getPackageName().equals(packageName)) {
                PackageInfo pi = null;
                try {
                    PackageManager pm = AppContext.context.getPackageManager();
                    pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                } catch (Throwable e) {
                    FileLog.logInfo("ObterelRecoverMainLogic", e.getMessage());
                }
                if (pi != null && pi.versionCode >= appInfo.getUid()) {
                    localApps.remove(appInfo);
                    // Leaving the loop right after remove is needed because continuing the
                    // for-each iterator over a modified ArrayList throws
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    /**
     * Returns a new list, empty when no local apps are loaded. Each entry is built with
     * toRecoverItem(LocalAppInfo).
     */
    public List<RecoverSoftItem> getLocalRecoverItems() {
        List<RecoverSoftItem> list = new ArrayList<>();
        if (localApps != null && localApps.size() > 0) {
            for (LocalAppInfo appInfo : localApps) {
                list.add(toRecoverItem(appInfo));
            }
        }
        return list;
    }

    private final MessageListener backgroundCallback = new MessageListener() {

        @Override
        public synchronized void onMessage(Message msg) {
            switch (msg.arg1) {
                case 100000:

                    List<LocalAppInfo> appList = null;

                    switch (msg.arg2) {
                        case 3:
                            Bundle b = msg.getData();
                            if (b != null) {
                                // localApps is replaced only when APPLIST is present. The observer
                                // is still called when it is missing, but then with a null list.
                                // For arg2 4 it gets an empty list.
                                ArrayList<LocalAppInfo> apps = b.getParcelableArrayList("APPLIST");
                                if (apps != null) {
                                    appList = apps;
                                    recoverLoaded = true;
                                    localApps.clear();
                                    localApps.addAll(apps);
                                }
                            }
                            if (observer != null)
                                observer.onLocalAppsLoaded(appList);
                            break;
                        case 4:
                            if (observer != null)
                                observer.onLocalAppsLoaded(new ArrayList<LocalAppInfo>());
                            break;
                    }

                    break;
                case 10000:
                    // Local-item results are dropped unless a recovery is in progress.
                    if (!recovering)
                        return;

                    // Each entry carries only a package name. The app's own package is always
                    // appended, even when arg2 is not 3 or the list is missing, so the observer
                    // gets at least one item.
                    List<BaseItemInfo> listData = new ArrayList<BaseItemInfo>();
                    if (msg.arg2 == 3) {
                        ArrayList<LocalAppInfo> localAppInfoList = null;
                        Bundle b = msg.getData();
                        if (b != null) {
                            localAppInfoList = b.getParcelableArrayList("AppInfoList");
                        }
                        if (localAppInfoList != null) {
                            RcmAppInfo item;
                            for (LocalAppInfo base : localAppInfoList) {
                                item = new RcmAppInfo();
                                item.packageName = base.getPackageName();
                                listData.add(item);
                            }
                        }
                    }
                    //添加自身的包名
                    RcmAppInfo selfInfo = new RcmAppInfo();
                    selfInfo.packageName = AppContext.context.getPackageName();
                    listData.add(selfInfo);
                    if (observer != null)
                        observer.onLocalItemsLoaded(listData);
                    break;
            }
        }

    };

    /**
     * Copies LocalAppInfo getters into RecoverSoftItem fields as written. developer, category and
     * versionCode are fixed values, and the result always ends with hasUpdate false. uniqueKey is
     * the sanitized package name plus signature plus ".apk".
     */
    private RecoverSoftItem toRecoverItem(LocalAppInfo item) {
        RecoverSoftItem data = new RecoverSoftItem();
        data.versionName = item.getInstallerPackage();
        data.tags = item.getPermissions();
        data.summary = item.getInstallSource();
        data.packageName = item.getAppName();
        data.sizeBytes = item.getSize();
        data.iconUrl = item.getSignature();
        data.name = item.getPackageName();
        data.installType = item.getUid();
        data.hasUpdate = item.getFavorite();
        data.rating = item.getRating();
        data.description = item.getVersionName();
        data.uniqueKey = StringSanitizer.sanitizeName(item.getPackageName() + item.getSignature() + ".apk");

        data.icon = item.getIcon();
        data.developer = "5000008";
        data.category = "";
        data.language = item.getSourceDir();
        data.screenshotUrl = item.getDataDir();
        data.versionCode = 3;
        data.hasUpdate = false;

        return data;
    }


    /**
     * Converts the view's current lists back into an ObterelRecoverObject and stores it in the
     * recover-data manager. softList becomes songList, and classify topics become gameList.
     */
    private void sendRecoverData(List<RecoverSoftItem> softList, List<RecoverSoftItem> list) {
        List<BaseItemInfo> softDataList = new ArrayList<BaseItemInfo>();
        if (softList != null && softList.size() > 0) {
            // Each RecoverSoftItem is iterated as a SoftItem so it can be handed to toRcmAppInfo.
            for (SoftItem item : softList) {
                RcmAppInfo rcmAppInfo = toRcmAppInfo(item);

                softDataList.add(rcmAppInfo);
            }
        }

        List<BaseItemInfo> gameList = new ArrayList<BaseItemInfo>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                RecoverSoftItem item = list.get(i);
                if (item.viewType == RecoverSoftItem.RecoverViewType.TOPIC_TITLE) {
                    if (item.category2 == RecoverSoftItem.RecoverCategory.CLASSIFY) {
                        List<RcmAppInfo> games = new ArrayList<RcmAppInfo>();
                        // From a CLASSIFY title, items are collected until the next FOOTER,
                        // keeping only visible DATA rows. For example, TITLE, visible DATA, hidden
                        // DATA, FOOTER yields one topic with one app. A title with no data rows
                        // still adds a topic with empty apps, which fillSections later drops.
                        for (int j = i + 1; j < list.size(); j++) {
                            RecoverSoftItem item2 = list.get(j);
                            if (item2.viewType == RecoverSoftItem.RecoverViewType.FOOTER) break;
                            if (item2.visible) {
                                if (item2.viewType == RecoverSoftItem.RecoverViewType.DATA) {
                                    games.add(toRcmAppInfo(item2));
                                }
                            }
                        }

                        TopicInfo topicInfo = new TopicInfo();
                        topicInfo.apps = games;
                        gameList.add(topicInfo);
                    }
                }
            }
        }

        ObterelRecoverObject object = new ObterelRecoverObject();
        object.songList = softDataList;
        object.gameList = gameList;

        Bundle bundle = new Bundle();
        // The class loader is set so ObterelRecoverObject can be unparcelled from this bundle by a
        // reader whose default loader does not know the class.
        bundle.setClassLoader(ObterelRecoverObject.class.getClassLoader());
        bundle.putParcelable("ObterelRecoverObject",
                object);
        // Only songList and gameList are set on the object before it replaces the stored recover
        // data.
        RecoverDataManager.getInstance().replaceRecoverData(bundle);
    }


    /**
     * The reverse of the RcmAppInfo branch of toRecoverItem. hasUpdate true is stored as
     * versionCode 2 and false as 1, which toRecoverItem reads back as versionCode != 1.
     * installType is stored as a decimal string in md5 and parsed back.
     */
    private RcmAppInfo toRcmAppInfo(SoftItem data) {
        RcmAppInfo info = new RcmAppInfo();
        info.certSignature = data.versionName;
        info.permissions = data.tags;
        info.summary = data.summary;
        info.displayName = data.packageName;
        info.fileSize = data.sizeBytes;
        info.versionName = data.iconUrl;
        info.packageName = data.name;
        info.md5 = String.valueOf(data.installType);
        if (data.hasUpdate)
            info.versionCode = 2;
        else
            info.versionCode = 1;

        info.buildNumber = data.versionCode;

        // This second assignment overrides the earlier one, so summary ends up holding tagTwo.
        info.summary = data.tagTwo;

        info.apkUrl = data.description;
        info.appName = data.developer;
        info.detailUrl = data.category;
        info.description = data.language;
        info.updateTime = data.screenshotUrl;
        info.extraTag = data.extraTag;
        info.category = data.softCategory;
        info.sizeText = data.authorName;
        info.screenshotUrls = data.screenshots;
        info.downloadUrl = data.extraOne;
        info.downloadCount = data.flags;
        info.autoInstall = data.pinned;
        info.visible = data.recommended;
        info.tag = data.extraThree;
        return info;
    }

    /**
     * The download listener is removed first and the observer is nulled before the reset and the
     * unregistering steps. Any event that comes in meanwhile finds a null observer and is ignored.
     * With report true, the current lists are written back before anything is torn down.
     */
    public void release(boolean report, List<RecoverSoftItem> softList, List<RecoverSoftItem> list) {
        DownloadCenter.getInstance().removeListener(this);
        if (report) {
            sendRecoverData(softList, list);
        }
        observer = null;
        BackgroundServiceClient.getInstance().addListener(backgroundCallback);
        if (needsRefresh) {
            RecoverDataManager.getInstance().reset();
        }

        unregisterAppScan();
        RecommendCache.getInstance().removeListener(obterelListener);
        RecoverDataManager.getInstance().removeListener(recoverCallback);
    }


    /**
     * After this call, full recover results and local-item messages are ignored until startRecover
     * runs again.
     */
    public void stopRecovering() {
        recovering = false;
    }

    public boolean isRecovering() {
        return recovering;
    }

    /**
     * Returns the flag that fillSections sets from videoList items.
     */
    public boolean hasNewAppFlag() {
        return hasNewTopic;
    }

    /**
     * Returns the flag that fillSections sets from new newsList topics.
     */
    public boolean hasNewTopicFlag() {
        return hasNewFeature;
    }


    public void downloadItems(List<DownloadItem> data) throws StorageUnavailableException, InsufficientSpaceException {
        // A null or empty list is a no-op. The two storage exceptions are rethrown as new
        // instances without the original message or cause. Any other exception is printed and not
        // passed on, so the caller sees a normal return.
        if (data == null || data.size() == 0)
            return;
        try {
            DownloadCenter.getInstance().retryAddDownloadTasks(data);
        } catch (StorageUnavailableException e) {
            throw new StorageUnavailableException();
        } catch (InsufficientSpaceException e) {
            throw new InsufficientSpaceException();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDownloads(List<String> names) {
        // Passes null as the first argument and the given names as the task names to pause.
        DownloadCenter.getInstance().pauseTasks(null, names);
    }

    /**
     * An RcmAppInfo gives an enabled item with its fields copied. installType is parsed from md5,
     * so "12" gives 12, while a non-numeric or null md5 prints a stack trace and leaves 0. Topics
     * and jump links give disabled items with hasUpdate true and a few fields filled. Any other
     * type returns an item with nothing set here.
     */
    public static RecoverSoftItem toRecoverItem(BaseItemInfo item) {
        RecoverSoftItem data = new RecoverSoftItem();

        if (item instanceof RcmAppInfo) {
            data.enabled = true;

            RcmAppInfo info = (RcmAppInfo) item;
            data.versionName = info.certSignature;
            data.tags = info.permissions;
            data.summary = info.summary;
            data.packageName = info.displayName;
            data.sizeBytes = info.fileSize;
            data.iconUrl = info.versionName;
            data.name = info.packageName;
            data.installType = 0;
            data.sourceUrl = info.categoryName;
            try {
                data.installType = Integer.parseInt(info.md5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            data.hasUpdate = (info.versionCode != 1);
            data.versionCode = info.buildNumber;

            data.tagTwo = info.summary;

            data.description = info.apkUrl;
            data.uniqueKey = StringSanitizer.sanitizeName(info.packageName + info.versionName + ".apk");
            data.developer = info.appName;
            data.category = info.detailUrl;
            data.language = info.description;
            data.screenshotUrl = info.updateTime;
            data.extraTag = info.extraTag;
            data.softCategory = info.category;
            data.screenshots = info.screenshotUrls;
            data.authorName = info.sizeText;
            data.authorUrl = info.summary;
            data.extraOne = info.downloadUrl;
            data.extraTwo = info.iconUrl;
            data.flags = info.downloadCount;
            data.pinned = info.autoInstall;
            data.recommended = info.visible;
            data.signature = info.channel;
            data.minSdk = info.priority;
            data.extraThree = info.tag;

        } else if (item instanceof TopicInfo) {
            data.enabled = false;
            data.hasUpdate = true;
            TopicInfo info = (TopicInfo) item;
            data.packageName = info.name;
            data.tagOne = info.title;
            data.summary = info.bgUrl;
            data.uniqueKey = info.title + info.name;
            data.name = info.windowUrl;
        } else if (item instanceof JumpUrlInfo) {
            data.enabled = false;
            data.hasUpdate = true;
            JumpUrlInfo info = (JumpUrlInfo) item;
            data.md5 = info.url;
            data.extraTag = info.tag;
            data.summary = info.title;
            data.savePath = info.title;
        }

        return data;
    }

    public String getClassifyTitle(AppCategory categrory) {
        // A null category, and any category not listed in the switch, gives the "other" title.
        if (categrory == null)
            return AppContext.context.getString(R.string.obterel_mainui_other_title);
        switch (categrory) {
            case SOCIAL:
                return AppContext.context.getString(R.string.obterel_mainui_social_title);
            case GAME:
                return AppContext.context.getString(R.string.obterel_mainui_game_title);
            case TOOL:
                return AppContext.context.getString(R.string.obterel_mainui_tools_title);
            case LIFE:
                return AppContext.context.getString(R.string.obterel_mainui_lift_title);
            default:
                break;
        }
        return AppContext.context.getString(R.string.obterel_mainui_other_title);
    }

    public void setClassify(AppCategory categrory, SoftItem data) {
        // A null category leaves data untouched. Otherwise data must be non-null, and any category
        // not listed falls back to the tool scene.
        if (categrory == null) {
            return;
        }

        switch (categrory) {
            case SOCIAL:
                data.downloadSource = DownloadScene.OBTEREL_SOCIAL_CLASSIFY;
                break;
            case GAME:
                data.downloadSource = DownloadScene.OBTEREL_GAME_CLASSIFY;
                break;
            case TOOL:
                data.downloadSource = DownloadScene.OBTEREL_TOOL_CLASSIFY;
                break;
            case LIFE:
                data.downloadSource = DownloadScene.OBTEREL_LIFE_CLASSIFY;
                break;
            default:
                data.downloadSource = DownloadScene.OBTEREL_TOOL_CLASSIFY;
                break;
        }
    }

    public void reportDownloadScene(DownloadScene type) {
        // Switching on a null enum throws NullPointerException. The three most-useful scenes each
        // report two counters that share 31518, and scenes not listed report nothing.
        switch (type) {
            case OBTEREL_GAME_CLASSIFY:
                SoftUseUploadController.reportCount(31536, false);
                break;
            case OBTEREL_LIFE_CLASSIFY:
                SoftUseUploadController.reportCount(31530, false);
                break;
            case OBTEREL_SOCIAL_CLASSIFY:
                SoftUseUploadController.reportCount(31539, false);
                break;
            case OBTEREL_TOOL_CLASSIFY:
                SoftUseUploadController.reportCount(31533, false);
                break;
            case OBTEREL_MOST_USEFUL:
            case OBTEREL_MOST_USEFUL_RECOVER:
                SoftUseUploadController.reportCount(31518, false);
                SoftUseUploadController.reportCount(31582, false);
                break;
            case OBTEREL_MOST_USEFUL_UPDATE:
                SoftUseUploadController.reportCount(31518, false);
                SoftUseUploadController.reportCount(31585, false);
                break;
            case OBTEREL_PHONE_NEED:
                SoftUseUploadController.reportCount(31542, false);
                break;
            case FRIEND_RCMD:
                SoftUseUploadController.reportCount(31546, false);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDownloadStarted(String pkgName) {
        if (observer != null)
            observer.onDownloadStarted(pkgName);
    }

    @Override
    public void onProgress(String pkgName, int progress, long downloadSize) {
        if (observer != null)
            observer.onDownloadProgress(pkgName, progress, downloadSize);
    }

    @Override
    public void onInstalled(String pkgName, String note) {
        if (observer != null)
            observer.onDownloadFinished(pkgName, note);
    }

    @Override
    public void onError(String pkgName, int code, String msg) {
        if (observer != null)
            observer.onDownloadFailed(pkgName, code, msg);

    }

    @Override
    public void onPausedChanged(String name, boolean bPause) {
        if (observer != null)
            observer.onDownloadPaused(name, bPause);

    }

    @Override
    public void onItemsLoaded(List<DownloadItem> loadedItems) {
        if (observer != null)
            observer.onTaskEnd();
    }

    @Override
    public void onRemoved(String name) {
        // The flag is set even when no observer is attached, so a removal after the view has gone
        // still leads release to reset the recover data.
        needsRefresh = true;
        if (observer != null)
            observer.onTaskEvent(name);
    }

    @Override
    public void onPackagesChecked(List<String> packages) {
        if (observer != null)
            observer.onDownloadsDeleted(packages);
    }

    @Override
    public void onDownloadsChanged() {
        if (observer != null)
            observer.onNoRunningTask();
    }


    @Override
    public void onRefresh() {
        if (observer != null)
            observer.onHasRunningTask();
    }

    @Override
    public void onCancelled(String name) {
        if (observer != null)
            observer.onDownloadWifiWaiting(name);
    }


    @Override
    public void onRecordUpdated(String pkgName, String note, String path) {
        if (observer != null)
            observer.onDownloadInfoChanged(pkgName, note, path);
    }
}
