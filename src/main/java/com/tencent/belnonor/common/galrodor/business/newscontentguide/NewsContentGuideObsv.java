/*
 * Turns a push command of start seconds, end seconds and a flag into a time-windowed switch, saves
 * it to shared preferences and reads it back with expiry checks. parse converts seconds to
 * milliseconds and enables the switch only when "1" arrives inside the window. handleResult fills
 * the metadata, logs, saves through setCmd and reports. getCmd rebuilds a command from the saved
 * "start@@end@@flag@@" text while the current time lies in the window. Otherwise it clears the
 * stale value and returns a disabled default. Every read and write of the preference key happens
 * under a lock on the class.
 */
package com.tencent.belnonor.common.galrodor.business.newscontentguide;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.belnonor.common.galrodor.business.syncinittransfer.SyncinitTransferPercentObsv;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import prefs.SharedPrefsSettings;

public class NewsContentGuideObsv implements PushResultListener {

    private static final String TAG = NewsContentGuideObsv.class.getSimpleName();

    /**
     * Field separator in the stored text; split takes it as a regex, which matches the literal
     * "@@".
     */
    private static final String SPLITE = "@@";

    @Override
    public Object parse(List<String> params) {
        try {
            // parse returns null only when parsing throws, for example on a non-numeric time.
            NewsContentGuideCmd cmd = new NewsContentGuideCmd();
            handleResp(cmd, params);
            return cmd;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void handleResult(int result, GalroDorInfo galroDorInfo, Object cmdObj, long msgid, long lastmodify,
                             GalroDorExtra extra) {
        if (result == 0 && cmdObj != null) {
            NewsContentGuideCmd cmd = (NewsContentGuideCmd) cmdObj;
            cmd.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(cmd.galroDor, galroDorInfo, msgid);
            // Calls the private overload, which only logs the flag under the class lock.
            handleResult(cmd);

            setCmd(cmd);

            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        }
    }

    private void handleResp(NewsContentGuideCmd cmd, List<String> params) throws Exception {
        // With fewer than three values the command stays disabled with both times 0.
        if (params != null && params.size() >= 3) {
            // 信息推荐资讯引导开关
            FileLog.logInfo(TAG, "params.get(0):" + params.get(0));
            FileLog.logInfo(TAG, "params.get(1):" + params.get(1));
            FileLog.logInfo(TAG, "params.get(2):" + params.get(2));
            // Seconds become milliseconds: "100" becomes 100000.
            long startTime = Long.valueOf(params.get(0)) * 1000;
            long endTime = Long.valueOf(params.get(1)) * 1000;
            cmd.startTime = startTime;
            cmd.endTime = endTime;
            // Strict bounds here, while setCmd and getCmd use inclusive ones. Outside the window
            // the flag is forced off whatever the third value says.
            if (System.currentTimeMillis() > startTime && System.currentTimeMillis() < endTime) {
                // Only the exact string "1" enables; "true" or " 1" do not.
                cmd.enabled = params.get(2).equals("1");
            } else {
                cmd.enabled = false;
            }
        } else {
            // 未下发云命令，默认关闭
            cmd.enabled = false;
            FileLog.logInfo(TAG, "params size 0");
        }
    }

    private void handleResult(NewsContentGuideCmd cmd) {
        synchronized (NewsContentGuideObsv.class) {
            FileLog.logInfo(TAG, "dataUpload.open:" + cmd.enabled);
        }
    }

    private static void setCmd(@NonNull NewsContentGuideCmd cmd) {
        long now = System.currentTimeMillis();
        // The window is checked again at save time. A command whose window has ended or not yet
        // started writes an empty string, which getCmd treats as no command.
        if (now >= cmd.startTime && now <= cmd.endTime) {
            StringBuilder sb = new StringBuilder();
            sb.append(cmd.startTime);
            sb.append(SPLITE);
            sb.append(cmd.endTime);
            sb.append(SPLITE);
            sb.append(cmd.enabled);
            // The trailing separator is dropped by split, so "100000@@200000@@true@@" splits into
            // exactly three fields.
            sb.append(SPLITE);

            FileLog.logInfo(TAG, "NewsContentGuideObsv.setCmd = " + sb);

            synchronized (NewsContentGuideObsv.class) {
                SharedPrefsSettings.getInstance().putString("NEWS_CONTENT_GUIDE_PARAMS", sb.toString());
            }
        } else {
            FileLog.logError(TAG, "SyncinitTransferPercentObsv cmd EXPIRED !!!");
            synchronized (NewsContentGuideObsv.class) {
                SharedPrefsSettings.getInstance().putString("NEWS_CONTENT_GUIDE_PARAMS", "");
            }
        }
    }

    public static NewsContentGuideCmd getCmd() {
        try {
            String value;
            synchronized (NewsContentGuideObsv.class) {
                value = SharedPrefsSettings.getInstance().getString("NEWS_CONTENT_GUIDE_PARAMS", "");
            }
            // Nothing saved, or a cleared value, gives the disabled default.
            if (TextUtils.isEmpty(value)) {
                // 没有云命令
                return getDefault();
            } else {
                FileLog.logInfo(TAG, "NewsContentGuideObsv.getCmd = " + value);
                String[] values = value.split(SPLITE);
                long startTime = Long.valueOf(values[0]);
                long endTime = Long.valueOf(values[1]);
                long now = System.currentTimeMillis();
                if (now >= startTime && now <= endTime) {
                    NewsContentGuideCmd cmd = new NewsContentGuideCmd();
                    cmd.startTime = startTime;
                    cmd.endTime = endTime;
                    // Boolean.valueOf is true only for "true" in any case.
                    cmd.enabled = Boolean.valueOf(values[2]);
                    return cmd;
                } else {
                    // 过期了
                    synchronized (NewsContentGuideObsv.class) {
                        // 清空参数
                        if (value.equals(SharedPrefsSettings.getInstance().getString("NEWS_CONTENT_GUIDE_PARAMS", ""))) {
                            // Cleared only if the stored text still equals what was read, so a
                            // value saved in between is kept.
                            SharedPrefsSettings.getInstance().putString("NEWS_CONTENT_GUIDE_PARAMS", "");
                        }
                    }
                    return getDefault();
                }
            }
        } catch (Exception e) {
            // Malformed text, such as fewer than two fields, lands here and yields the default
            // without clearing the stored value.
            e.printStackTrace();
            return getDefault();
        }
    }

    /**
     * Disabled default whose window runs from 0 to the current time.
     */
    private static NewsContentGuideCmd getDefault() {
        NewsContentGuideCmd cmd = new NewsContentGuideCmd();
        cmd.startTime = 0;
        cmd.endTime = System.currentTimeMillis();
        cmd.enabled = false;
        return cmd;
    }
}
