package com.tencent.belnonor.apps.accessibilityclick.logic;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.obterel.config.ObteRelConfig;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.util4.LastValueStore;
import app.util4.ServiceStarter;

import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBackParcelable;
import com.tencent.belnonor.apps.accessibilityclick.install.strategy.oppo.OppoBackupHelper;
import com.tencent.belnonor.apps.accessibilityclick.ui.AccessibilityInstallLauncher;
import com.tencent.belnonor.apps.gamereservate.uiv2.GameCenterActivity;
import com.tencent.belnonor.apps.login.ui.NewUserAndLoginFragment;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.file.ui.search.init.FileInitLocalDetailActivity;
import com.tencent.belnonor.file.ui.search.init.FileInitLocalOtherActivity;
import com.tencent.belnonor.ui.syncinit.RecommendTransferLessDataFragment;
import com.tencent.belnonor.ui.syncinit.RecommendTransferMoreDataFragment;
import com.tencent.belnonor.ui.syncinit.SyncinitSoftRecommendFragment;
import com.tencent.belnonor.ui.syncinit.SyncinitSoftwareFragment;
import com.tencent.belnonor.ui.syncinit.SyncinitSyncFragment;
import com.tencent.belnonor.ui.syncinit.filebackupdownload.backup.SyncFileInitBackupFragment;
import com.tencent.belnonor.ui.syncinit.filebackupdownload.download.SyncinitFileCloudFragment;
import com.tencent.belnonor.ui.syncinit.soft.categoryrcmd.SyncinitSoftCategoryRcmdFragment;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import download.task.DownloadItemProcessor;

import app.report2.SoftUseUploadController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import login.ui.LoginSelectionFragment;

import prefs.SharedPrefsSettings;

import executor.BackgroundExecutor;

/**
 * Decides whether the accessibility guide is shown before a download batch goes on to install. It
 * also tracks the service connection state reported through the AIDL callback.
 */
public class AccessibilityGuideLogic {
    /**
     * Static, so all instances share it. It is written from the binder callbacks below, which may
     * run off the main thread.
     */
    private static volatile boolean serviceConnected = false;
    private int triggerCount;

    private static List<DownloadItem> pendingItems;
    private static DownloadItemProcessor.BatchReadyCallback continueCallback;

    /**
     * Every callback also stores the state under "op_ac_i", so it outlives the process, and
     * reports a usage count.
     */
    private IAccessibilityCallBack callBack = new IAccessibilityCallBack.Stub() {

        @Override
        public void onServiceUnbind() throws RemoteException {
            serviceConnected = false;
            SharedPrefsSettings.getInstance().putBoolean("op_ac_i", false);
            SoftUseUploadController.reportCount(35063, true);
        }

        @Override
        public void onServiceDestroyed() throws RemoteException {
            serviceConnected = false;
            SharedPrefsSettings.getInstance().putBoolean("op_ac_i", false);
            SoftUseUploadController.reportCount(35063, true);
        }

        @Override
        public void onServiceConnected() throws RemoteException {
            serviceConnected = true;
            SharedPrefsSettings.getInstance().putBoolean("op_ac_i", true);
            SoftUseUploadController.reportCount(35062, true);
        }

    };

    /**
     * Binding runs on the background executor and only on SDK 16 or later. Before that,
     * serviceConnected stays false.
     */
    public AccessibilityGuideLogic() {
        if (Build.VERSION.SDK_INT >= 16) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    bindAccessibilityService();
                }
            });
        }
    }

    private boolean isOppoInstallStrategy(){
        if (OppoBackupHelper.isOppoChannelRecent()) {//判断oppo安装方案
            return true;
        }else{
            return false;
        }
    }

    /**
     * A non-null callback gets the batch exactly once: directly now, or later through
     * continueInstall if the guide is shown.
     */
    public void requestGuide(DownloadItemProcessor.BatchReadyCallback callback, List<DownloadItem> list, int count) throws StorageUnavailableException, InsufficientSpaceException {
        //oppo
        if (isOppoInstallStrategy()) {
            if (callback != null) {
                callback.onItemsReady(list);
            }
            return;
        }
        // triggerCount only grows, so after any call with a positive count the triggerCount >= 1
        // test always passes on this instance.
        triggerCount += count;
        long time = SharedPrefsSettings.getInstance().getLong("OBTEREL_LAST_SHOW_ACCESIBILITY_GUIDE_TIME", 0L);
        ObteRelConfig config = ConfigStrategyFactory.getStrategy100014().getObteRelConfigParam2();
        boolean isOpenInterceptByFile = SharedPrefsSettings.getInstance().getBoolean("INSTALL_INTERCEPT_OPEN_RESULT", false);
        long lastInterceptOpenTime = SharedPrefsSettings.getInstance().getLong("INSTALL_INTERCEPT_OPEN_RESULT_LAST_TIME", 0L);
        // The intercept flag counts for 7 days (604,800,000 ms), or only 3 days for a batch of 5
        // or more.
        if (System.currentTimeMillis() - lastInterceptOpenTime > 3600000L * 24 * 7 || (count >= 5 && System.currentTimeMillis() - lastInterceptOpenTime > 3600000L * 24 * 3)) {
            isOpenInterceptByFile = false;//超过7天无效
        }
        boolean canShow = false;
        // Math.abs measures distance, so a stored time in the future counts the same as one in the
        // past.
        if (Math.abs(System.currentTimeMillis() - time) > 3600000L * 24 * 7 || (count >= 5 && Math.abs(System.currentTimeMillis() - time) > 3600000L * 24 * 3)) {
            canShow = true;
        }
        SettingsGuideHelper strategy = new SettingsGuideHelper();
        // Show when the service is not connected. Also show when it is connected, a manufacturer
        // settings guide exists, and the intercept flag is not current.
        if (triggerCount >= 1 && canShow && Build.VERSION.SDK_INT >= 16 && (!serviceConnected || (strategy.isSupported() && !isOpenInterceptByFile)) && !config.closeAccessibility
                && !OppoBackupHelper.isOppoChannelRecent()
                && canShowGuide()) {
            // Only one batch is held. A later guide overwrites an earlier batch that was not yet
            // delivered.
            continueCallback = callback;
            pendingItems = list;
            // The time is stored before showing, so the interval limit applies even if the guide
            // is dismissed.
            SharedPrefsSettings.getInstance().putLong("OBTEREL_LAST_SHOW_ACCESIBILITY_GUIDE_TIME", System.currentTimeMillis());
            showGuide();
        } else {
            if (callback != null) {
                callback.onItemsReady(list);
            }
        }
    }

    /**
     * A blank last value blocks the guide. Otherwise the guide is blocked when the last value
     * equals any listed screen's canonical name.
     */
    public static boolean canShowGuide() {
        Log.i("AccessibilityGuideLogic", "isCanShow: " + LastValueStore.getValue());
        return !(StringUtil.isBlank(LastValueStore.getValue())) && (
                !StringUtil.nullToEmpty(LastValueStore.getValue()).equals(SyncinitSyncFragment.class.getCanonicalName())
                        && !StringUtil.nullToEmpty(LastValueStore.getValue()).equals(SyncinitSoftwareFragment.class.getCanonicalName())
                        && !StringUtil.nullToEmpty(LastValueStore.getValue()).equals(SyncinitSoftRecommendFragment.class.getCanonicalName())
                        && !StringUtil.nullToEmpty(LastValueStore.getValue()).equals(NewUserAndLoginFragment.class.getCanonicalName())
                        && !StringUtil.nullToEmpty(LastValueStore.getValue()).equals(SyncinitSoftCategoryRcmdFragment.class.getCanonicalName())
                        && !StringUtil.nullToEmpty(LastValueStore.getValue()).equals(RecommendTransferLessDataFragment.class.getCanonicalName())
                        && !StringUtil.nullToEmpty(LastValueStore.getValue()).equals(RecommendTransferMoreDataFragment.class.getCanonicalName())
                        // 同步空间的备份入口
                        && !StringUtil.nullToEmpty(LastValueStore.getValue()).equals(SyncFileInitBackupFragment.class.getCanonicalName())
                        // 同步空间的恢复入口
                        && !StringUtil.nullToEmpty(LastValueStore.getValue()).equals(SyncinitFileCloudFragment.class.getCanonicalName())
                        //文件管理下载入口
                        && !StringUtil.nullToEmpty(LastValueStore.getValue()).equals(FileInitLocalOtherActivity.class.getCanonicalName())
                        //文件管理备份入口
                        && !StringUtil.nullToEmpty(LastValueStore.getValue()).equals(FileInitLocalDetailActivity.class.getCanonicalName())
                        && !StringUtil.nullToEmpty(LastValueStore.getValue()).equals(LoginSelectionFragment.class.getCanonicalName())
                        && !StringUtil.nullToEmpty(LastValueStore.getValue()).equals(GameCenterActivity.class.getCanonicalName())
                        && !StringUtil.nullToEmpty(LastValueStore.getValue()).equals(ObterelSoftwareDetailActivity.class.getCanonicalName())
        );
    }

    public void showGuide() {
        Log.i("AccessibilityTest", "mAccessibilityGuideLogic show : ");
        SoftUseUploadController.reportCount(31376, false);
        AccessibilityInstallLauncher.launchInstallDialog();
    }

    /**
     * The first request hands the callback binder to the service inside a bundle. The class loader
     * is set so that parcelable can be read back. The second request asks for a liveness check.
     * Any failure is only logged.
     */
    private void bindAccessibilityService() {
        try {
            Intent intent = new Intent(AppContext.context, PermissionAccessibility.class);
            IAccessibilityCallBackParcelable body = new IAccessibilityCallBackParcelable(callBack.asBinder());
            intent.setAction("ACTION_INIT_SERVICE");
            Bundle bundle = new Bundle();
            bundle.setClassLoader(PermissionAccessibility.class.getClassLoader());
            bundle.putParcelable("accessibility_callback", body);
            intent.putExtra("accessibility_bundle", bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ServiceStarter.startServiceSafely(AppContext.context, intent);

            Intent serviceIntent = new Intent(AppContext.context, PermissionAccessibility.class);
            serviceIntent.setAction("ACTION_CHECK_SERVICE_ALIVE");
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ServiceStarter.startServiceSafely(AppContext.context, serviceIntent);

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Delivers a copy of the held list, or null if none, and then clears both fields, so a repeat
     * call does nothing. If the callback throws, the fields are left set.
     */
    public static void continueInstall() throws StorageUnavailableException, InsufficientSpaceException {
        if (continueCallback != null) {
            FileLog.logInfo("AccessibilityTest", "onContinue");
            List<DownloadItem> items = null;
            if (pendingItems != null) {
                items = new CopyOnWriteArrayList<DownloadItem>(pendingItems);
            }
            continueCallback.onItemsReady(items);
            pendingItems = null;
            continueCallback = null;
        }
    }

    public static boolean getServiceConnected() {
        return serviceConnected;
    }


}
