/*
 * Parses a five-value announcement command and stores it as a single "@@"-joined string under one
 * shared prefs key, which getCmd later reads back into an AnnouncementInfo. Each read or write of
 * that key is synchronized on the class. A time window that is not current clears the key, both
 * when the command is stored and when it is read. parse always returns an object, so handleResult
 * stores whatever fields could be parsed.
 */
package com.tencent.belnonor.common.galrodor.business.announcement;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * 公告	弹窗
 */
public class GalroDorAnnouncementTips implements PushResultListener {
    public static final String TAG = "GalroDorAnnouncementTips";

    private static final String SPLITE = "@@";

    private static final String INVALIDATE_VALUE = "NULL";

    @Override
    public Object parse(List<String> params) {
        // A parse failure is only printed, so the object comes back partly filled. For example,
        // three params set the times and the title, then get(3) throws.
        AnnouncementInfo info = new AnnouncementInfo();
        try {
            handleResp(info, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private void handleResp(AnnouncementInfo info, List<String> params) throws Exception {
        // For a null or empty list, info keeps its defaults: times 0 and null texts.
        if (params == null || params.size() <= 0) {
            return;
        }
        info.startTime = Long.valueOf(params.get(0));
        info.endTime = Long.valueOf(params.get(1));
        info.titleText = params.get(2);
        info.contentText = params.get(3);
        info.linkUrl = params.get(4);
        return;
    }

    @Override
    public void handleResult(int type, GalroDorInfo cmdInfo, Object businessObj, long processTime, long receiveTimeInSecond, GalroDorExtra extra) {
        try {
            FileLog.logInfo(TAG, "GalroDorAnnouncementTips.handleResult()");
            // 处理成功
            if (type != 0 || businessObj == null) {
                return;
            }

            AnnouncementInfo info = (AnnouncementInfo) businessObj;
            info.manageObject = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(info.manageObject, cmdInfo, processTime);
            // 保存数据
            setCmd(info);
            //上報
            GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setCmd(@NonNull AnnouncementInfo info) {
        // 当前时间
        long currentTime = System.currentTimeMillis() / 1000;
        long startTime = info.startTime;
        long endTime = info.endTime;
        // The window includes both ends, so a current time equal to endTime is still valid.
        if (currentTime < startTime || currentTime > endTime) {
            FileLog.logError(TAG, "GalroDorAnnouncementTips cmd EXPIRED !!!");
            synchronized (GalroDorAnnouncementTips.class) {
                SharedPrefsSettings.getInstance().putString("c_md_an_men_ts", "");
            }
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(startTime).append(SPLITE);
        builder.append(endTime).append(SPLITE);
        // An empty title or link is stored as the "NULL" marker so the field keeps its place in
        // the joined string.
        builder.append(TextUtils.isEmpty(info.titleText) ? INVALIDATE_VALUE : info.titleText).append(SPLITE);
        builder.append(info.contentText).append(SPLITE);
        builder.append(TextUtils.isEmpty(info.linkUrl) ? INVALIDATE_VALUE : info.linkUrl).append(SPLITE);
        // The sixth and last field is the update time from the filled config entry, and getCmd
        // reads it back from index 5.
        builder.append(info.manageObject.updateTime);
        FileLog.logInfo(TAG, "GalroDorAnnouncementTips.setCmd params = " + builder);
        synchronized (GalroDorAnnouncementTips.class) {
            SharedPrefsSettings.getInstance().putString("c_md_an_men_ts", builder.toString());
        }
    }

    public static AnnouncementInfo getCmd() {
        try {
            String cmds;
            synchronized (GalroDorAnnouncementTips.class) {
                cmds = SharedPrefsSettings.getInstance().getString("c_md_an_men_ts", "");
            }
            // 未收到有效命令
            if (TextUtils.isEmpty(cmds)) {
                return null;
            }

            FileLog.logInfo(TAG, "GalroDorAnnouncementTips.getCmd getCmd = " + cmds);
            // 拆分数据
            String[] itemArray = cmds.split(SPLITE);
            long startTime = Long.valueOf(itemArray[0]);
            long endTime = Long.valueOf(itemArray[1]);

            // 当前时间
            long currentTime = System.currentTimeMillis() / 1000;
            if (currentTime < startTime || currentTime > endTime) {
                synchronized (GalroDorAnnouncementTips.class) {
                    // The key is cleared only if it still holds the value read earlier, so a newer
                    // command written meanwhile is kept.
                    if (cmds.equals(SharedPrefsSettings.getInstance().getString("c_md_an_men_ts", ""))) {
                        SharedPrefsSettings.getInstance().putString("c_md_an_men_ts", "");
                    }
                }
                return null;
            }

            // For example, the stored text "100@@200@@T@@C@@NULL@@150" read at second 150 gives
            // title "T", content "C", a null link and update time 150.
            AnnouncementInfo info = new AnnouncementInfo();
            info.startTime = startTime;
            info.endTime = endTime;
            info.titleText = itemArray[2].equals(INVALIDATE_VALUE) ? null : itemArray[2];
            info.contentText = itemArray[3];
            info.linkUrl = itemArray[4].equals(INVALIDATE_VALUE) ? null :itemArray[4];
            info.manageObject = new GalroDorConfigEntry();
            info.manageObject.updateTime = Long.valueOf(itemArray[5]);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
