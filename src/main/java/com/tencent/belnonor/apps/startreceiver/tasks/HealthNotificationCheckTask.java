/*
 * Decides whether to show daily health notifications, and shows a step-reward notification and,
 * separately, a sign-in notification. run checks the time of day and the health entry, hands the
 * sign-in check to handleSignNTF, then reads the mission list and today's step count from their
 * caches. When either value is missing, it registers a step listener or queries missions, or both;
 * each callback stores its value and calls doIt. doIt and both callbacks lock on the class object,
 * so mMissions and mStep are shared under that lock. doIt does nothing until both values are
 * present, and each notification kind is pushed only when its own stored timestamp is not from the
 * same day.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.belnonor.apps.health.HealthReceiver;
import com.tencent.belnonor.apps.health.WechatStepsHelper;
import com.tencent.belnonor.apps.health.missions.Mission;
import com.tencent.belnonor.apps.health.missions.MissionController;
import com.tencent.belnonor.apps.health.missions.MissionManager;
import com.tencent.belnonor.apps.health.missions.WalkMission;
import com.tencent.belnonor.apps.health.ui.HealthMainActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Calendar;
import java.util.List;

import app.AppContext;
import app.alarm2.NotificationHelper;
import app.gold.data.SignState;
import app.health.missions.StepCountCalculator;
import app.report2.SoftUseUploadController;
import belvinix.GoldManager;
import health.steps.StepCounter;
import prefs.SharedPrefsSettings;

public class HealthNotificationCheckTask extends BgTaskBase {
    public HealthNotificationCheckTask(int priority, Object param) {
        super(priority, param);
    }

    /**
     * Missions come from the MissionManager cache or, when that is empty, from the
     * MissionController query callback. They are read and written under the class lock.
     */
    private List<Mission> mMissions;
    /**
     * A negative value means today's count is not known yet; doIt does nothing until it is zero or
     * more.
     */
    private int mStep;

    StepCounter.StepListener listener = null;

    /**
     * The 0:00–0:10 quiet window and the health entry test stop everything, the sign-in
     * notification included. handleSignNTF runs before the mission and step data are fetched, so
     * it does not depend on them.
     */
    @Override
    public void run() {
        FileLog.logInfo(toString(), "run");
        // 0:00-0:10不打扰
        if (!checkMidNightPeek()) return;
        if (!(WechatStepsHelper.shouldShowEntry() && WechatStepsHelper.isHealthEntryEnabled())) {
            FileLog.logInfo(this.toString(), "入口没开 || 从没用过");
            return;
        }
        //check签到
        handleSignNTF();
        SoftUseUploadController.reportCount(35711, false);
        // mission list
        mMissions = MissionManager.getInstance().getMissionList();
        // steps
        mStep = StepCounter.getInstance().getTodayStep();

        // This is the fast path when both values are cached. Otherwise each missing value is
        // fetched asynchronously, and both may be requested at once; the first callback's doIt
        // then returns early and the second one does the work.
        if (mStep >= 0 && mMissions != null && !mMissions.isEmpty()) {
            doIt();
        } else {
            if(mStep < 0) {
                // Each onStepChanged call overwrites mStep and reruns doIt, so a later step change
                // can reach another tier. The per-kind daily timestamps stop the same kind from
                // repeating.
                StepCounter.getInstance().registerStepListener(new StepCounter.StepListener() {
                    @Override
                    public void onStepChanged(int todayStep) {
                        synchronized (HealthNotificationCheckTask.class) {
                            mStep = todayStep;
                            doIt();
                            return;
                        }
                    }
                });
            }
            // A null result only reports an error. An empty non-null list is stored, and doIt then
            // returns without pushing.
            if (mMissions == null || mMissions.isEmpty()) {
                MissionController controller = new MissionController();
                controller.queryMissions(new MissionController.MissionsCallback() {
                    @Override
                    public void onMissions(int ret, List<Mission> missions) {
                        synchronized (HealthNotificationCheckTask.class) {
                            if (missions != null) {
                                mMissions = missions;
                                doIt();
                                return;
                            } else {
                                // 取mission错误
                                SoftUseUploadController.reportCount(35718, false);
                                return;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 检查当前是否不在0:00-0:10之间
     */
    private boolean checkMidNightPeek() {
        // Uses the device's default time zone. For example, 00:09 gives hour 0 and minute 9 and
        // returns false, while 00:10 or 23:59 returns true.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (hour == 0 && minute < 10) {
            return false;
        }
        return true;
    }

    /**
     * Both guards are needed because doIt is also reached from callbacks that supply only one of
     * the two values.
     */
    private void doIt() {
        synchronized (HealthNotificationCheckTask.class) {
            if (mStep < 0) return;
            if (mMissions == null || mMissions.isEmpty()) {
                return;
            }
            //统计展示
            handleReport();
            //时间判断
            long lastPushB = SharedPrefsSettings.getInstance().getLong("K_H_L_T_P_B", 0);
            long lastPushC = SharedPrefsSettings.getInstance().getLong("K_H_L_T_P_C", 0);
            long lastPushD = SharedPrefsSettings.getInstance().getLong("K_H_L_T_P_D", 0);
            long lastPushDOA = SharedPrefsSettings.getInstance().getLong("K_H_L_T_P_DOA", 0);

            // Each timestamp records the last push of one kind and defaults to 0 when never
            // written: B for the first step tier (type 13), C for the second tier (type 12), D for
            // the evening fallback (type 14) and DOA for the mission with id 10001 (type 16).
            if (WechatStepsHelper.canShowStepsGuide()) {
                FileLog.logInfo(toString(), "can Push");
                // 新任务
                Mission downloadMission = null;
                WalkMission walkMission = null;
                // If the list holds several matching missions, the last one of each kind wins. A
                // mission with id 10001 is taken as downloadMission even when it is a WalkMission.
                for (Mission mission : mMissions) {
                    if (mission.missionId == 10001) {
                        downloadMission = mission;
                    } else if (mission instanceof WalkMission) {
                        walkMission = (WalkMission) mission;
                    }
                }
                // 检查一下，是否满足新任务的状态
                boolean downloadMissionReadyToPush = false;
                // The mission with id 10001 qualifies only in the evening window, while unclaimed,
                // and only when neither it nor either step tier was pushed today. So it is never
                // pushed after a step-tier push on the same day.
                if (downloadMission != null
                        && downloadMission.received == false
                        && !WechatStepsHelper.isSameDay(lastPushDOA)
                        && !WechatStepsHelper.isSameDay(lastPushB)
                        && !WechatStepsHelper.isSameDay(lastPushC)
                        && WechatStepsHelper.isEveningWindow()) {
                    downloadMissionReadyToPush = true;
                }
                FileLog.logInfo(toString(), "downloadMission=" + downloadMission);
                FileLog.logInfo(toString(), "walkMission=" + walkMission);
                FileLog.logInfo(toString(), "dlReadyToPush=" + downloadMissionReadyToPush);
                FileLog.logInfo(toString(), "mStep=" + mStep);

                // The chain below picks one notification per call in priority order: second tier
                // (12), first tier (13), the id 10001 mission (16), then the evening fallback
                // (14). A tier already pushed today falls through to the next check.
                if (walkMission != null) {
                    FileLog.logInfo(toString(), "walkMission!" + walkMission);
                    // 两档走步任务未领取的总奖励
                    int totalReward = 0;
                    // Sums every unclaimed reward the user has reached, not just the tier being
                    // announced. For example, with reward 10, secondReward 20, neither claimed and
                    // steps past the second target, totalReward is 30.
                    if (mStep >= WalkMission.defaultFirstTarget && walkMission.received == false) {
                        totalReward += walkMission.reward;
                    }
                    if (mStep >= WalkMission.defaultSecondTarget && walkMission.secondReceived == false) {
                        totalReward += walkMission.secondReward;
                    }
                    // 步数达到第二目标，且第二档未领取
                    if (mStep >= WalkMission.defaultSecondTarget
                            && walkMission.secondReceived == false
                            && WechatStepsHelper.isSameDay(lastPushC) == false) {
                        SoftUseUploadController.reportCount(35556, false);
                        SoftUseUploadController.reportCount(35741, false);
                        SharedPrefsSettings.getInstance().putLong("K_H_L_T_P_C", System.currentTimeMillis());
                        doPush(totalReward, mStep, 12);
                    }
                    // 步数达到第一目标，且第一档未领取
                    else if (mStep >= WalkMission.defaultFirstTarget
                            && walkMission.received == false
                            && WechatStepsHelper.isSameDay(lastPushB) == false) {
                        SoftUseUploadController.reportCount(35554, false);
                        SoftUseUploadController.reportCount(35740, false);
                        SharedPrefsSettings.getInstance().putLong("K_H_L_T_P_B", System.currentTimeMillis());
                        doPush(totalReward, mStep, 13);
                    }
                    // 新任务
                    else if (downloadMissionReadyToPush) {
                        // 只显示新任务
                        SoftUseUploadController.reportCount(35894, false);
                        // Passes 0 steps, so the notification intent carries ntf_steps 0 for this
                        // type.
                        doPush(downloadMission.reward, 0, 16);
                        SharedPrefsSettings.getInstance().putLong("K_H_L_T_P_DOA", System.currentTimeMillis());
                    }
                    //0步状态给出
                    else {
                        // The fallback fires at most once a day, only in the evening window, and
                        // is held back on a day when the id 10001 mission was pushed. totalReward
                        // can still be above 0 here, for example when the first tier is unclaimed
                        // but was already pushed today.
                        if (WechatStepsHelper.isEveningWindow()
                                && WechatStepsHelper.isSameDay(lastPushD) == false
                                && WechatStepsHelper.isSameDay(lastPushDOA) == false
                                && downloadMissionReadyToPush == false) {
                            SoftUseUploadController.reportCount(35552, false);
                            SoftUseUploadController.reportCount(35739, false);
                            SharedPrefsSettings.getInstance().putLong("K_H_L_T_P_D", System.currentTimeMillis());
                            doPush(totalReward, mStep, 14);
                        } else {
                            // 35719 marks a run where pushing was allowed but no notification kind
                            // was chosen.
                            SoftUseUploadController.reportCount(35719, false);
                        }
                    }
                } else {
                    // 走步任务数据错误
                    SoftUseUploadController.reportCount(35720, false);
                    // 只显示新任务
                    if (downloadMissionReadyToPush) {
                        // Without a walk mission, only the mission with id 10001 can be pushed.
                        doPush(downloadMission.reward, 0, 16);
                        SharedPrefsSettings.getInstance().putLong("K_H_L_T_P_DOA", System.currentTimeMillis());
                    } else {
                        SoftUseUploadController.reportCount(35719, false);
                    }
                }
            } else {
                FileLog.logInfo(toString(), "not need Push");
            }
        }
    }

    private void handleReport() {
        // Counts are gathered only when steps are strictly above the first target, while the push
        // tiers use greater-or-equal. The three checks form a chain, so only the first failing
        // condition is reported.
        if (mStep > WalkMission.defaultFirstTarget) {
            SoftUseUploadController.reportCount(35724, false);
            FileLog.logInfo(toString(), "普通统计点 通知-步数大于基础任务(3000)");

            if (!WechatStepsHelper.hasPermission()) {
                // 没权限
                SoftUseUploadController.reportCount(35712, false);
            } else if (!WechatStepsHelper.isInActiveHours()) {
                // 不在活跃时间段
                SoftUseUploadController.reportCount(35713, false);
            } else if (!WechatStepsHelper.isHealthEntryEnabled()) {
                // 账号无效
                FileLog.logInfo(WechatStepsHelper.class.getSimpleName(), "account not valid , return");
                SoftUseUploadController.reportCount(35714, false);
            }
        }
    }

    /**
     * Builds the title, text and button from alarmtype and totalReward. Tapping the notification
     * opens HealthMainActivity with the step count and type as extras, and dismissing it
     * broadcasts to HealthReceiver. The show time is always stored in K_HE_LA_T_SE_N.
     */
    private void doPush(int totalReward, int currentSteps, int alarmtype) {
        FileLog.logInfo(toString(), "doPush " + totalReward + " " + currentSteps);
        SoftUseUploadController.reportCount(35721, false);

        // Used only when totalReward is 0. It then holds the first step target, which is formatted
        // into the default title.
        int defaultReward = 0;
        if (totalReward == 0) {
            defaultReward = WalkMission.defaultFirstTarget;
        }

        String title;
        String content;
        String actionButton;
        // With a positive reward, type 16 gets the mission text, type 12 names the second target,
        // and 13 and every other type name the first target. With 0 reward, every type, 16
        // included, falls to the default text.
        if (totalReward > 0) {
            if(alarmtype == 16){
                title = AppContext.context.getString(R.string.health_notification_title_download, totalReward);
                content = AppContext.context.getString(R.string.health_notification_desc_download);
                actionButton = "立即查看";
            }else{
                switch (alarmtype){
                    case 13:
                        title = AppContext.context.getString(R.string.health_notification_title, String.valueOf(WalkMission.defaultFirstTarget));
                        content = AppContext.context.getString(R.string.health_notification_desc, totalReward);
                        actionButton = "立即领取";
                        break;
                    case 12:
                        title = AppContext.context.getString(R.string.health_notification_title, String.valueOf(WalkMission.defaultSecondTarget));
                        content = AppContext.context.getString(R.string.health_notification_desc, totalReward);
                        actionButton = "立即领取";
                        break;
                    default:
                        title = AppContext.context.getString(R.string.health_notification_title, String.valueOf(WalkMission.defaultFirstTarget));
                        content = AppContext.context.getString(R.string.health_notification_desc, totalReward);
                        actionButton = "立即领取";
                        break;
                }
            }

        } else {
            title = AppContext.context.getString(R.string.health_notification_title_default, String.valueOf(defaultReward));
            content = AppContext.context.getString(R.string.health_notification_desc_default);
            actionButton = "立即查看";
        }

        Intent intent = new Intent(AppContext.context, HealthMainActivity.class);
        intent.putExtra("auto_receive_coins", true);
        intent.putExtra("src", 1);
        intent.putExtra("ntf_steps", currentSteps);
        intent.putExtra("ntf_type",
                alarmtype);

        // The request code is the alarm type, so this PendingIntent is kept apart from the
        // sign-in one. FLAG_UPDATE_CURRENT makes the newest extras of the same type replace the earlier ones.
        PendingIntent pIntent = PendingIntent.getActivity(AppContext.context, alarmtype, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent deleteRecieverIntent = new Intent(AppContext.context, HealthReceiver.class);
        deleteRecieverIntent.putExtra("type", 1);
        // Uses request code 0 with the same receiver and no action, like the sign-in
        // notification's delete intent. Extras do not count in PendingIntent matching, so both
        // resolve to one PendingIntent.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(AppContext.context, 0, deleteRecieverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationHelper.showInstallAppNoticeWithDelete(alarmtype, title, title, content,
                BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon), actionButton, pIntent, deletePendingIntent);
        FileLog.logInfo(toString(), "do push notification");
        //时间存储
        SharedPrefsSettings.getInstance().putLong("K_HE_LA_T_SE_N", System.currentTimeMillis());
    }

    /**
     * Stops when not logged in, when KY_HE_SI_NO_EA is false (it defaults to true), or when
     * KY_HE_SI_NO_LT shows a push today. Otherwise it uses the cached SignState or fetches one
     * asynchronously.
     */
    private void handleSignNTF() {
        if (!HealthLoginManager.getInstance().isLoggedIn()) {
            return;
        }

        boolean isSiEa = SharedPrefsSettings.getInstance().getBoolean("KY_HE_SI_NO_EA", true);
        if(isSiEa == false){
            return;
        }

        long lastTime = SharedPrefsSettings.getInstance().getLong("KY_HE_SI_NO_LT", 0);
        if (WechatStepsHelper.isSameDay(lastTime)) {
            return;
        }

        SignState signState = MissionManager.getInstance().getSignInfo();
        if (signState == null) {
            //签到信息为空时拉取签到状态
            MissionManager.getInstance().getSignState(new GoldManager.SignStateCallback() {
                @Override
                public void onSignState(int returnCode, SignState state) {
                    // A null state from the fetch is dropped, so no sign-in notification appears
                    // until a later run.
                    if (state != null) {
                        tryPushSignNTF(state);
                    }
                }
            });
        } else {
            tryPushSignNTF(signState);
        }
    }

    private void tryPushSignNTF(SignState signState) {
        // states is read at position index - 1, so index counts from 1. Only a false entry there
        // leads to a notification and an update of KY_HE_SI_NO_LT, so a day that is already signed
        // is checked again on each later run.
        if (signState == null || signState.states == null) return;

        // 没有微信健康权限时也不推
        if (WechatStepsHelper.hasPermission() == false) {
            return;
        }

        // 今日未签到
        if (!signState.states.get(signState.index - 1)) {
            int signCoin = StepCountCalculator.getTotalStepCount(signState);
            String title = "签到领金币啦！";
            String content = "今日可领" + signCoin + "金币";

            Intent intent = new Intent(AppContext.context, HealthMainActivity.class);
            intent.putExtra("auto_receive_coins", true);
            intent.putExtra("src", 1);
            intent.putExtra("ntf_type",
                    17);

            PendingIntent pIntent = PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Intent deleteRecieverIntent = new Intent(AppContext.context, HealthReceiver.class);
            deleteRecieverIntent.putExtra("type", 1);
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(AppContext.context, 0, deleteRecieverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationHelper.showInstallAppNoticeWithDelete(17, title, title, content,
                    BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.icon), "签到领取", pIntent, deletePendingIntent);
            SoftUseUploadController.reportCount(36308, false);
            //时间存储
            SharedPrefsSettings.getInstance().putLong("KY_HE_SI_NO_LT", System.currentTimeMillis());
        }
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
