/*
 * Reacts to two in-app broadcasts. On the read-finished action it reports usage and counts the
 * article's URL at most once per process through ReadCountHelper. On the accomplish-mission action
 * it reports and, once today's persisted count has reached 2, looks up the mission with id 10008
 * and claims it through MissionController, logging only the result.
 */
package com.tencent.qqpim.apps.health.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.belnonor.apps.health.missions.Mission;
import com.tencent.belnonor.apps.health.missions.MissionController;
import com.tencent.belnonor.apps.health.missions.MissionManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import app.report2.SoftUseUploadController;

/**
 * 阅读文章进度广播接收
 */
public class HealthNewsProgressReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLog.logInfo(this.toString(), "onReceive");
        String action = intent.getAction();
        if ("com.tencent.qqpim.health.action.READ_FINISH".equals(action)) {
            SoftUseUploadController.reportCount(36181, false);
            // 文章阅读完成
            String url = intent.getStringExtra(HealthWebViewActivity.URL);
            // An empty URL, or one already marked in this process, does not count; the helper also
            // caps the daily count at 2.
            if (!TextUtils.isEmpty(url) && !ReadCountHelper.isRead(url)) {
                ReadCountHelper.incrementReadCount();
                ReadCountHelper.markRead(url);
            } else {
                // 重复阅读
                FileLog.logError(this.toString(), "已记录" + url);
            }
            // Checked on every read-finish, so this report repeats for each later finish on a day
            // that has reached 2, repeated URLs included.
            if (ReadCountHelper.getReadCount() >= 2) {
                SoftUseUploadController.reportCount(36182, false);
            }
        } else if ("com.tencent.qqpim.health.action.ACCOMPLISH_MISSION".equals(action)) {
            SoftUseUploadController.reportCount(35692, false);
            SoftUseUploadController.reportCount(36183, false);

            // The persisted day count, not the reading page's local count, gates the claim, so a
            // claim broadcast before two counted reads today only produces the reports.
            if (ReadCountHelper.getReadCount() >= 2) {
                // 阅读2篇健康资讯后，才真正领取任务
                List<Mission> missions = MissionManager.getInstance().getMissionList();
                Mission mission = null;
                // A null list or no matching id leaves mission null, and nothing is claimed.
                if (missions != null) {
                    // 找到阅读健康资讯任务
                    for (Mission m : missions) {
                        if (m.missionId == 10008) {
                            mission = m;
                            break;
                        }
                    }
                }
                if (mission != null) {
                    // 直接领取任务
                    new MissionController().accomplishMission(context, mission, new MissionController.ReceiveCallback() {
                        @Override
                        public void onReceived(int reward, boolean success, int errCode, String msg) {
                            // Here this is the anonymous callback, so the log tag differs from the
                            // receiver's.
                            FileLog.logInfo(this.toString(), "accomplishMissionDirectly onResult " + success);
                        }
                    });
                }
            }
        }
    }

}
