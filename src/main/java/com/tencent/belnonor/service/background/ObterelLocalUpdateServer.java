/*
 * Answers each client request for update info with a two-step load. handleLoadUpdate first asks
 * for the installed-app list; the reply reaches dataListener, which fills localApps and calls
 * requestLocalData. That work runs on BackgroundExecutor, gets a guid and calls loadAppData, which
 * queries the server only when the last successful query was not today, merges the result and
 * calls sendResult. Package messages keep localApps current between loads. handleMessage and the
 * final stage change with sendResult hold the server instance lock, while code that walks or
 * changes localApps takes the class lock.
 */
package com.tencent.belnonor.service.background;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import app.alarm2.AlarmController;
import app.AppContext;
import executor.BackgroundExecutor;
import network.NetworkChecker;
import prefs.SharedPrefsSettings;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import obterel.cache.SoftItemCache;

import com.tencent.belnonor.apps.obterel.notification.ObterelNotifier;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the list of installed apps for the obterel and merges update info into it. It reports
 * results to the client and can raise an update notification. dataState tracks the fetch of the
 * local app list. loadStage tracks the update query that follows.
 */
public class ObterelLocalUpdateServer extends BackgroundServer {

    private final static String TAG = "ObterelUpdateServer";

    // 缓存的app信息集合
    List<LocalAppInfo> localApps = Collections.synchronizedList(new ArrayList<>());

    /**
     * Nothing in this class adds to cachedApps. It is cleared on arg1 5 and passed to sendResult
     * when localApps is empty at query time.
     */
    List<LocalAppInfo> cachedApps = Collections.synchronizedList(new ArrayList<>());

    // 加载阶段
    // 1. 请求获取各种数据
    // 2. 进行数据请求
    private int loadStage = 1;

    // 数据加载情况
    private int dataState = RESULT_UNKNOWN;

    // 服务开关
    private boolean enabled;

    // 是否有回调等待发送结果
    private boolean sendResultPending;

    // 是否有通知等待展示
    private boolean notifyPending;

    /**
     * Built in the constructor; it supplies missing icons and fills details for apps that lack a
     * version name.
     */
    private LocalAppScanner appInfoProvider = null;

    /**
     * 8206 is the type the registry gives to ObterelLocalSoftServerFactory. Listening on it brings
     * the local app list reply to dataListener.
     */
    public ObterelLocalUpdateServer() {
        // AppContext.context must already be set, because the scanner and every later package
        // lookup use it.
        appInfoProvider = new LocalAppScanner(AppContext.context);
        BackgroundServiceClient.getInstance().addListenerForType(dataListener, 8206);
    }

    @Override
    public synchronized void handleMessage(Message msg) {
        FileLog.logDebug(TAG, "msg.arg1:" + msg.arg1 + " result:" + dataState);
        switch (msg.arg1) {
            case 100:
                enabled = true;
                // Case 100 resets notifyPending to false, so it overrides an earlier 6 that has
                // not finished. Case 6 leaves sendResultPending untouched, so a 100 that is still
                // waiting still gets its reply.
                sendResultPending = true;
                notifyPending = false;
                handleLoadUpdate();
                break;

            case 6:
                enabled = true;
                notifyPending = true;
                handleLoadUpdate();
                break;

            case 5:
                // Both state machines go back to their start values, so the next 100 or 6 fetches
                // the app list again.
                enabled = false;
                dataState = RESULT_UNKNOWN;
                loadStage = 1;


                // Only entries with a non-empty installer-package field are kept. mergeUpdateInfo
                // fills that field from update data, so the file holds the current update list,
                // which loadAppData later reads as its fallback.
                List<LocalAppInfo> infos = new ArrayList<>();
                // The walk takes the class lock, the same lock the other code that changes
                // localApps takes.
                synchronized (ObterelLocalUpdateServer.class) {
                    for (LocalAppInfo appInfo : localApps) {
                        if (!TextUtils.isEmpty(appInfo.getInstallerPackage())) {
                            infos.add(appInfo);
                        }
                    }
                }

                new SoftItemCache().writeAppInfos(SoftItemCache.updatesPath, infos);

                synchronized (ObterelLocalUpdateServer.class) {
                    localApps.clear();
                }

                cachedApps.clear();
                break;

            case 2:
                // Ignored while disabled, which is before the first 100 or 6 and after a 5.
                if (!enabled) {
                    break;
                }

                // msg.obj must be the package name as a String; any other type fails the cast.
                String packageName = (String) msg.obj;
                LocalAppInfo info = new LocalAppInfo();
                info.setPackageName(packageName);

                PackageInfo packageInfo = null;
                // A failed lookup is only logged. info then keeps just the package name and is
                // still stored.
                try {
                    packageInfo = AppContext.context.getPackageManager().getPackageInfo(
                            packageName, PackageManager.GET_ACTIVITIES);
                } catch (Exception e) {
                    FileLog.logInfo(TAG, e.getMessage());
                }

                if (null != packageInfo) {
                    Drawable drawable = appInfoProvider.getAppIcon(packageName);
                    // Falls back to the platform's default app icon when the scanner returns none.
                    if (null == drawable) {
                        Bitmap appNullIconBitmap = BitmapFactory.decodeResource(
                                AppContext.context.getResources(), android.R.drawable.sym_def_app_icon);
                        drawable = new BitmapDrawable(AppContext.context.getResources(), appNullIconBitmap);
                    }
                    info.setIcon(drawable);

                    String appLabel = AppContext.context.getPackageManager().getApplicationLabel(
                            packageInfo.applicationInfo).toString().trim();
                    info.setAppName(appLabel);

                    info.setPackageName(packageInfo.packageName);
                    // versionName goes into the signature field and versionCode into uid; case 3
                    // and mergeUpdateInfo compare these uid values as versions.
                    info.setSignature(packageInfo.versionName);
                    info.setUid(packageInfo.versionCode);

                    if (null != packageInfo.applicationInfo) {
                        // Size is the APK length in whole kilobytes, e.g. a 2,500,000-byte file
                        // gives 2,500,000 / 1024 = 2441.
                        long size = new File(packageInfo.applicationInfo.sourceDir).length() / 1024;
                        info.setSize(size);
                    }
                }

                synchronized (ObterelLocalUpdateServer.class) {
                    // Removing before adding replaces an equal entry and moves it to the end of
                    // the list.
                    localApps.remove(info);
                    localApps.add(info);
                }

                break;

            case 3:
                // 对比uid，如果新的uid超出当前uid，则需要重新生成升级数据
                String replacedPackageName = (String) msg.obj;
                // rInfo only carries the installed versionCode. If the lookup fails it keeps
                // LocalAppInfo's default uid.
                LocalAppInfo rInfo = new LocalAppInfo();
                rInfo.setPackageName(replacedPackageName);

                PackageInfo RP = null;
                try {
                    RP = AppContext.context.getPackageManager().getPackageInfo(
                            replacedPackageName, PackageManager.GET_ACTIVITIES);

                } catch (Exception e) {
                    FileLog.logError(TAG, e.getMessage());
                }

                if (RP != null) {
                    rInfo.setUid(RP.versionCode);
                }

                synchronized (ObterelLocalUpdateServer.class) {
                    for (LocalAppInfo appInfo : localApps) {
                        // Case 3 does not check enabled, so it also runs while the server is
                        // disabled. The loop stops at the first entry with that package name.
                        if (appInfo.getPackageName().equals(replacedPackageName)) {
                            // A higher installed version raises the uid and clears the
                            // installer-package field, which drops the app from every update list
                            // built from that field. E.g. stored 10 and installed 12 gives uid 12
                            // and no update entry.
                            if (appInfo.getUid() < rInfo.getUid()) {
                                //，如果新的uid超出当前uid，则需要重新生成升级数据
                                appInfo.setUid(rInfo.getUid());
                                appInfo.setInstallerPackage("");
                            }
                            break;
                        }
                    }
                }


                break;
            case 4:
                FileLog.logDebug(TAG, "删除了");

                if (!enabled) {
                    break;
                }

                String packageNameRemoved = (String) msg.obj;
                synchronized (ObterelLocalUpdateServer.class) {
                    if (null != localApps) {
                        // Removal uses a new object that carries only the package name, the same
                        // way case 2 replaces entries.
                        LocalAppInfo item = new LocalAppInfo();
                        item.setPackageName(packageNameRemoved);
                        localApps.remove(item);
                    }
                }

                break;
        }
    }

    /**
     * Handles only arg1 10000 replies and loads them only while no list has been accepted. The
     * stage check at its end then starts the update query.
     */
    private final MessageListener dataListener = new MessageListener() {

        @Override
        public synchronized void onMessage(Message msg) {

            if (msg.arg1 == 10000) {
                FileLog.logDebug(TAG, "ObterelLocalSoftServer.RESP_GET_DATA result:" + dataState);
                // Once dataState is RESULT_SUCCESSED, later replies are ignored until case 5
                // resets it.
                switch (dataState) {
                    case RESULT_UNKNOWN:
                    case RESULT_LOADING:
                    case RESULT_FAILED:
                        synchronized (ObterelLocalUpdateServer.class) {
                            // The old list is cleared even when arg2 is not 3. A reply with any
                            // other arg2 therefore leaves an empty list that still counts as
                            // loaded.
                            localApps.clear();
                        }

                        if (msg.arg2 == 3) {
                            Bundle bundle = msg.getData();

                            ArrayList<LocalAppInfo> appInfos = null;
                            if (null != bundle) {
                                appInfos = bundle.getParcelableArrayList("AppInfoList");
                            }

                            if (null != appInfos) {
                                for (LocalAppInfo info : appInfos) {
                                    if (null == info || info.getOnSdCard()) {
                                        continue;
                                    }
                                    // Missing icons and version details are filled in on the
                                    // incoming object before the copy, so the stored clone carries
                                    // them too.
                                    LocalAppInfo cloneInfo = new LocalAppInfo();
                                    if (null != appInfoProvider) {

                                        if (null == info.getIcon()) {
                                            info.setIcon(appInfoProvider.getAppIcon(info.getPackageName()));
                                        }

                                        if (TextUtils.isEmpty(info.getVersionName()))
                                        {
                                            appInfoProvider.fillAppDetails(info, 1);

                                        }
                                    }
                                    cloneInfo.copyFrom(info);
                                    synchronized (ObterelLocalUpdateServer.class) {
                                        localApps.add(cloneInfo);
                                    }
                                }
                            }

                        }

                        // Set before the stage check, so any later handleLoadUpdate call sees a
                        // loaded list.
                        dataState = RESULT_SUCCESSED;

                        // Starts the update query only from the first two stages; in
                        // LOADING_UPDATE or FINISHED no second query is started.
                        if (loadStage == LOADSTAGE_GETTING_DATA || loadStage == LOADSTAGE_UNKNOWN) {
                            loadStage = LOADSTAGE_LOADING_UPDATE;
                            // 请求升级数据
                            requestLocalData();
                        }
                        break;

                    case RESULT_SUCCESSED:
                        // do nothing
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Acts on dataState first and then on loadStage. With no list it asks for one. While a list or
     * an update query is in flight it does nothing. After a finished load it answers at once from
     * localApps. E.g. a 100 sent during loading is answered when loadAppData finishes, because
     * sendResultPending stays set until then.
     */
    private void handleLoadUpdate() {
        FileLog.logDebug(TAG, "handleLoadUpdate result:" + dataState);
        switch (dataState) {
            case RESULT_UNKNOWN:
            case RESULT_FAILED:
                dataState = RESULT_LOADING;
                // The list arrives later, and dataState stays RESULT_LOADING until dataListener
                // receives it.
                BackgroundServiceClient.getInstance().getLocalSoft2();
                break;

            case RESULT_LOADING:

                break;
            case RESULT_SUCCESSED:

                switch (loadStage) {
                    case LOADSTAGE_UNKNOWN:
                    case LOADSTAGE_GETTING_DATA:
                        loadStage = LOADSTAGE_LOADING_UPDATE;
                        // 请求升级数据
                        requestLocalData();
                        break;
                    case LOADSTAGE_LOADING_UPDATE:

                        break;
                    case LOADSTAGE_FINISHED:
                        // Rebuilds the update list from entries with a non-empty installer-package
                        // field, which includes any version bumps from case 3.
                        List<LocalAppInfo> temp = new ArrayList<>();
                        synchronized (ObterelLocalUpdateServer.class) {
                            for (LocalAppInfo appInfo : localApps) {
                                if (!TextUtils.isEmpty(appInfo.getInstallerPackage())) {
                                    temp.add(appInfo);
                                }
                            }
                        }
                        sendResult(temp);
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Replies to the client when a 100 is waiting and raises a notification when a 6 is waiting.
     * Each flag is cleared once it has been served.
     */
    private void sendResult(List<LocalAppInfo> updateInfos) {
        if (sendResultPending) {
            // The reply holds copies of every entry in localApps, not only those with updates, and
            // not the updateInfos argument.
            List<LocalAppInfo> list = new ArrayList<>();
            synchronized (ObterelLocalUpdateServer.class) {
                copyAppInfos(localApps, list);
            }

            Message msg = Message.obtain();
            msg.arg1 = 1000;
            // arg2 carries loadStage, which is LOADSTAGE_FINISHED on every path that calls
            // sendResult.
            msg.arg2 = loadStage;
            Bundle bundle = new Bundle();
            // Setting the class loader lets the receiving side unparcel the LocalAppInfo entries.
            bundle.setClassLoader(LocalAppInfo.class.getClassLoader());
            bundle.putParcelableArrayList("APPLIST", (ArrayList<LocalAppInfo>) list);
            msg.setData(bundle);
            sendToClient(msg);

            sendResultPending = false;
        }

        if (notifyPending) {
            // A null or empty list raises no notification, but notifyPending is still cleared.
            if (null != updateInfos && updateInfos.size() > 0) {
                ObterelNotifier.getInstance().notifySoftUpdate(updateInfos);
            }
            notifyPending = false;
        }
    }

    /**
     * Adds a new LocalAppInfo filled by copyFrom for each non-null entry; a null list on either
     * side makes it a no-op.
     */
    private void copyAppInfos(List<LocalAppInfo> localApps, List<LocalAppInfo> newList) {
        if (localApps == null || newList == null)
            return;

        for (LocalAppInfo localAppInfo : localApps) {
            LocalAppInfo app = new LocalAppInfo();
            if (localAppInfo != null) {
                app.copyFrom(localAppInfo);
                newList.add(app);
            }
        }
    }

    /**
     * Stage values: 1 is the start and reset value, 4 is handled the same as 1, 2 marks an update
     * query in flight, and 3 lets handleLoadUpdate answer at once.
     */
    static final int LOADSTAGE_UNKNOWN = 1;

    static final int LOADSTAGE_GETTING_DATA = 4;

    static final int LOADSTAGE_LOADING_UPDATE = 2;

    static final int LOADSTAGE_FINISHED = 3;

    /**
     * dataState values for the app-list fetch; RESULT_FAILED is handled the same as
     * RESULT_UNKNOWN.
     */
    private static final int RESULT_UNKNOWN = 1;

    private static final int RESULT_LOADING = 2;

    private static final int RESULT_SUCCESSED = 3;

    private static final int RESULT_FAILED = 4;

    /**
     * Moves the query off the calling thread. BackgroundExecutor runs a task that asks for a guid,
     * and the guid callback either finishes at once or hands over to loadAppData.
     */
    private void requestLocalData() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        FileLog.logDebug(TAG, "requestLocalData ing");
                        int size = 0;
                        synchronized (ObterelLocalUpdateServer.class) {
                            size = localApps.size();
                        }
                        // With no apps there is nothing to query, so the stage goes straight to
                        // FINISHED and the answer is sent under the instance lock that
                        // handleMessage uses.
                        if (0 == size) {
                            synchronized (ObterelLocalUpdateServer.this) {
                                loadStage = LOADSTAGE_FINISHED;
                                sendResult(cachedApps);
                            }
                            return;
                        }

                        loadAppData(guid);
                    }
                });
            }
        });
    }

    /**
     * Starts from the update list in the cache file and replaces it only after a successful query,
     * which is tried when the last success was not today and a network is up. Every path merges a
     * list into localApps and then finishes under the instance lock.
     */
    private void loadAppData(String guid) {


        SoftItemCache cache = new SoftItemCache();

        List<LocalAppInfo> updateInfos = cache.readAppInfos(SoftItemCache.updatesPath);


        // The default of 0 falls in 1969 or 1970 depending on the time zone, never the current
        // year, so the first run always queries.
        long lastTime = SharedPrefsSettings.getInstance().getLong("L_S_C_U_S", 0L);

        Calendar lastCld = Calendar.getInstance();
        lastCld.setTimeInMillis(lastTime);
        int lastDay = lastCld.get(Calendar.DAY_OF_YEAR);
        Calendar currenCalendar = Calendar.getInstance();
        int currentDay = currenCalendar.get(Calendar.DAY_OF_YEAR);

        // The test means "a different date": the day of the year differs, or it is the same day in
        // another year. E.g. day 40 last year against day 40 this year still queries.
        if (lastDay != currentDay || (lastDay == currentDay && lastCld.get(Calendar.YEAR) != currenCalendar.get(Calendar.YEAR))) {
            FileLog.logInfo(TAG, "需要进行真正加载");
            // 实际加载
            if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                List<LocalAppInfo> newUpdates = new ArrayList<>();

                List<LocalAppInfo> local = new ArrayList<>();

                synchronized (ObterelLocalUpdateServer.class) {
                    if (localApps.size() > 0) {
                        local.addAll(localApps);
                    }
                }
                // The query gets a snapshot of localApps copied under the class lock, so the lock
                // is not held during the network call. A result of 0 is taken as success, with
                // newUpdates as its output.
                int result = ObterelProtocolManager.countUpdates(local,
                        newUpdates, guid);

                if (result == 0) {
                    FileLog.logInfo(TAG, "加载成功");

                    mergeUpdateInfo(newUpdates);
                    updateInfos = newUpdates;

                    // The cache file and the timestamp are written only after a success, so a
                    // failed query is tried again on the next load that same day.
                    cache.writeAppInfos(SoftItemCache.updatesPath, newUpdates);

                    SharedPrefsSettings.getInstance().putLong("L_S_C_U_S", System.currentTimeMillis());

                    // The flag records whether this query found any updates.
                    if(updateInfos.size() > 0)
                    {
                        SharedPrefsSettings.getInstance().putBoolean("W_H_S_T_U", true);
                    }
                    else
                    {
                        SharedPrefsSettings.getInstance().putBoolean("W_H_S_T_U", false);

                    }


                    AlarmController.getInstance().recordSoftUploadTime();

                } else {
                    FileLog.logInfo(TAG, "加载失败，进行加载文件");
                    // On failure the list read from the file is merged instead and goes to
                    // sendResult for the notification.
                    mergeUpdateInfo(updateInfos);
                }

            } else {
                FileLog.logInfo(TAG, "没有网络，进行加载文件");
                mergeUpdateInfo(updateInfos);
            }
        } else {
            FileLog.logInfo(TAG, "只需要加载文件");
            mergeUpdateInfo(updateInfos);
        }



        // This is the server instance lock, the same one handleMessage holds, so finishing cannot
        // interleave with a message being handled.
        synchronized (this) {
            loadStage = LOADSTAGE_FINISHED;
            sendResult(updateInfos);
        }
    }

    /**
     * For each update, the first localApps entry with the same package name and a lower uid takes
     * over the update's fields, uid included. E.g. installed uid 5 with update uid 7 is copied,
     * while 7 against 7 is left alone, so merging the same list twice changes nothing further. A
     * null or empty list is a no-op.
     */
    private void mergeUpdateInfo(List<LocalAppInfo> updateInfos) {

        if (updateInfos != null && updateInfos.size() > 0) {
            for (LocalAppInfo infoUpdate : updateInfos) {
                // The class lock is taken once per update, not for the whole merge.
                synchronized (ObterelLocalUpdateServer.class) {
                    for (LocalAppInfo info : localApps) {
                        if (infoUpdate.getPackageName().equals(info.getPackageName())) {
                            if (infoUpdate.getUid() > info.getUid()) {
                                info.setInstallerPackage(infoUpdate.getInstallerPackage());
                                info.setPermissions(infoUpdate.getPermissions());
                                info.setSize(infoUpdate.getSize());
                                info.setSignature(infoUpdate.getSignature());
                                info.setUid(infoUpdate.getUid());
                                info.setInstallSource(infoUpdate.getInstallSource());
                                info.setSourceDir(infoUpdate.getSourceDir());
                                info.setDataDir(infoUpdate.getDataDir());
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


}
