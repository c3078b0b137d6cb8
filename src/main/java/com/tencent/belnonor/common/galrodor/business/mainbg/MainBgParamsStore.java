/*
 * Persists the main background config and its downloaded image, and reads them back filtered by
 * time. setMainBgParams2 passes a task to BackgroundExecutor. The task writes the start, end and
 * image address as one "@@"-joined preference string and then downloads the image into a fixed
 * directory. getMainBgParams parses that string, derives the local file path and returns the
 * params only inside the start-end window, reporting each outcome through GalroDorReport under
 * 716. Both sides share the class lock and the file name from extractFileName.
 */
package com.tencent.belnonor.common.galrodor.business.mainbg;

import android.text.TextUtils;

import app.AppContext;

import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import executor.BackgroundExecutor;

import prefs.SharedPrefsSettings;

import galrodor.engine.GalroDorReport;

/**
 * 主背景图的存取
 */
public class MainBgParamsStore {
    private static final String logTag = "b";
    /**
     * Built when the class loads, so AppContext.context must already be set; the writer saves
     * images here and the reader builds filePath from it.
     */
    private static final String bgDirPath = AppContext.context.getFilesDir().getAbsolutePath() + File.separator + "belnonor/mainbg/";

    private MainBgParamsStore() {
    }

    static void setMainBgParams2(final MainBgParams params) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The lock is held through the download, so a concurrent getMainBgParams waits
                // until the download finishes.
                synchronized (MainBgParamsStore.class) {
                    FileLog.logInfo(logTag, "setMainBgParams()");
                    long startTime = params.startTime;
                    long endTime = params.endTime;
                    String bgUrl = params.bgUrl;

                    /** 写入主背景配置信息 */
                    SharedPrefsSettings.getInstance().putString("C_C_M_BG", startTime + "@@" + endTime + "@@" + bgUrl);
                    /** 下载主页背景图片 */
                    String orgBgUrl = params.bgUrl;
                    String mainBgName = extractFileName(orgBgUrl);
                    // The config is already stored at this point, so an address without a file
                    // name still keeps its config, but getMainBgParams returns null for it.
                    if (mainBgName == null) {
                        return;
                    }
                    FileLog.logInfo(logTag, "mainBgName = " + mainBgName);
                    HttpDownloader httpDownloader = new HttpDownloader(AppContext.context);
                    httpDownloader.setSaveDir(bgDirPath);
                    httpDownloader.setFileName(mainBgName);
                    AtomicLong downloadSize = new AtomicLong();
                    FileLog.logInfo(logTag, "mainBgParams.bgUrl = " + params.bgUrl);
                    boolean isDowloadSuccess = httpDownloader.download(params.bgUrl, false, downloadSize);
                    FileLog.logInfo(logTag, "setMainBgParams() isDowloadSuccess = " + isDowloadSuccess + ", downloadSize=" + downloadSize);
                }
            }
        });
    }

    /**
     * Returns the text after the last slash, so "a/b/bg.png" gives "bg.png"; an address with no
     * slash or a trailing slash gives null.
     */
    private static String extractFileName(String orgBgUrl) {
        int pos = orgBgUrl.lastIndexOf("/");
        if (pos == -1 || pos >= orgBgUrl.length() - 1) {
            return null;
        }

        return orgBgUrl.substring(pos + 1);
    }

    public static MainBgParams getMainBgParams() {
        synchronized (MainBgParamsStore.class) {
            try {
                MainBgParams params = new MainBgParams();

                String nextUpdateString = SharedPrefsSettings.getInstance().getString("C_C_M_BG", (String) null);
                if (!TextUtils.isEmpty(nextUpdateString)) {
                    String[] array = nextUpdateString.split("@@");
                    if (array.length <= 0) {
                        return null;
                    }
                    params.startTime = Long.valueOf(array[0]);
                    params.endTime = Long.valueOf(array[1]);
                    params.bgUrl = array[2];

                    /** 从本地取出主页背景图片的路径 */
                    String mainBgName = extractFileName(params.bgUrl);
                    if (mainBgName == null) {
                        return null;
                    }
                    // The path is derived from the address and is not checked for an existing or
                    // fully downloaded file.
                    params.filePath = bgDirPath + mainBgName;

                    FileLog.logInfo(logTag, "mainBgParams.filePath = " + params.filePath);

                    /** 按时间过滤 */

                    long curTime = System.currentTimeMillis();
                    // Bounds are inclusive and in milliseconds. With start 1000 and end 5000, a
                    // clock of 3000 returns the params and reports code 1, while a clock of 6000
                    // reports code 8 and returns null.
                    if (curTime >= params.startTime && curTime <= params.endTime) {
                        /** 配置生效，上报成功 */
                        FileLog.logInfo(logTag, "curTime validate, report exec success result to server");
                        GalroDorReport.reportCmdExecResult(716, 1);
                        return params;
                    } else {
                        /** 配置时间失效 */
                        FileLog.logInfo(logTag, "curTime invalidate, report exec success result to server");
                        GalroDorReport.reportCmdExecResult(716, 8);
                    }
                }
            } catch (Exception e) {
                // Any parse failure, such as fewer than three parts or a non-numeric time, reports
                // code 2 and yields null.
                GalroDorReport.reportCmdExecResult(716, 2);
                e.printStackTrace();
            }
            return null;
        }
    }
}
