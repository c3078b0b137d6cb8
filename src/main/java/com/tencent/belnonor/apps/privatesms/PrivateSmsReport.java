/*
 * Static helpers that each send one fixed usage counter through SoftUseUploadController, always
 * with false as the second argument; callers choose the event, and the download result maps
 * success and failure to two different counters.
 */
package com.tencent.belnonor.apps.privatesms;

import app.report2.SoftUseUploadController;

public class PrivateSmsReport {
    public static void reportPageOpen() {
        SoftUseUploadController.reportCount(30695, false);
    }

    //用户点击下载按钮
    public static void reportDownloadClick() {
        SoftUseUploadController.reportCount(30696, false);
    }

    //安装包下载成功失败情况
    public static void reportDownloadResult(boolean bReported) {
        if (bReported) {
            SoftUseUploadController.reportCount(30697, false);
        } else {
            SoftUseUploadController.reportCount(30698, false);
        }
    }

    public static void reportOpenClick() {
        SoftUseUploadController.reportCount(30700, false);
    }

    public static void reportEnabled() {
        SoftUseUploadController.reportCount(30701, false);
    }

}
