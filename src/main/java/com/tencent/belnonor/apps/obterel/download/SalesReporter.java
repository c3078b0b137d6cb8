/*
 * Re-sends install reports for finished downloads whose packages are found among the device's
 * non-system packages. Both public entry points run their candidates through filterEligible, which
 * keeps an item when its recommendId is an offline product or when offline mode is enabled as a
 * whole. recheckAndReport pulls finished tasks from DownloadCenter and runs only after privacy
 * consent; reportInstalled takes a caller's list, keeps only FINISH items and also sends a sales
 * usage record. Neither keeps state between calls, so repeated calls report the same items again.
 */
package com.tencent.belnonor.apps.obterel.download;

import android.content.pm.PackageInfo;

import app.pelnevio.PelneVioUtil;
import app.pelnevio.SalesUsageConverter;
import app.pridano.SoftwareUtils;

import com.tencent.offlinealliance.obj.SalesUsageInfoEntity;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;


import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 上报工具类
 */
public class SalesReporter {


    /**
     * Does nothing unless the privacy consent is given. It then
     * re-reports every finished download whose package is installed now.
     */
    public void recheckAndReport() {
        // Checked before any scan, so without consent neither DownloadCenter nor the package list
        // is queried.
        boolean isCheckContact = PrivacyDialogActivity.hasAllowed();
        if (!isCheckContact) {
            return;
        }
        // 扫描是否有需要补充上报的产品
        List<DownloadItem> unreportedItems = getUnreportedItems();
        // getUnreportedItems returns null when either source list is missing, and an empty list
        // when no installed package matches; both cases take the log branch below.
        if (unreportedItems != null && !unreportedItems.isEmpty()) {
            // The input is non-empty here, so filterEligible returns a list, possibly empty, but
            // not null.
            List<DownloadItem> items = filterEligible(unreportedItems);
            for (DownloadItem item : items) {
                FileLog.logInfoByObject(this, "recheckSalesData补充上报！" + item.packageName);
                // DownloadCenter is told about the install first, and then the count and the
                // install begin and check reports are sent for the same package.
                DownloadCenter.getInstance().onPackageInstalled(item.packageName);
                //打点上报
                SoftUseUploadController.reportCount(34125, false);
                SoftInstallReportHelper.reportInstallBegin(item.packageName, item.pageTitle, item.versionCode, item.versionName, item.scene, item.retryCount, 0, 0, RcmReportItem.DisplayStyle.GRID, item.recoverMode, "", item.recommendId, item.salesId, item.extraInfo, item.reportInfo);
                SoftInstallReportHelper.reportInstallCheck(item.packageName);
            }
        } else {
            FileLog.logInfoByObject(this, "无需补充上报");
        }
    }

    /**
     * Reports only items that pass filterEligible, are in FINISH status and whose package is
     * installed now; a null list, an empty list or a failed package query ends the call after at
     * most a log line.
     */
    public void reportInstalled(List<DownloadItem> list) {
        if (list == null) {
            FileLog.logInfoByObject(this, "null==list");
            return;
        }
        List<DownloadItem> salesList = filterEligible(list);
        // Null here means the input list was empty, since filterEligible returns null only for
        // null or empty input.
        if (salesList == null) {
            FileLog.logInfoByObject(this, "null==salesList");
            return;
        }
        List<String> installedPkgList = getInstalledPackageNames();
        if (installedPkgList == null) {
            return;
        }
        for (DownloadItem i : salesList) {
            if (i == null) {
                continue;
            }
            // ArrayList.contains compares package names with equals, so each item costs a scan of
            // the installed list.
            if (installedPkgList.contains(i.packageName)) {
                // Items in any other status, such as INSTALL_SUCCESS, are skipped even when their
                // package is installed.
                if (i.status == DownloadStatus.FINISH) {
                    SoftUseUploadController.reportCount(34064, false);
                    //打点上报
                    SoftUseUploadController.reportCount(34125, false);
                    FileLog.logInfoByObject(this, "reportInstalled补充上报！" + i.packageName);
                    SalesUsageInfoEntity salesUsageInfoEntity = SalesUsageConverter.fromDownloadItem(i);
                    salesUsageInfoEntity.actionType = 4;
                    sales.alliance.SalesReporter.getInstance().reportSales(salesUsageInfoEntity);
                    SoftInstallReportHelper.reportInstallBegin(i.packageName, i.pageTitle, i.versionCode, i.versionName, i.scene, i.retryCount, 0, 0, RcmReportItem.DisplayStyle.GRID, i.recoverMode, "", i.recommendId, i.salesId, i.extraInfo, i.reportInfo);
                    SoftInstallReportHelper.reportInstallCheck(i.packageName);
                }
            }
        }
    }


    /**
     * Returns the package names of non-system packages, or null when that query returns null; an
     * empty package list gives an empty name list.
     */
    private List<String> getInstalledPackageNames() {
        List<PackageInfo> installedList = SoftwareUtils.getNonSystemPackages();
        if (installedList == null) {
            FileLog.logErrorByObject(this, "installedList=null");
            return null;
        }
        FileLog.logInfoByObject(this, "installed:" + installedList);
        List<String> installedPkgList = new ArrayList<>();
        for (PackageInfo pkgInfo : installedList) {
            installedPkgList.add(pkgInfo.packageName);
        }
        return installedPkgList;
    }

    /**
     * 筛选需要补充上报的下载项，列表为空时返回null
     */
    private List<DownloadItem> filterEligible(List<DownloadItem> items) {
        // Returns null only for null or empty input; otherwise a new list with null entries
        // dropped, which may be empty.
        if (items == null || items.isEmpty()) {
            return null;
        }
        List<DownloadItem> userItems = new ArrayList<>();
        for (DownloadItem item : items) {
            if (item == null) {
                continue;
            }
            // When offline mode is enabled every non-null item passes, whatever its recommendId.
            if (PelneVioUtil.isOfflineProduct(item.recommendId) ||
                    PelneVioUtil.isOfflineEnabled()) {
                userItems.add(item);
            }
        }
        FileLog.logInfoByObject(this, "店员助手items " + userItems);
        return userItems;
    }


    /**
     * Intersects DownloadCenter's finished tasks with installed package names, keeping the
     * finished-list order; returns null if either source is null.
     */
    private List<DownloadItem> getUnreportedItems() {
        List<DownloadItem> finishedItems = DownloadCenter.getInstance().getFinishedTasksForNotify();
        if (finishedItems == null) {
            FileLog.logInfoByObject(this, "下载中心已下载软件列表为空");
            return null;
        }
        FileLog.logInfoByObject(this, "finished:" + finishedItems);
        List<PackageInfo> installedList = SoftwareUtils.getNonSystemPackages();
        if (installedList == null) {
            FileLog.logErrorByObject(this, "installedList=null");
            return null;
        }
        FileLog.logInfoByObject(this, "installed:" + installedList);
        List<String> installedPkgList = new ArrayList<>();
        for (PackageInfo pkgInfo : installedList) {
            installedPkgList.add(pkgInfo.packageName);
        }
        FileLog.logInfoByObject(this, "installedPkgs:" + installedPkgList);
        List<DownloadItem> notReportedList = new ArrayList<>();
        for (DownloadItem i : finishedItems) {
            if (i == null) {
                continue;
            }
            if (installedPkgList.contains(i.packageName)) {
                notReportedList.add(i);
            }
        }
        FileLog.logInfoByObject(this, "notReportedList=" + notReportedList);
        return notReportedList;
    }

}
