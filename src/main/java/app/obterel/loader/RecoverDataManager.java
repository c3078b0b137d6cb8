/*
 * Loads a paged list of recovery items from the cloud, merges each page into shared lists, and
 * pushes snapshots of those lists to registered listeners as Messages whose arg2 carries a load
 * state. dispatchLoadState reads cloudLoadResult and either replays finished data or starts
 * requestCloudData. requestCloudData runs loadCloudData on BackgroundExecutor, which checks
 * network and login, scans local apps, sends the request and merges the response. onLoadResult
 * then either posts message 1 to the private HandlerThread to fetch the next page or ends the
 * load, tops up usefulList, notifies listeners and fetches extra topics through
 * TopicBatchProtocol. reset clears everything, quits the looper and drops the singleton.
 */
package app.obterel.loader;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.belnonor.apps.recommend.object.AppCategory;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.FlatTopicInfo;
import com.tencent.belnonor.apps.recommend.object.JumpUrlInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRecoverObjectResult;
import com.tencent.belnonor.apps.obterel.protocol.TopicBatchProtocol;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.service.background.obj.ObterelRecoverObject;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import account.AccountApiProvider;
import account.AccountInfoApi;
import app.AppContext;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import network.NetworkChecker;
import prefs.SharedPrefsSettings;
import app.reddot.RedDotManager;

/**
 * 云端获取软件数据管理
 *
 */
public class RecoverDataManager {
    /**
     * Log tag passed to every FileLog call in this class.
     */
    private static final String TAG = "";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance;
     * reset sets it back to null so the next getInstance starts a new manager with a new handler
     * thread.
     */
    private static volatile RecoverDataManager sInstance;

    /**
     * 当前获取软件列表页数
     */
    private int currentPage;
    /**
     * 软件列表总页数
     */
    private int totalPage;

    /**
     * 云端下发的请求流水号
     */
    private AtomicInteger requestSeq = new AtomicInteger();

    /**
     * 基础列表中的软件已被全部移除
     */
    private boolean cloudDataExhausted;

    /**
     * Holds TopicInfo items from each page's installedItems. The first page is added as is, and
     * later pages are merged by the category of each topic's first app. buildRecoverObject copies
     * it into gameList, and removeInstalledApps can empty it, which sets cloudDataExhausted.
     */
    private final List<BaseItemInfo> baseItems = Collections.synchronizedList(new ArrayList<BaseItemInfo>());
    /**
     * Built from each page's uninstalledItems, merged by itemId; buildRecoverObject copies it into
     * appList.
     */
    private final List<BaseItemInfo> bannerItems = Collections.synchronizedList(new ArrayList<BaseItemInfo>());
    /**
     * buildRecoverObject copies this list into bookList, and clearAll empties it.
     */
    private final List<BaseItemInfo> flatItems = Collections.synchronizedList(new ArrayList<BaseItemInfo>());
    /**
     * Built from updatableItems, merged by TopicInfo title; buildRecoverObject copies it into
     * videoList.
     */
    private final List<BaseItemInfo> topicItems = Collections.synchronizedList(new ArrayList<BaseItemInfo>());
    /**
     * Built from ignoredItems, merged by TopicInfo topicId; buildRecoverObject copies it into
     * newsList.
     */
    private final List<BaseItemInfo> appItems = Collections.synchronizedList(new ArrayList<BaseItemInfo>());
    /**
     * 常用软件列表
     */
    private final List<BaseItemInfo> usefulList = Collections.synchronizedList(new ArrayList<BaseItemInfo>());
    /**
     * Built from each page's bannerItems, where TopicInfo entries with an equal itemId are merged;
     * buildRecoverObject copies it into otherList.
     */
    private final List<BaseItemInfo> extraItems = Collections.synchronizedList(new ArrayList<BaseItemInfo>());
    /**
     * 用于补足常用软件列表的推荐数据
     **/
    private final List<BaseItemInfo> recommendItems = Collections.synchronizedList(new ArrayList<BaseItemInfo>());
    /**
     * 额外位置专题
     */
    private final List<BaseItemInfo> specialTopics = Collections.synchronizedList(new ArrayList<BaseItemInfo>());
    /**
     * 在异步拉取额外位置专题时发送
     */
    private final Set<String> selectedPackages = new HashSet<String>();

    /**
     * 云端数据加载状态：
     * <p>
     * （1）未开始加载，值 1
     * <p>
     * （2）加载中，值 2
     * <p>
     * （3）加载完成，值 3
     * <p>
     * （4）断网或加载失败，值 4
     * <p>
     * （5）登录态失效，值 5
     * <p>
     */
    private int cloudLoadResult = 1;
    /**
     * 额外位置专题数据加载状态：
     * <p>
     * （1）未加载，值 1
     * <p>
     * （2）加载中，值 2
     * <p>
     * （3）加载完成，值 3
     * <p>
     * （4）加载失败，值 4
     */
    private int extraLoadState = 1;

    /**
     * 网络线程和主线程都会访问这些列表，所以需要同步
     */
    private final Object lockBaseItems = new Object();
    /**
     * Each list already wraps its own monitor, but clear followed by addAll, and iteration, are
     * compound steps, so these per-list locks keep a reader from seeing a list half replaced.
     */
    private final Object lockBanners = new Object();
    private final Object lockFlatItems = new Object();
    private final Object lockTopics = new Object();
    private final Object lockApps = new Object();
    private final Object lockUseful = new Object();
    private final Object lockExtra = new Object();

    private final Object lockRecommend = new Object();

    private final Object lockSpecial = new Object();
    /**
     * Bound to the LoadHandlerThread looper, whose handleMessage is the callback; message 1 means
     * fetch the next page.
     */
    private Handler handler;


    /**
     * 与主界面通信的接口
     */
    public interface RecoverListener {
        /**
         * 数据加载完成时回调
         *
         * @param message msg.arg2 为加载状态
         */
        void onRecoverData(Message message);

        /**
         * 分页数据回调
         *
         * @param message
         * @param hasMore true 表示还有下一页数据
         */
        void onRecoverDataPartial(Message message, boolean hasMore);

        /**
         * 额外位置专题加载完成时回调
         *
         * @param message msg.obj 为null表示没有额外位置专题，
         *                不为null时为List<BaseItemInfo>类型
         */
        void onRecoverFinished(Message message);
    }

    /**
     * Listeners registered with hasMore true; they get onRecoverData with a full snapshot when a
     * load ends or is replayed, plus onRecoverFinished.
     */
    private final List<RecoverListener> listeners = new ArrayList<RecoverListener>();
    /**
     * Listeners registered with hasMore false; they get onRecoverDataPartial after each page
     * (hasMore true while more pages follow), plus onRecoverFinished.
     */
    private final List<RecoverListener> silentListeners = new ArrayList<RecoverListener>();

    /**
     * 是否已成功加载到云端数据
     */
    private boolean hasExtraLoad = false;

    /**
     * Receives the extra-topic batch result requested by loadSpecialTopics; its outcome also
     * decides hasUpdate in buildRecoverObject.
     */
    private TopicBatchProtocol.TopicBatchListener cloudCallback = new TopicBatchProtocol.TopicBatchListener() {
        @Override
        public void onResult(List<BaseItemInfo> items) {
            // State 3 is set before notifying, so a snapshot built during notification already
            // sees the extra load as done.
            extraLoadState = 3;

            // A null or empty result is handled the same as no extra topics, and the previous
            // specialTopics are left as they were.
            if (items != null && items.size() > 0) {
                FileLog.logInfo(TAG, "额外的专题：" + items.size());
                synchronized (lockSpecial) {
                    specialTopics.clear();
                    specialTopics.addAll(items);
                }
                notifyExtraTopics();
            } else {
                notifyNoExtraTopics();
            }
        }

        @Override
        public void onError() {
            // State 4 makes buildRecoverObject report hasUpdate false.
            extraLoadState = 4;
            notifyNoExtraTopics();
        }
    };


    /**
     * HandlerThread.getLooper blocks until the thread's looper exists, so handler can receive
     * messages as soon as the constructor returns.
     */
    private RecoverDataManager() {
        LoadHandlerThread thread = new LoadHandlerThread("ObterelRecoverObterelServer");
        thread.start();
        handler = new Handler(thread.getLooper(), thread);
    }

    /**
     * True once any page in the current load has succeeded; reset, reloadCloudData, a login
     * failure and a fresh start set it back to false.
     */
    public boolean isExtraLoad() {
        return hasExtraLoad;
    }


    /**
     * hasMore selects the list: true goes to listeners (full results), false to silentListeners
     * (per-page results); null and duplicates are ignored.
     */
    public void addListener(RecoverListener l, boolean hasMore) {
        if (hasMore) {
            synchronized (listeners) {
                if (l != null && !listeners.contains(l)) {
                    listeners.add(l);
                }
            }
        } else {
            synchronized (silentListeners) {
                if (l != null && !silentListeners.contains(l)) {
                    silentListeners.add(l);
                }
            }
        }
    }

    /**
     * Removes from both lists, so callers need not remember which flag they registered with.
     */
    public void removeListener(RecoverListener l) {
        synchronized (listeners) {
            if (l != null) {
                listeners.remove(l);
            }
        }
        synchronized (silentListeners) {
            if (l != null) {
                silentListeners.remove(l);
            }
        }
    }

    /**
     * 根据当前加载状态通知监听者，必要时重新拉取云端数据
     */
    public void dispatchLoadState() {
        // Logs the current state and how many base items are held.
        FileLog.logInfo(TAG, "mCloudLoadResult:" + cloudLoadResult + " " + baseItems.size());
        // State 3 (finished): replay the stored data to both listener lists without any network
        // request.
        if (cloudLoadResult == 3) {
            // When removeInstalledApps has emptied baseItems, the base list is sent as null rather
            // than empty.
            if (cloudDataExhausted) {
                ObterelRecoverObject target = buildRecoverObject();
                target.gameList = null;
                Message message = Message.obtain();
                message.arg1 = 1000;
                message.arg2 = 3;
                Bundle b = new Bundle();
                b.setClassLoader(ObterelRecoverObject.class.getClassLoader());
                b.putParcelable("ObterelRecoverObject", target);
                message.setData(b);
                synchronized (listeners) {
                    for (RecoverListener l : listeners) {
                        l.onRecoverData(message);
                    }
                }
                // The gameList null check keeps this log from failing in the exhausted branch.
                FileLog.logInfo(TAG, "banner size：" + target.appList.size()
                        + " useful size:" + target.songList.size()
                        + " baseItemSize：" + (target.gameList == null ? 0 : target.gameList.size()));
                synchronized (silentListeners) {
                    for (RecoverListener l : silentListeners) {
                        l.onRecoverDataPartial(message, false);
                    }
                }
            } else {
                // Same replay as above, but with the stored base items included.
                ObterelRecoverObject target = buildRecoverObject();
                Message message = Message.obtain();
                message.arg1 = 1000;
                message.arg2 = 3;
                Bundle b = new Bundle();
                b.setClassLoader(ObterelRecoverObject.class.getClassLoader());
                b.putParcelable("ObterelRecoverObject", target);
                message.setData(b);
                synchronized (listeners) {
                    for (RecoverListener l : listeners) {
                        l.onRecoverData(message);
                    }
                }
                FileLog.logInfo(TAG, "banner size：" + target.appList.size()
                        + " useful size:" + target.songList.size()
                        + " baseItemSize：" + target.gameList.size());
                synchronized (silentListeners) {
                    for (RecoverListener l : silentListeners) {
                        l.onRecoverDataPartial(message, false);
                    }
                }
            }
            // Data was just delivered, so the pending flag is cleared and a later
            // notifyCloudDataFinish will not send it again.
            needNotifyCloudFinish = false;
            // Extra topics already loaded are broadcast again; any other extra state (not loaded,
            // loading or failed) triggers a new request.
            if (extraLoadState == 3) {
                notifyExtraTopics();
            } else {
                loadSpecialTopics();
            }
        } else if (cloudLoadResult == 2) {
            // Loading is in progress, so the flag makes notifyCloudDataFinish deliver to listeners
            // once the load ends.
            needNotifyCloudFinish = true;
            // If at least one page has arrived, silent listeners get what is held so far, with
            // hasMore true.
            if (hasExtraLoad) {
                ObterelRecoverObject target = buildRecoverObject();
                Message message = Message.obtain();
                message.arg1 = 1000;
                message.arg2 = 3;
                Bundle b = new Bundle();
                b.setClassLoader(ObterelRecoverObject.class.getClassLoader());
                b.putParcelable("ObterelRecoverObject", target);
                message.setData(b);
                synchronized (silentListeners) {
                    for (RecoverListener l : silentListeners) {
                        l.onRecoverDataPartial(message, true);
                    }
                }
            }
            FileLog.logError(TAG, "");
        } else if (cloudLoadResult == 4) {
            // State 4 (failed): with network, a missing or logged-out account is reported as arg2
            // 5; a logged-in account retries from currentPage. Without network, arg2 4 is
            // reported.
            boolean enabled = NetworkChecker.isNetworkAvailable(AppContext.context);
            if (enabled) {
                AccountInfoApi account = AccountApiProvider.getAccount();
                if (account == null || !account.isLogined()) {
                    needNotifyCloudFinish = false;
                    ObterelRecoverObject target = buildRecoverObject();
                    Message message = Message.obtain();
                    message.arg1 = 1000;
                    message.arg2 = 5;
                    Bundle b = new Bundle();
                    b.setClassLoader(ObterelRecoverObject.class.getClassLoader());
                    b.putParcelable("ObterelRecoverObject", target);
                    message.setData(b);
                    synchronized (listeners) {
                        for (RecoverListener l : listeners) {
                            l.onRecoverData(message);
                        }
                    }
                } else {
                    // The flag is set so that the retried load reports to listeners when it ends.
                    needNotifyCloudFinish = true;
                    //重置状态
                    cloudLoadResult = 2;
                    requestCloudData(currentPage);
                }
            } else {
                needNotifyCloudFinish = false;
                ObterelRecoverObject target = buildRecoverObject();
                Message message = Message.obtain();
                message.arg1 = 1000;
                message.arg2 = 4;
                Bundle b = new Bundle();
                b.setClassLoader(ObterelRecoverObject.class.getClassLoader());
                b.putParcelable("ObterelRecoverObject", target);
                message.setData(b);
                synchronized (listeners) {
                    for (RecoverListener l : listeners) {
                        l.onRecoverData(message);
                    }
                }
            }
        } else {
            // Any other state, including 1 (not started) and 5 (login invalid), starts a fresh
            // load from currentPage with the pending flag set.
            needNotifyCloudFinish = true;
            cloudLoadResult = 2;
            hasExtraLoad = false;
            requestCloudData(currentPage);
        }
    }

    /**
     * Double-checked locking: the unsynchronized read skips the lock once an instance exists, and
     * the second check inside the lock stops two threads from each building one.
     */
    public static RecoverDataManager getInstance() {
        if (sInstance == null) {
            synchronized (RecoverDataManager.class) {
                if (sInstance == null) {
                    sInstance = new RecoverDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 用传入的SoftboxRecoverObject替换mBaseItems\mUseful列表的值
     *
     * @param data
     */
    public void replaceRecoverData(Bundle data) {
        FileLog.logInfo(TAG, "replaceRecoverData");
        // Ignored before any load has been requested, or after reset, so stale data cannot be put
        // back in.
        if (cloudLoadResult == 1) {
            return;
        }
        // Maps in reverse of buildRecoverObject: songList becomes usefulList and gameList becomes
        // baseItems. A null bundle or missing parcelable leaves both lists unchanged.
        if (data != null && data.getParcelable("ObterelRecoverObject") != null) {
            ObterelRecoverObject recoverObject = data.getParcelable("ObterelRecoverObject");
            //更新常用软件列表
            synchronized (lockUseful) {
                usefulList.clear();
                if (recoverObject != null) {
                    usefulList.addAll(recoverObject.songList);
                }
            }
            //更新专辑列表
            synchronized (lockBaseItems) {
                baseItems.clear();
                if (recoverObject != null) {
                    baseItems.addAll(recoverObject.gameList);
                }
            }
        }
    }

    /**
     * 从恢复软件列表中移除已安装的软件
     *
     * @param installedApps 已安装应用的包名
     */
    public void removeInstalledApps(List<String> installedApps) {
        // Null or empty input changes nothing.
        if (installedApps == null || installedApps.size() <= 0) {
            return;
        }
        // Each package name is wrapped in an RcmAppInfo carrying only packageName, so what
        // removeAll matches depends on the equals of the item classes.
        if (baseItems.size() > 0) {
            List<BaseItemInfo> usedInfo = new ArrayList<BaseItemInfo>();
            for (String packageName : installedApps) {
                RcmAppInfo usedApp = new RcmAppInfo();
                usedApp.packageName = packageName;
                usedInfo.add(usedApp);
            }
            synchronized (lockBaseItems) {
                baseItems.removeAll(usedInfo);
            }
            // Once nothing is left, dispatchLoadState starts sending a null base list.
            if (baseItems.size() == 0) {
                cloudDataExhausted = true;
            }
        }
    }

    /**
     * 重置当前类中所有变量并停止加载线程
     */
    public void reset() {
        // Resets paging and both load states, clears every list, quits the looper (pending
        // next-page messages are dropped) and clears the singleton.
        FileLog.logInfo(TAG, "");
        currentPage = 0;
        totalPage = 0;
        cloudLoadResult = 1;
        extraLoadState = 1;
        hasExtraLoad = false;
        clearAll();
        try {
            // Any Throwable from quitting is caught so that sInstance is still cleared.
            handler.getLooper().quit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        sInstance = null;
    }

    /**
     * Each list is cleared under its own lock; selectedPackages, a plain HashSet, is cleared last
     * with no lock.
     */
    private void clearAll() {
        synchronized (lockBaseItems) {
            baseItems.clear();
        }
        synchronized (lockBanners) {
            bannerItems.clear();
        }
        synchronized (lockFlatItems) {
            flatItems.clear();
        }
        synchronized (lockTopics) {
            topicItems.clear();
        }
        synchronized (lockApps) {
            appItems.clear();
        }
        synchronized (lockUseful) {
            usefulList.clear();
        }
        synchronized (lockExtra) {
            extraItems.clear();
        }
        synchronized (lockSpecial) {
            specialTopics.clear();
        }
        synchronized (lockRecommend) {
            recommendItems.clear();
        }
        selectedPackages.clear();
    }

    /**
     * 从第一页开始重新加载云端恢复软件数据
     */
    public void reloadCloudData() {
        // Only baseItems is cleared here; the other lists are cleared when the response reports
        // page 0, so old data stays visible until then.
        currentPage = 0;
        totalPage = 0;
        cloudLoadResult = 2;
        hasExtraLoad = false;
        synchronized (lockBaseItems) {
            baseItems.clear();
        }
        requestCloudData(currentPage);
    }

    /**
     * 把当前所有列表复制封装成传递给主界面的Parcelable对象
     *
     * @return
     */
    private ObterelRecoverObject buildRecoverObject() {
        // Builds a snapshot for the UI: every list is deep-copied under its lock, so listeners can
        // change the result without touching manager state. status carries the last requestSeq.
        ObterelRecoverObject object = new ObterelRecoverObject();
        object.status = requestSeq.get();
        ArrayList<BaseItemInfo> gameList = new ArrayList<BaseItemInfo>();
        synchronized (lockBaseItems) {
            copyItems(baseItems, gameList);
        }
        object.gameList = gameList;

        ArrayList<BaseItemInfo> appList = new ArrayList<BaseItemInfo>();
        synchronized (lockBanners) {
            copyItems(bannerItems, appList);
        }
        object.appList = appList;

        ArrayList<BaseItemInfo> bookList = new ArrayList<BaseItemInfo>();
        synchronized (lockFlatItems) {
            copyItems(flatItems, bookList);
        }
        object.bookList = bookList;

        ArrayList<BaseItemInfo> videoList = new ArrayList<BaseItemInfo>();
        synchronized (lockTopics) {
            copyItems(topicItems, videoList);
        }
        object.videoList = videoList;
        ArrayList<BaseItemInfo> newList = new ArrayList<BaseItemInfo>();

        synchronized (lockApps) {
            copyItems(appItems, newList);
        }
        object.newsList = newList;

        ArrayList<BaseItemInfo> useList = new ArrayList<BaseItemInfo>();
        synchronized (lockUseful) {
            copyItems(usefulList, useList);
        }
        object.songList = useList;

        ArrayList<BaseItemInfo> extraList = new ArrayList<BaseItemInfo>();
        synchronized (lockExtra) {
            copyItems(extraItems, extraList);
        }
        object.otherList = extraList;
        // hasMore carries the main-screen red dot set by persistRecoverKey.
        object.hasMore = RedDotManager.getInstance().isMainUiObterelRedDot();
        // && binds before ||, so hasUpdate is false when the extra load finished empty or failed;
        // otherwise it is true when any tag names were collected. Example: state 2 with three
        // collected tags gives true; state 3 with no special topics gives false.
        if (extraLoadState == 3 && isSpecialEmpty() || extraLoadState == 4) {
            object.hasUpdate = false;
        } else {
            object.hasUpdate = selectedPackages.size() > 0;
        }
        return object;
    }

    /**
     * 将SoftboxRecoverObjectResult转为SoftboxRecoverObject
     *
     * @param result
     * @return
     */
    private ObterelRecoverObject convertResult(ObterelRecoverObjectResult result) {

        // Converts one page's result. result is never null here: onLoadResult calls this only on
        // the success path, which needs a non-null response.
        ObterelRecoverObject target = new ObterelRecoverObject();
        target.gameList = new ArrayList<BaseItemInfo>();
        target.status = requestSeq.get();
        target.gameList = new ArrayList<BaseItemInfo>();
        // Installed items keep only TopicInfo, each deep-copied.
        if (result.installedItems != null && result.installedItems.size() > 0) {
            for (BaseItemInfo info : result.installedItems) {
                //只接受TopicInfo，并深复制一份
                if (info instanceof TopicInfo) {
                    TopicInfo copy = new TopicInfo((TopicInfo) info);
                    target.gameList.add(copy);
                }
            }
        }
        target.appList = new ArrayList<BaseItemInfo>();
        // For uninstalled, updatable, ignored and banner items, RcmAppInfo is copied, while
        // TopicInfo and JumpUrlInfo are passed by reference; other types, such as FlatTopicInfo,
        // are dropped.
        if (result.uninstalledItems != null && result.uninstalledItems.size() > 0) {
            for (BaseItemInfo info : result.uninstalledItems) {
                if (info instanceof RcmAppInfo) {
                    target.appList.add(new RcmAppInfo((RcmAppInfo) info));
                } else if (info instanceof TopicInfo) {
                    target.appList.add(info);
                } else if (info instanceof JumpUrlInfo) {
                    target.appList.add(info);
                }
            }
        }
        target.videoList = new ArrayList<BaseItemInfo>();
        if (result.updatableItems != null && result.updatableItems.size() > 0) {
            for (BaseItemInfo info : result.updatableItems) {
                if (info instanceof RcmAppInfo) {
                    target.videoList.add(new RcmAppInfo((RcmAppInfo) info));
                } else if (info instanceof TopicInfo) {
                    target.videoList.add(info);
                } else if (info instanceof JumpUrlInfo) {
                    target.videoList.add(info);
                }
            }
        }
        target.newsList = new ArrayList<BaseItemInfo>();
        if (result.ignoredItems != null && result.ignoredItems.size() > 0) {
            for (BaseItemInfo info : result.ignoredItems) {
                if (info instanceof RcmAppInfo) {
                    target.newsList.add(new RcmAppInfo((RcmAppInfo) info));
                } else if (info instanceof TopicInfo) {
                    target.newsList.add(info);
                } else if (info instanceof JumpUrlInfo) {
                    target.newsList.add(info);
                }
            }
        }
        target.songList = new ArrayList<BaseItemInfo>();
        // Featured items keep only RcmAppInfo; on the last page of a single-page load these come
        // from the filled usefulList.
        if (result.featuredItems != null && result.featuredItems.size() > 0) {
            for (BaseItemInfo info : result.featuredItems) {
                if (info instanceof RcmAppInfo) {
                    target.songList.add(new RcmAppInfo((RcmAppInfo) info));
                }
            }
        }
        target.otherList = new ArrayList<BaseItemInfo>();
        if (result.bannerItems != null && result.bannerItems.size() > 0) {
            for (BaseItemInfo info : result.bannerItems) {
                if (info instanceof RcmAppInfo) {
                    target.otherList.add(new RcmAppInfo((RcmAppInfo) info));
                } else if (info instanceof TopicInfo) {
                    target.otherList.add(info);
                } else if (info instanceof JumpUrlInfo) {
                    target.otherList.add(info);
                }
            }
        }
        return target;
    }

    /**
     * 额外位置专题是否为空
     *
     * @return
     */
    private boolean isSpecialEmpty() {
        // Read under lockSpecial so it agrees with the clear and addAll in the topic callback.
        synchronized (lockSpecial) {
            if (specialTopics == null || specialTopics.isEmpty()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 在网络线程中调用，处理一次云端数据请求的结果
     *
     * @param result
     */
    private void onLoadResult(int callback, ObterelRecoverObjectResult result) {
        // State 1 means reset ran or no load was requested, so the result is dropped and reset is
        // called.
        if (cloudLoadResult == 1) {
            reset();
            return;
        }
        // Callback codes: 3 success, 4 failure or no network, 5 login invalid. Any successful page
        // marks that data exists.
        if (callback == 3) {
            hasExtraLoad = true;
        }
        // Login invalid ends the load: hasExtraLoad is cleared, waiting listeners get the
        // snapshot, and silent listeners get arg2 5 with no bundle data.
        if (callback == 5) {
            cloudLoadResult = callback;
            //复位
            hasExtraLoad = false;
            notifyCloudDataFinish();
            Message message = Message.obtain();
            message.arg1 = 1000;
            message.arg2 = cloudLoadResult;
            synchronized (silentListeners) {
                for (RecoverListener l : silentListeners) {
                    l.onRecoverDataPartial(message, false);
                }
            }
        } else if (callback == 4) {
            // A failed page in the middle of paging is skipped by posting the next fetch. Example:
            // currentPage 2, totalPage 5 gives 3 < 5 with a non-zero page, so page 3 is requested.
            // A failure on page 0 or the last page ends the load.
            if (currentPage + 1 < totalPage && currentPage != 0) {
                handler.sendEmptyMessage(1);
            } else {
                // The load still counts as finished (3) if an earlier page succeeded, and as
                // failed (4) if none did.
                if (hasExtraLoad) {
                    cloudLoadResult = 3;
                } else {
                    cloudLoadResult = 4;
                }
                FileLog.logError(TAG, "before mUsefuList.size():" + usefulList.size());
                fillUsefulList();
                FileLog.logError(TAG, "after mUsefuList.size():" + usefulList.size());
                notifyCloudDataFinish();
                Message message = Message.obtain();
                message.arg1 = 1000;
                message.arg2 = cloudLoadResult;
                Bundle b = new Bundle();
                b.setClassLoader(ObterelRecoverObject.class.getClassLoader());
                // Silent listeners get the state only; the bundle holds no parcelable here.
                message.setData(b);
                synchronized (silentListeners) {
                    for (RecoverListener l : silentListeners) {
                        l.onRecoverDataPartial(message, false);
                    }
                }
            }
        } else {
            Message message = Message.obtain();
            message.arg1 = 1000;
            message.arg2 = callback;
            Bundle b = new Bundle();
            b.setClassLoader(ObterelRecoverObject.class.getClassLoader());
            // Last page reached. Example: currentPage 4 and totalPage 5 give 5 >= 5. With
            // totalPage 0 the first page is also the last.
            if (currentPage + 1 >= totalPage) {
                FileLog.logError(TAG, "mUsefuList.size():" + usefulList.size());
                cloudLoadResult = callback;
                fillUsefulList();
                notifyCloudDataFinish();
                // For a load whose only page is page 0, the topped-up usefulList replaces the
                // response's featured items so the partial result matches the full one.
                if (currentPage == 0) {
                    result.featuredItems.clear();
                    result.featuredItems.addAll(usefulList);
                }
                b.putParcelable("ObterelRecoverObject", convertResult(result));
                message.setData(b);
                synchronized (silentListeners) {
                    for (RecoverListener l : silentListeners) {
                        l.onRecoverDataPartial(message, false);
                    }
                }

                // Persists a completion flag once the whole list has loaded.
                SharedPrefsSettings.getInstance().putBoolean("", true);

                // Extra topics are requested with the tag names collected over all pages.
                extraLoadState = 2;
                //直接拉取额外位置专题
                loadSpecialTopics();
            } else {
                // More pages follow: silent listeners get this page with hasMore true, then
                // message 1 makes the handler thread fetch the next one.
                b.putParcelable("ObterelRecoverObject", convertResult(result));
                message.setData(b);
                synchronized (silentListeners) {
                    for (RecoverListener l : silentListeners) {
                        l.onRecoverDataPartial(message, true);
                    }
                }
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Set when a caller is waiting on a load; notifyCloudDataFinish sends to listeners only while
     * it is true and then clears it, so one waiting dispatch gets at most one onRecoverData.
     */
    private boolean needNotifyCloudFinish;

    private void notifyCloudDataFinish() {
        FileLog.logError(TAG, "cloudDataLoadFinish " + "mNeedNotifyCloudDataFinish:" + needNotifyCloudFinish);
        // The snapshot is built even when no one is notified.
        ObterelRecoverObject target = buildRecoverObject();
        if (needNotifyCloudFinish) {
            Message message = Message.obtain();
            message.arg1 = 1000;
            message.arg2 = cloudLoadResult;
            Bundle b = new Bundle();
            b.setClassLoader(ObterelRecoverObject.class.getClassLoader());
            b.putParcelable("ObterelRecoverObject", target);
            message.setData(b);
            FileLog.logError(TAG, "cloudDataLoadFinish:开始通知客户端");
            FileLog.logError(TAG, "通知时 " + "mUsefuList.size():" + usefulList.size());
            synchronized (listeners) {
                for (RecoverListener l : listeners) {
                    l.onRecoverData(message);
                }
            }
            needNotifyCloudFinish = false;
        } else {
            FileLog.logError(TAG, "cloudDataLoadFinish:不需要通知客户端");
        }
    }

    /**
     * 深复制列表中的各项
     *
     * @param src
     * @param target
     */
    private void copyItems(List<BaseItemInfo> src, List<BaseItemInfo> target) {
        // A null source or target does nothing; items that are none of the four copied types are
        // dropped.
        if (src == null || target == null) {
            return;
        }
        for (BaseItemInfo info : src) {
            if (info instanceof RcmAppInfo) {
                target.add(new RcmAppInfo((RcmAppInfo) info));
            } else if (info instanceof TopicInfo) {
                target.add(new TopicInfo((TopicInfo) info));
            } else if (info instanceof FlatTopicInfo) {
                target.add(new FlatTopicInfo((FlatTopicInfo) info));
            } else if (info instanceof JumpUrlInfo) {
                target.add(new JumpUrlInfo((JumpUrlInfo) info));
            }
        }
    }


    /**
     * Runs loadCloudData on BackgroundExecutor so the network check, app scan and request stay off
     * the caller's thread; page is captured at call time.
     */
    private void requestCloudData(final int page) {
        FileLog.logInfo(TAG, "requestCloudData");
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadCloudData(page);
            }
        });
    }

    /**
     * 取专题中第一个应用的分类
     *
     * @param info
     * @return
     */
    private AppCategory getTopicType(TopicInfo info) {
        // Null when the topic has no apps; isSameTopicType treats null as a category of its own.
        if (info.apps != null && info.apps.size() > 0) {
            return info.apps.get(0).category;
        }
        return null;
    }

    /**
     * @param type1
     * @param type2
     * @return true 当且仅当相等的时候
     */
    private boolean isSameTopicType(AppCategory type1, AppCategory type2) {
        // Two nulls match and one null never matches; otherwise the enum ordinals are compared.
        if (type1 == null && type2 == null) {
            return true;
        } else if ((type1 == null && type2 != null) || (type1 != null && type2 == null)) {
            return false;
        } else {
            return type1.ordinal() == type2.ordinal();
        }
    }


    /**
     * 拉取额外位置专题
     */
    private void loadSpecialTopics() {
        // A new protocol object is made per request with the shared callback; the package set is
        // copied so the request does not depend on later changes to it.
        TopicBatchProtocol protocol = new TopicBatchProtocol(cloudCallback);
        List<String> packages = new ArrayList<String>();
        packages.addAll(selectedPackages);
        protocol.requestTopicBatch(packages);
    }

    /**
     * 通知所有监听者额外位置专题已加载
     */
    private void notifyExtraTopics() {
        // Listeners receive a deep copy, so they cannot change specialTopics; both lists get the
        // same Message with arg2 3.
        ArrayList<BaseItemInfo> special = new ArrayList<BaseItemInfo>();
        synchronized (lockSpecial) {
            copyItems(specialTopics, special);
        }
        Message message = Message.obtain();
        message.arg1 = 1000;
        message.arg2 = 3;
        message.obj = special;
        synchronized (listeners) {
            for (RecoverListener l : listeners) {
                l.onRecoverFinished(message);
            }
        }
        synchronized (silentListeners) {
            for (RecoverListener l : silentListeners) {
                l.onRecoverFinished(message);
            }
        }
    }

    private void notifyNoExtraTopics() {
        // obj stays null and the arg fields keep their default 0, which tells listeners there are
        // no extra topics.
        Message message = Message.obtain();
        message.obj = null;
        synchronized (listeners) {
            for (RecoverListener l : listeners) {
                l.onRecoverFinished(message);
            }
        }
        synchronized (silentListeners) {
            for (RecoverListener l : silentListeners) {
                l.onRecoverFinished(message);
            }
        }
    }

    /**
     * 在拉取数据之前，检测当前网络是否联通以及登录态是否有效
     */
    private void loadCloudData(int count) {
        //没有网络
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            // No network is reported as code 4 on the executor thread, without sending any
            // request.
            FileLog.logInfo(TAG, "");
            onLoadResult(4, null);
            return;
        }
        AccountInfoApi account = AccountApiProvider.getAccount();
        //用户没有登录（一般是登录验证凭证失效了）
        if (account == null || !account.isLogined()) {
            // A missing or logged-out account is reported as code 5.
            FileLog.logInfo(TAG, "LOAD_LOGINKEY_EXPIRE");
            onLoadResult(5, null);
            return;
        }
        LocalAppScanner localAppScanner = new LocalAppScanner(AppContext.context);
        ArrayList<LocalAppInfo> scanSoftDuplicatedApps = new ArrayList<LocalAppInfo>();
        // Apps put in the duplicates list by the scan are appended, so the request carries every
        // scanned app.
        List<LocalAppInfo> scanSoft = localAppScanner.loadLocalApps(true, false, true, false, false, scanSoftDuplicatedApps);
        scanSoft.addAll(scanSoftDuplicatedApps);
        FileLog.logInfo(TAG, "local App size :" + scanSoft.size());

        FileLog.logInfo(TAG, "local App size :" + scanSoft.size());
        final int page = count;
        // The response callback merges data into the shared lists and then always ends in
        // onLoadResult.
        ObterelProtocolManager.requestRecoverList(scanSoft, page, new ObterelProtocolManager.ObterelRecoverCallback() {

            @Override
            public void onRecover(int result, ObterelRecoverObjectResult obj) {

                FileLog.logInfo(TAG, "" + result);
                // Defaults to failure, so -1 and any code not listed count as 4; -2 means login
                // invalid.
                int mLoginResult = 4;
                switch (result) {
                    case -2:
                        mLoginResult = 5;
                        break;
                    case -1:
                        SoftUseUploadController.reportCount(32491, false);
                        break;
                    case 0:
                        SoftUseUploadController.reportCount(32490, false);
                        if (obj != null) {
                            // Paging values are taken from the response: totalCount becomes
                            // currentPage and flags becomes totalPage.
                            currentPage = obj.totalCount;
                            totalPage = obj.flags;

                            // A response for page 0 clears every list, so a reload or retry starts
                            // from empty.
                            if (currentPage == 0) {
                                clearAll();
                            }
                            FileLog.logInfo(TAG, "currentPage:" + currentPage + " allPage:" + totalPage);

                            synchronized (lockBaseItems) {
                                // An empty base list takes the page's topics as they are;
                                // otherwise topics are merged by category. Example: base holds a
                                // topic whose first app has category A; a new category-A topic has
                                // its apps appended to it, while a category-B topic is added as a
                                // new entry. Topics with no apps are skipped.
                                if (baseItems.size() == 0) {
                                    //第一页数据
                                    baseItems.addAll(obj.installedItems);
                                    for (BaseItemInfo info : obj.installedItems) {
                                        if (info instanceof TopicInfo) {
                                            FileLog.logError(TAG, getTopicType((TopicInfo) info)
                                                    + " size:" + ((TopicInfo) info).apps.size());
                                        }
                                    }
                                } else {
                                    //后续页面数据，同类型专题合并到已有专题中
                                    List<BaseItemInfo> another = new ArrayList<BaseItemInfo>();
                                    for (BaseItemInfo info : obj.installedItems) {
                                        if (info != null && info instanceof TopicInfo) {
                                            TopicInfo copy = (TopicInfo) info;
                                            if (copy.apps != null && copy.apps.size() > 0) {
                                                AppCategory countParam = getTopicType((TopicInfo) info);
                                                boolean countType = false;
                                                for (BaseItemInfo base : baseItems) {
                                                    AppCategory type2 = getTopicType((TopicInfo) base);
                                                    boolean sameType = isSameTopicType(countParam, type2);
                                                    if (sameType) {
                                                        if (((TopicInfo) base).apps == null) {
                                                            ((TopicInfo) base).apps = new ArrayList<RcmAppInfo>();
                                                        }
                                                        ((TopicInfo) base).apps.addAll(copy.apps);
                                                        countType = true;
                                                        FileLog.logError(TAG, type2 + " size:"
                                                                + copy.apps.size());
                                                        break;
                                                    }
                                                }
                                                if (!countType) {
                                                    FileLog.logError(TAG, countParam + "\u3000size:"
                                                            + copy.apps.size());
                                                    another.add(info);
                                                }
                                            }
                                        }
                                    }
                                    if (another.size() > 0) {
                                        baseItems.addAll(another);
                                    }
                                }
                            }
                            // The recovery key is computed from this page before the merges below.
                            persistRecoverKey(obj.uninstalledItems, obj.updatableItems, obj.ignoredItems);
                            synchronized (lockBanners) {

                                List<BaseItemInfo> another = new ArrayList<BaseItemInfo>();
                                // Every held banner with an equal itemId (null counts as empty)
                                // takes the apps of a matching TopicInfo; items without a match
                                // are added after the loop.
                                for (BaseItemInfo info : obj.uninstalledItems) {
                                    boolean countType = false;
                                    for (BaseItemInfo base : bannerItems) {
                                        if (StringUtil.nullToEmpty(info.itemId).equals(StringUtil.nullToEmpty(base.itemId))) {
                                            countType = true;
                                            if (info instanceof TopicInfo && base instanceof TopicInfo) {
                                                ((TopicInfo) base).apps.addAll(((TopicInfo) info).apps);
                                            }
                                        }
                                    }
                                    if (!countType) {
                                        another.add(info);
                                    }
                                }
                                if (another.size() > 0) {
                                    bannerItems.addAll(another);
                                }
                            }
                            synchronized (lockTopics) {
                                List<BaseItemInfo> another = new ArrayList<BaseItemInfo>();
                                for (BaseItemInfo info : obj.updatableItems) {
                                    if (info instanceof TopicInfo) {
                                        FileLog.logInfo(TAG, "下发的单个卡片：" + ((TopicInfo) info).title + " " + ((TopicInfo) info).topicId);
                                    } else if (info instanceof RcmAppInfo) {
                                        FileLog.logInfo(TAG, "下发的单个卡片：" + ((RcmAppInfo) info).packageName);
                                    }
                                    boolean countType = false;
                                    for (BaseItemInfo base : topicItems) {
                                        // Updatable topics merge into every held topic with the
                                        // same title; RcmAppInfo items never match, so they are
                                        // always added.
                                        if (info instanceof TopicInfo && base instanceof TopicInfo && StringUtil.nullToEmpty(((TopicInfo) info).title).equals(StringUtil.nullToEmpty(((TopicInfo) base).title))) {
                                            ((TopicInfo) base).apps.addAll(((TopicInfo) info).apps);
                                            countType = true;
                                        }
                                    }
                                    if (!countType) {
                                        another.add(info);
                                    }
                                }
                                if (another.size() > 0) {
                                    topicItems.addAll(another);
                                }
                            }
                            // Ignored items merge by topicId; every item without a match is added,
                            // and is logged as a TopicInfo.
                            synchronized (appItems) {
                                List<BaseItemInfo> another = new ArrayList<BaseItemInfo>();
                                for (BaseItemInfo info : obj.ignoredItems) {
                                    boolean countType = false;
                                    for (BaseItemInfo base : appItems) {
                                        if (info instanceof TopicInfo && base instanceof TopicInfo && StringUtil.nullToEmpty(((TopicInfo) info).topicId).equals(StringUtil.nullToEmpty(((TopicInfo) base).topicId))) {
                                            FileLog.logInfo(TAG, ((TopicInfo) info).apps.size() + "");
                                            ((TopicInfo) base).apps.addAll(((TopicInfo) info).apps);
                                            countType = true;
                                        }
                                    }

                                    if (!countType) {
                                        FileLog.logInfo(TAG, ((TopicInfo) info).apps.size() + "");
                                        another.add(info);
                                    }
                                }
                                if (another.size() > 0) {
                                    appItems.addAll(another);
                                }
                            }
                            // Recommended items build up across pages and are cleared only by
                            // clearAll; fillUsefulList draws on them.
                            synchronized (lockRecommend) {
                                //推荐数据
                                recommendItems.addAll(obj.recommendedItems);
                            }
                            synchronized (lockUseful) {
                                //常用直接置入节点列表
                                FileLog.logError(TAG, "常用软件大小:" + obj.featuredItems.size());
                                // Featured items are appended without removing duplicates;
                                // fillUsefulList tops the list up once the load ends.
                                usefulList.addAll(obj.featuredItems);
                                FileLog.logError(TAG, "加完之后常用软件大小:" + usefulList.size());
                            }
                            synchronized (lockExtra) {
                                List<BaseItemInfo> another = new ArrayList<BaseItemInfo>();
                                // Banner TopicInfo items merge by itemId; any other type never
                                // matches and is always added.
                                for (BaseItemInfo info : obj.bannerItems) {
                                    boolean countType = false;
                                    for (BaseItemInfo base : extraItems) {
                                        if (info instanceof TopicInfo && base instanceof TopicInfo && StringUtil.nullToEmpty(((TopicInfo) info).itemId).equals(StringUtil.nullToEmpty(((TopicInfo) base).itemId))) {
                                            ((TopicInfo) base).apps.addAll(((TopicInfo) info).apps);
                                            countType = true;
                                        }
                                    }
                                    if (!countType) {
                                        another.add(info);
                                    }
                                }
                                if (another.size() > 0) {
                                    extraItems.addAll(another);
                                }
                            }

                            // The latest sequence is stored, and buildRecoverObject puts it into
                            // status.
                            requestSeq.set(obj.requestSeq.get());
                            if (obj.tagNames != null) {
                                // Tag names build up across pages and are sent by
                                // loadSpecialTopics.
                                selectedPackages.addAll(obj.tagNames);
                            }
                            mLoginResult = 3;
                        }
                        break;
                }
                // Logs the load state, base size and pending flag before the result is handed on.
                FileLog.logInfo(TAG, "requestCloudData result:" + cloudLoadResult + " size:" + baseItems.size() + "mNeedNotifyCloudDataFinish:" + needNotifyCloudFinish);
                onLoadResult(mLoginResult, obj);
            }
        });
    }

    /**
     * Scans for any RcmAppInfo with versionCode 1; the break makes setDefaultInstall false as soon
     * as one is found, and it stays true otherwise.
     */
    private void fillUsefulList() {
        boolean setDefaultInstall = true;
        synchronized (lockUseful) {
            Iterator<BaseItemInfo> iterator = usefulList.iterator();
            while (iterator.hasNext()) {
                BaseItemInfo info = iterator.next();
                if (info instanceof RcmAppInfo) {
                    if (((RcmAppInfo) info).versionCode == 1) {
                        setDefaultInstall = false;
                        break;
                    } else {
                        setDefaultInstall = true;
                    }
                }
            }
        }
        // With such an app present and at least 6 items, nothing is added.
        if (!setDefaultInstall && usefulList.size() >= 6) {
            return;
        }
        List<BaseItemInfo> tempList = new ArrayList<BaseItemInfo>();
        synchronized (lockRecommend) {
            tempList.addAll(recommendItems);
        }
        // More than 6 items also stops the top-up; exactly 6 gives needFill 0, so nothing is
        // added.
        if (usefulList.size() > 6) {
            return;
        }
        //用推荐数据把常用软件补足到6个
        synchronized (lockUseful) {
            // Adds recommended items in order until there are 6, skipping packageNames already
            // present. Example: 4 held, recommendations X, Y (already held), Z gives needFill 2,
            // so X and Z are added. A recommendation that is not an RcmAppInfo never matches and
            // is added.
            int needFill = 6 - usefulList.size();
            int fillCount = 0;
            for (BaseItemInfo recommend : tempList) {
                if (fillCount >= needFill) {
                    break;
                }
                boolean contained = false;
                Iterator<BaseItemInfo> iterator = usefulList.iterator();
                while (iterator.hasNext()) {
                    BaseItemInfo info = iterator.next();
                    if (recommend instanceof RcmAppInfo && info instanceof RcmAppInfo) {
                        if (((RcmAppInfo) recommend).packageName.equals(((RcmAppInfo) info).packageName)) {
                            contained = true;
                            break;

                        }
                    }
                }
                if (!contained) {
                    usefulList.add(recommend);
                    fillCount++;
                }
            }
        }
    }

    /**
     * 存储由推荐数据生成的标记，标记变化时打开主界面小红点
     *
     * @param nodeListData1
     * @param nodeListData2
     * @param nodeListData3
     */
    private void persistRecoverKey(List<BaseItemInfo> nodeListData1, List<BaseItemInfo> nodeListData2, List<BaseItemInfo> nodeListData3) {
        // Builds a key from this page: package names or topic titles of uninstalled items, package
        // names or URLs of updatable items, and package names of apps inside ignored topics.
        StringBuilder builder = new StringBuilder();
        if (nodeListData1 != null && nodeListData1.size() > 0) {
            for (BaseItemInfo info : nodeListData1) {
                if (info != null) {
                    if (info instanceof RcmAppInfo) {
                        builder.append(((RcmAppInfo) info).packageName);
                    } else if (info instanceof TopicInfo) {
                        builder.append(((TopicInfo) info).title);
                    }
                }
            }
        }
        if (nodeListData2 != null && nodeListData2.size() > 0) {
            for (BaseItemInfo info : nodeListData2) {
                if (info != null) {
                    if (info instanceof RcmAppInfo) {
                        builder.append(((RcmAppInfo) info).packageName);
                    } else if (info instanceof JumpUrlInfo) {
                        builder.append(((JumpUrlInfo) info).url);
                    }
                }
            }
        }
        if (nodeListData3 != null && nodeListData3.size() > 0) {
            for (BaseItemInfo info : nodeListData3) {
                if (info != null) {
                    if (info instanceof TopicInfo) {
                        TopicInfo temp = (TopicInfo) info;
                        if (temp.apps != null) {
                            for (RcmAppInfo appinfo : temp.apps) {
                                if (appinfo != null) {
                                    builder.append(appinfo.packageName);
                                }
                            }
                        }
                    }
                }
            }
        }
        // With no stored key, or a stored key that differs ignoring case, the red dot is turned on
        // and the new key saved; an equal key changes nothing.
        String key = SharedPrefsSettings.getInstance().getString("", "");
        if (TextUtils.isEmpty(key)) {
            RedDotManager.getInstance().setMainUiObterelRedDot(true);
            SharedPrefsSettings.getInstance().putString("", builder.toString());

        } else {
            if (!key.equalsIgnoreCase(builder.toString())) {
                //标记发生了变化
                RedDotManager.getInstance().setMainUiObterelRedDot(true);
                SharedPrefsSettings.getInstance().putString("", builder.toString());

            }
        }
    }


    /**
     * 处理分页加载消息的线程
     */
    private class LoadHandlerThread extends HandlerThread implements Handler.Callback {
        /**
         * Started by the constructor; its looper drives handler, and handleMessage is the
         * handler's callback.
         */
        public LoadHandlerThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 moves to the next page and requests it on the executor; returning false
            // lets the Handler run its own handleMessage as well.
            if (msg.what == 1) {
                currentPage = currentPage + 1;
                requestCloudData(currentPage);
            }
            return false;
        }
    }

}
