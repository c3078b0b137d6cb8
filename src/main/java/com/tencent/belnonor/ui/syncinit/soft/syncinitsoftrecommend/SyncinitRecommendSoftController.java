/*
 * Loads recommended apps for the sync-init soft recommendation page, drops packages that are
 * already installed, and turns the rest into checkable RecoverSoftItem rows. Loading goes through
 * BackgroundServiceClient: startListening or restartListening sets loading and sends a request,
 * and the registered MessageListener takes the first success, failure or login-expired reply while
 * loading is true. Results and failures reach RecommendCallback. downloadItems queues the checked
 * rows and reports them. The constructor registers a message listener and a wifi receiver, and
 * release unregisters the receiver.
 */
package com.tencent.belnonor.ui.syncinit.soft.syncinitsoftrecommend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.protocol.TopicBatchProtocol;
import com.tencent.belnonor.common.galrodor.business.SyncinitSoftRecommend.SyncinitSoftRecommendPageObsv;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.ui.syncinit.SyncinitState;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import app.download.helper.DownloadItemConverter;
import app.install3.PackageChecker;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.report2.SoftUseUploadController;

/**
 * 同步助手 软件推荐控制器
 */

public class SyncinitRecommendSoftController {

    private static final String TAG = "SyncinitRecommendSoftController";

    private Activity activity;
    private BroadcastReceiver wifiStateReceiver;
    private RecommendItemReporter reporter;
    /**
     * May be null, and every use checks it first.
     */
    private RecommendCallback callback;

    /**
     * onLoadFailed covers a failed load, a protocol error and an expired login alike.
     */
    public interface RecommendCallback {
        void onItemsLoaded(ArrayList<RecoverSoftItem> items);

        void onLoadFailed();

        void onWifiChanged();
    }

    /**
     * 获取软件数据代理
     */
    private TopicBatchProtocol.TopicBatchListener protocolCallback = new TopicBatchProtocol.TopicBatchListener() {
        @Override
        public void onResult(List<BaseItemInfo> recData) {
            // Flattens the apps of every TopicInfo in recData, in order, and skips other item
            // types and installed packages. When recData is null no callback fires, while
            // handleLoadResult always reports a list, even an empty one.
            ArrayList<RecoverSoftItem> items = new ArrayList<RecoverSoftItem>();
            //handle result
            if (recData != null) {
                int count = 0;
                // The limit is read again for each result. Only kept apps count toward it. For
                // example, with limit 3 and five uninstalled apps, the first three are checked and
                // the last two are not.
                int recommendNum = SyncinitSoftRecommendPageObsv.getCmd().limit; // 默认选中推荐应用数
                //数据转换
                for (BaseItemInfo baseItem : recData) {
                    if (baseItem instanceof TopicInfo) {
                        TopicInfo part = (TopicInfo) baseItem;
                        if (part.apps != null && part.apps.size() > 0) {
                            for (RcmAppInfo rcmApp : part.apps) {
                                if (!isAppInstalled(rcmApp.packageName)) {
                                    RecoverSoftItem recApp = RecommendItemMapper.toRecoverSoftItem(rcmApp);
                                    recApp.downloadSource = DownloadScene.SYNCINIT_SOFT_ALONE_RECOMMEND;
                                    recApp.downloadMode = DownloadStatus.CHECK;
                                    if (count < recommendNum) {
                                        recApp.visible = true;
                                        count++;
                                    } else {
                                        recApp.visible = false;
                                    }
                                    recApp.viewType = RecoverSoftItem.RecoverViewType.DATA;

                                    // 软件大小未知时，显示"热门下载"
                                    if (TextUtils.isEmpty(rcmApp.sizeText)) {
                                        // Only the row's sizeText is replaced; rcmApp keeps its
                                        // empty value.
                                        recApp.sizeText = AppContext.context.getResources().getString(R.string.syncinit_remenxiazai);
                                    }
                                    items.add(recApp);
                                }
                            }
                        }

                    }
                }
                if (callback != null) {
                    callback.onItemsLoaded(items);
                }
            }
        }

        @Override
        public void onError() {
            // A protocol error takes the same failure path as a failed background load.
            onLoadFailed();
        }
    };

    /**
     * Set by startListening and restartListening, and cleared by the first success, failure or
     * login-expired reply. Messages that arrive while it is false are ignored, so each request
     * yields at most one result.
     */
    private boolean loading = false;
    private final MessageListener messageHandler = new MessageListener() {
        @Override
        public synchronized void onMessage(Message msg) {
            FileLog.logInfo("syncinit", "msg:" + msg.arg1 + " : " + loading);
            if (loading) {
                // Types 1000 and 1001 are handled alike, and arg2 picks the outcome. Any other
                // arg2 leaves loading true, so a later message can still finish the request.
                switch (msg.arg1) {
                    case 1000:
                    case 1001:
                        switch (msg.arg2) {
                            case 3:
                                FileLog.logDebug("syncinit", "LOAD_SUCCESS");
                                loading = false;
                                SoftUseUploadController.reportCount(34510, false); // 推荐请求成功次数
                                // loading is cleared before the result is handled, so replies that
                                // arrive during handling are ignored.
                                handleLoadResult(msg);
                                break;
                            case 4:
                                FileLog.logDebug("syncinit", "LOAD_FAIL");
                                loading = false;
                                SoftUseUploadController.reportCount(34511, false); // 推荐请求失败次数
                                onLoadFailed();
                                break;
                            case 5:
                                FileLog.logDebug("syncinit", "LOAD_LOGINKEY_EXPIRE");
                                loading = false;
                                SoftUseUploadController.reportCount(34512, false); // 推荐请求LoginKey过期次数
                                // The callback sees an expired login as an ordinary load failure.
                                onLoginExpired();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }


        }
    };

    public SyncinitRecommendSoftController(final RecommendCallback callback,
                                           Activity activity,
                                           ObterelEntryScene sceneFrom) {
        // The message listener and the wifi receiver are registered right away, so the activity
        // must be usable here, and release should be called when the page is done.
        this.callback = callback;
        this.activity = activity;

        // 注册后台消息监听
        BackgroundServiceClient.getInstance().addListenerForType(messageHandler, 8214);
        reporter = new RecommendItemReporter(activity, sceneFrom);
        registerWifiReceiver();
    }

    /**
     * Unregisters the wifi receiver. Call it once the page is finished with this controller.
     */
    public void release() {
        unregisterWifiReceiver();
        BackgroundServiceClient.getInstance().addListener(messageHandler);
    }

    /**
     * The request is asynchronous. Its reply arrives through messageHandler and is only handled
     * while loading stays true.
     */
    public void startListening() {
        loading = true;
        BackgroundServiceClient.getInstance().requestGetRecoverInit2();
    }

    /**
     * Does exactly what startListening does.
     */
    public void restartListening() {
        loading = true;
        BackgroundServiceClient.getInstance().requestGetRecoverInit2();
    }

    /**
     * Starts the report service straight away and records the package, so a later downloadItems
     * call will not start the service again for that package.
     */
    public void reportItemClick(RecoverSoftItem item, int position){
        reporter.launchReportService(item,position);
    }

    /**
     * 处理后台返回的推荐软件数据
     */
    private void handleLoadResult(Message msg) {
        // The callback always fires from here. A missing bundle or list gives an empty list.
        ArrayList<RecoverSoftItem> items = new ArrayList<RecoverSoftItem>();
        ArrayList<BaseItemInfo> appList = null;
        Bundle b = msg.getData();
        if (b != null) {
            // TopNineList comes first. AppInfoList is read only when TopNineList is missing or
            // empty.
            appList = b.getParcelableArrayList("TopNineList");
            if (appList == null || appList.size() == 0) {
                appList = b.getParcelableArrayList("AppInfoList");
            }
        }

        if (appList != null) {
            int count = 0;
            int recommendNum = SyncinitSoftRecommendPageObsv.getCmd().limit; // 默认选中推荐应用数
            //数据转换
            for (BaseItemInfo baseItem : appList) {
                if (baseItem instanceof RcmAppInfo) {
                    // Each entry is passed through the RcmAppInfo copy constructor before it is
                    // mapped.
                    RcmAppInfo rcmApp = new RcmAppInfo((RcmAppInfo) baseItem);
                    if (!isAppInstalled(rcmApp.packageName)) {
                        RecoverSoftItem recApp = RecommendItemMapper.toRecoverSoftItem(rcmApp);
                        recApp.downloadSource = DownloadScene.SYNCINIT_SOFT_ALONE_RECOMMEND;
                        recApp.downloadMode = DownloadStatus.CHECK;
                        // Same preselection rule as the topic path: the first limit uninstalled
                        // apps are checked.
                        if (count < recommendNum) {
                            recApp.visible = true;
                            count++;
                        } else {
                            recApp.visible = false;
                        }
                        recApp.viewType = RecoverSoftItem.RecoverViewType.DATA;

                        // 软件大小未知时，显示"热门下载"
                        if (TextUtils.isEmpty(rcmApp.sizeText)) {
                            recApp.sizeText = AppContext.context.getResources().getString(R.string.syncinit_remenxiazai);
                        }
                        items.add(recApp);
                    }
                }
            }
        }
        if (callback != null) {
            callback.onItemsLoaded(items);
        }
    }

    private void onLoadFailed() {
        if (callback != null) {
            callback.onLoadFailed();
        }
    }

    private void onLoginExpired() {
        if (callback != null) {
            callback.onLoadFailed();
        }
    }

    /**
     * 已安装的应用进行过滤
     */
    private boolean isAppInstalled(String packageName) {
        // Looked up through PackageChecker with the application context at the moment of the call,
        // so installs made later are not reflected in rows built earlier.
        return PackageChecker.isPackageInstalled(AppContext.context, packageName);
    }


    /**
     * 执行下载请求
     *
     * @throws InsufficientSpaceException
     * @throws StorageUnavailableException
     */
    public void downloadItems(boolean isWifiReady, boolean byWap, List<RecoverSoftItem> items, ObterelEntryScene sceneFrom) throws StorageUnavailableException, InsufficientSpaceException {
        // dataCount counts every DATA row, checked or not, while itemIndex advances for every row,
        // so it matches the list position. For example, rows [checked, unchecked, checked] give
        // two downloads with indices 0 and 2 and dataCount 3, which counts as a partial selection.
        int dataCount = 0;
        List<DownloadItem> downloadItems = new ArrayList<>();
        int itemIndex = 0;
        for (RecoverSoftItem item : items) {
            if (item.viewType == RecoverSoftItem.RecoverViewType.DATA) {
                dataCount++;
                if (item.visible) {//被选中的向下载队列里塞
                    DownloadItem selnoNoItem = DownloadItemConverter.toDownloadItem(item, sceneFrom, byWap, itemIndex);
                    // When isWifiReady is true, each item is queued to wait for wifi and marked
                    // wifi-only instead of starting at once.
                    if (isWifiReady) {
                        selnoNoItem.downloadMode = 3;
                        selnoNoItem.status = DownloadStatus.WIFI_WAITING;
                        selnoNoItem.wifiOnly = true;
                    }
                    downloadItems.add(selnoNoItem);
                    // Each checked item is reported as it is queued, before the batch reaches
                    // DownloadCenter.
                    reporter.reportItem(item,itemIndex);
                }
            }
            itemIndex++;
        }

        // 放入下载队列
        try {
            // The whole batch is handed over in one call. If it throws either storage exception,
            // the caller gets a new exception of the same type, and the progress value and
            // counters below are not updated.
            DownloadCenter.getInstance().retryAddDownloadTasks(downloadItems);

            // The shared SyncinitState records how many downloads were queued.
            SyncinitState.getInstance().downloadProgress = downloadItems.size();

            // 所有软件被勾选
            if (dataCount == downloadItems.size()) {
                SoftUseUploadController.reportCount(34490, false); // 推荐软件全部勾选下载次数
            } else {
                SoftUseUploadController.reportCount(34491, false); // 推荐软件部分勾选下载次数
            }


        } catch (StorageUnavailableException e) {
            throw new StorageUnavailableException();
        } catch (InsufficientSpaceException e) {
            throw new InsufficientSpaceException();
        }

    }

    /**
     * Wifi连接变化监听
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the three filtered actions triggers onWifiChanged. The receiver does not
            // inspect the network state itself, so the callback has to check it.
            FileLog.logInfo(TAG, "onReceive " + intent.getAction());
            if (callback != null) {
                callback.onWifiChanged();
            }
        }
    }

    /**
     * Listens for wifi network state, wifi on/off and general connectivity changes. A failed
     * registration is only printed, so the page then gets no wifi updates.
     */
    private void registerWifiReceiver() {
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            activity.registerReceiver(wifiStateReceiver, filter);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Failures are only printed, for example the IllegalArgumentException Android throws when the
     * receiver was never registered or was already unregistered.
     */
    private void unregisterWifiReceiver() {
        try {
            activity.unregisterReceiver(wifiStateReceiver);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
