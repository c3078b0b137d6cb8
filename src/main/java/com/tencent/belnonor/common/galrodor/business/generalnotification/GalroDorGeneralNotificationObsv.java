/*
 * Turns a general-notification command into a GeneralNotification and shows it. parse reads seven
 * entries and converts the two times from seconds to milliseconds. It returns null if an entry is
 * missing or a time is not an integer. handleResult drops expired notices and icon names that
 * resolve outside the app's files directory. It then downloads the icon into that directory,
 * records its local path, hands the notice to NotificationScheduler and reports success.
 */
package com.tencent.belnonor.common.galrodor.business.generalnotification;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import app.AppContext;
import app.alarm2.NotificationScheduler;

import galrodor.engine.GalroDorReport;
import galrodor.observer.PushResultListener;
import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 负责处理通用通知的云控命令
 */
public class GalroDorGeneralNotificationObsv implements PushResultListener {

    private static final String TAG = "GalroDorGeneralNotificationObsv";

    @Override
    public Object parse(List<String> txtList) {
        try {
            GeneralNotification notice = new GeneralNotification();
            doParse(notice, txtList);
            return notice;
        } catch (IndexOutOfBoundsException e1) {
            FileLog.logError(TAG, "e1 = " + e1.getMessage());
        } catch (NumberFormatException e2) {
            FileLog.logError(TAG, "e2 = " + e2.getMessage());
        }
        return null;
    }

    private void doParse(GeneralNotification notice, List<String> txtList) throws IndexOutOfBoundsException {
        // Integer.valueOf limits the seconds value to the int range. "1000" becomes 1000000
        // milliseconds, while a value above 2147483647 throws NumberFormatException.
        notice.startTime = Integer.valueOf(txtList.get(0)) * 1000L;
        notice.endTime = Integer.valueOf(txtList.get(1)) * 1000L;
        notice.title = txtList.get(2);
        notice.subtitle = txtList.get(3);
        notice.iconName = txtList.get(4);
        notice.actionUri = txtList.get(5);
        notice.backUri = txtList.get(6);
    }

    @Override
    public void handleResult(int resultCode, GalroDorInfo cmd, Object result, long successTime, long imei, GalroDorExtra extra) {
        if (resultCode != 0 || result == null) {
            return;
        }

        if (!(result instanceof GeneralNotification)) {
            return;
        }

        FileLog.logInfo(TAG, "conch = " + cmd.cmdId);
        GeneralNotification notice = (GeneralNotification) result;
        notice.galroDorObject = new GalroDorConfigEntry();
        GalroDorConverter.fillGalroDorObject(notice.galroDorObject, cmd, successTime);
        // An expired notice returns here, so nothing is shown and no execution result is reported.
        if (checkExpired(notice)) {
            FileLog.logError(TAG, TAG + " handleResult checkExpired true !!!");
            return;
        }

        // An empty icon name skips this check. Otherwise a name such as "../x" that resolves
        // outside the files directory rejects the whole notice.
        if (!TextUtils.isEmpty(notice.iconName)
                && !isInsideDir(AppContext.context.getFilesDir(), notice.iconName)) {
            FileLog.logError(TAG, TAG + " handleResult invalid icon name");
            return;
        }

        // iconName is used as both the download source and the saved file name. downloadIcon does
        // nothing when it is empty, but the local path is still built as the directory plus a
        // separator.
        downloadIcon(notice.iconName, notice.iconName);
        notice.iconLocalPath = app.AppContext.context.getFilesDir().getAbsolutePath() + File.separator
                + notice.iconName;
        NotificationScheduler.showGeneralNotice(notice);
        // 上报执行结果
        GalroDorReport.reportCmdExecResult(cmd.cmdId, 1);
    }

    private static boolean isInsideDir(File dir, String name) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            // Appending the separator requires the target to lie strictly below dir. A name that
            // resolves to dir itself, or to a sibling such as "files2", fails.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean checkExpired(GeneralNotification notice) {
        long now = System.currentTimeMillis();
        // The window is inclusive at both ends.
        return now < notice.startTime || now > notice.endTime;
    }

    private static void downloadIcon(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpDownloader httpDownloader = new HttpDownloader(AppContext.context);
        httpDownloader.setSaveDir(AppContext.context.getFilesDir().getAbsolutePath());
        httpDownloader.setFileName(name);
        httpDownloader.download(url, false, new AtomicLong(0L));
    }
}
