/*
 * Handles two broadcast actions by first reporting a usage count and then deciding what to open
 * for apps that were pushed to the device. Each handler passes two empty lists to an
 * AppPackageSyncer acting as AppPresentCallback: one receives downloads in progress, the other
 * receives presented items. From the counts and the item status it installs a finished download,
 * launches a freshly installed app, or falls back to the file transfer center. After a launch
 * attempt it notifies the syncer of the installed package.
 */
package com.tencent.belnonor.apps.apppackage.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.FileTransferCenterActivity;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;

import app.AppContext;
import app.download.notify.AppPresentCallback;
import app.download.notify.PresentItem;
import app.report2.SoftUseUploadController;
import obterel.sync.AppPackageSyncer;

import java.util.ArrayList;
import java.util.List;

public class AppPresentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isEmpty guards against a null action; any action other than these two is ignored.
        if (!TextUtils.isEmpty(action) && action.equals("com.tencent.belnonor.action.AppPresentAction")) {
            SoftUseUploadController.reportCount(34045, false);
            handleAppPresentAction();
        } else if (!TextUtils.isEmpty(action) && action.equals("com.tencent.belnonor.action.InstallAction")) {
            SoftUseUploadController.reportCount(34047, false);
            handleInstallAction();
        }
    }

    private void handleInstallAction(){
        // The lists are out parameters filled by onItemsFiltered; the branches below only read
        // them.
        AppPresentCallback cb = new AppPackageSyncer();
        List<DownloadItem> inProgressItemList = new ArrayList<DownloadItem>();
        List<PresentItem> unInstalledItemList = new ArrayList<PresentItem>();
        cb.onItemsFiltered(inProgressItemList, unInstalledItemList);
        // 有且仅有一个已推送应用
        if (unInstalledItemList.size() == 1 && inProgressItemList.size() == 0) {
            handleAppPresentAction();
        } else if (unInstalledItemList.size() == 0 && inProgressItemList.size() == 1) {
            switch (inProgressItemList.get(0).status) {
                case FINISH:
                    // The item's versionName is what gets passed to InstallCenter.install.
                    InstallCenter.install(AppContext.context, inProgressItemList.get(0).versionName);
                    break;
                default:
                    openFileTransferCenter();
                    break;
            }
        } else {
            // Every other combination, e.g. both lists empty or two downloads, lands here.
            openFileTransferCenter();
        }
    }

    private void handleAppPresentAction() {
        AppPresentCallback cb = new AppPackageSyncer();
        List<DownloadItem> inProgressItemList = new ArrayList<DownloadItem>();
        List<PresentItem> unInstalledItemList = new ArrayList<PresentItem>();
        cb.onItemsFiltered(inProgressItemList, unInstalledItemList);
        // 有且仅有一个已推送应用
        if (unInstalledItemList.size() == 1) {
            switch (unInstalledItemList.get(0).item.status) {
                case FINISH:
                    InstallCenter.install(AppContext.context, unInstalledItemList.get(0).item.versionName);
                    break;
                // Launch order: first the PresentItem's own packageName parsed as a URI for
                // ACTION_VIEW, then the launch intent for the wrapped item's packageName. These
                // are two different fields.
                case INSTALL_SUCCESS: {
                    SoftUseUploadController.reportCount(34038, false);
                    // 安装成功
                    boolean startFlag = false;
                    if (!TextUtils.isEmpty(unInstalledItemList.get(0).packageName)) {
                        Uri uri = Uri.parse(unInstalledItemList.get(0).packageName);
                        Intent backIntent = new Intent(Intent.ACTION_VIEW, uri);
                        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            AppContext.context.startActivity(backIntent);
                            startFlag = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when that field was empty or starting the view intent threw.
                    if (!startFlag) {
                        // 没有链接或链接启动失败时，按包名启动
                        try {
                            // Any exception here is printed and swallowed, so the notification
                            // below still runs.
                            Intent intent = AppContext.context.getPackageManager().getLaunchIntentForPackage(unInstalledItemList.get(0).item.packageName);
                            AppContext.context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 在此通知app应用安装成功
                    AppPackageSyncer syncer = new AppPackageSyncer();
                    // Runs whether or not either launch succeeded.
                    syncer.notifyPresentUpdate(unInstalledItemList.get(0).item.packageName, unInstalledItemList.get(0).item.pageTitle, unInstalledItemList.get(0).item.versionCode);
                }
                break;
                default:
                    openFileTransferCenter();
                    break;
            }
        }
        else {
            openFileTransferCenter();
        }
    }

    private void openFileTransferCenter() {
        // NEW_TASK is needed because the receiver starts the activity from a non-Activity context.
        Intent intent = new Intent(AppContext.context, FileTransferCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }
}
