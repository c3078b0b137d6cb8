/*
 * Static helpers for a step-count health feature: they decide whether the entry and guide may
 * show, open a WeChat mini program page with account and device parameters, format step-derived
 * values, do calendar-day arithmetic, persist serialized objects and build mission lists from
 * counters. getWXStep is the main flow: on first use, or when forced, it shows a guide dialog
 * whose click leads into jumpToWxStep; otherwise it goes to jumpToWxStep directly. jumpToWxStep
 * waits for an asynchronous guid before it builds and sends the launch request. The preference
 * flag K_H_WE_ST_D_S records that the guide has been shown. The static guideDialog field lets the
 * click handler dismiss the dialog it belongs to.
 */
package com.tencent.belnonor.apps.health;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.View;

import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.health.missions.DownloadMission;
import com.tencent.belnonor.apps.health.missions.Mission;
import com.tencent.belnonor.apps.health.missions.WalkMission;
import com.tencent.belnonor.apps.health.ui.WechatStepsGuideDialog;
import com.tencent.belnonor.common.galrodor.business.health.HealthEntrySwitch;
import com.tencent.belnonor.permission.utils.ProcessProtectUtil;
import com.tencent.belnonor.ui.BindMobileActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import account.AccountInfoApi;
import account.AccountApiProvider;

import app.AppContext;

import app.autorun.AutoRunHelper;

import accountsecurity.BindInfoStore;

import model.counter.FeatureCounts;

import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

import app.util4.MainThread2;

import prefs.SharedPrefsSettings;

import app.report2.SoftUseUploadController;

import health.steps.StepCounter;

public class WechatStepsHelper {


    /**
     * Callback that runs when the user taps the guide dialog, before the report and the jump to
     * WeChat.
     */
    public interface OnGuideClickListener {
        void onClick();
    }

    /**
     * Holds the most recent guide dialog. Each getWXStep that shows a guide replaces it, so the
     * click handler dismisses whichever dialog was created last.
     */
    private static WechatStepsGuideDialog guideDialog;
    /**
     * 3,600,000 ms. calcDayDelta multiplies it by 24 to get the length of one day.
     */
    static long HOUR_MILLIS = 60 * 60 * 1000;

    /**
     * Together with endHour, defines the active window used by isInActiveHours. HOUR_OF_DAY never
     * exceeds 23, so an endHour of 24 means the window runs to midnight.
     */
    private static int startHour = 8;

    //设置开始结束时间，前闭后开
    private static int endHour = 24;

    public static boolean shouldShowEntry() {
        // The debug switch hides the entry before any sensor or switch check runs.
        if (ConfigFacade.isDebugSwitch()) {
            return false;
        }
        boolean showEntry = false;
        // API 19 is the level that introduced the step counter sensor. Only on devices that also
        // report a default TYPE_STEP_COUNTER does HealthEntrySwitch get to decide. Every other
        // path returns false.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            SensorManager sensorManager = (SensorManager) AppContext.context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            if (null != sensor) {
                showEntry = new HealthEntrySwitch().needShowEntry();
                if (showEntry) {
                    FileLog.logInfoByObject(WechatStepsHelper.class, "healthyheinz show entry");
                } else {
                    FileLog.logErrorByObject(WechatStepsHelper.class, "healthyheinz galrodor closed ");
                }
            } else {
                FileLog.logErrorByObject(WechatStepsHelper.class, "healthyheinz TYPE_STEP_COUNTER return null");
            }
        } else {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            FileLog.logErrorByObject(WechatStepsHelper.class, "healthyheinz sdk too low" + sdkVersion);
        }

        return showEntry;
    }

    public static void getWXStep(Context context) {
        getWXStep(context, false, null);
    }


    /**
     * forced shows the guide even if it was shown before. Waiting is marked on the StepCounter
     * singleton before any branch, so both the direct jump and the dialog path mark it.
     */
    public static void getWXStep(final Context context, boolean forced, @Nullable final OnGuideClickListener listener) {
        StepCounter.getInstance().markWaiting();
        FileLog.logInfoByObject(WechatStepsHelper.class, "getWXStep");
        boolean everShown = SharedPrefsSettings.getInstance().getBoolean("K_H_WE_ST_D_S", false);
        if (everShown && !forced) {
            jumpToWxStep(context);
        } else {
            // Dialog creation and show are posted to the main thread, so this method can be called
            // from any thread.
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    guideDialog = new WechatStepsGuideDialog(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClick();
                            }
                            SoftUseUploadController.reportCount(35705, false);
                            jumpToWxStep(context);
                            // Dismiss runs after jumpToWxStep returns. That method only starts an
                            // asynchronous guid request, so the dialog closes before the mini
                            // program opens.
                            guideDialog.dismiss();
                        }
                    });
                    guideDialog.show();
                    // The flag is set as soon as the dialog is shown, not when it is clicked. A
                    // guide that is dismissed without a tap still counts as shown, and later
                    // non-forced calls skip straight to the jump.
                    SharedPrefsSettings.getInstance().putBoolean("K_H_WE_ST_D_S", true);
                }
            });
        }
    }

    private static void jumpToWxStep(final Context context) {
        FileLog.logInfoByObject(WechatStepsHelper.class, "doJumpToWxStep");
        // Everything below runs in the guid callback. Without a guid nothing is reported and no
        // request is sent.
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                HealthLoginManager manager = HealthLoginManager.getInstance();
                AccountInfoApi gameApi = manager.getGameAccount();
                String acc = gameApi.getAccount();
                String key = gameApi.getLoginKey();
                String imei = PlatformInfo.getImei();
                String lc = ConfigFacade.getSyncedText();
                int verCode = DeviceInfoFacade.getVersionCode(AppContext.context);

                // The query string starts with "?" so it can be appended straight to the page
                // path. The account goes in twice, as acc and as pimAcc, and values are appended
                // as they are, with no encoding.
                StringBuilder s = new StringBuilder("?acc=").append(acc).
                        append("&loginKey=").append(key)
                        .append("&imei=").append(imei)
                        .append("&LC=").append(lc)
                        .append("&versioncode=").append(verCode)
                        .append("&pimAcc=").append(acc)
                        .append("&guid=").append(guid);
                SoftUseUploadController.reportCount(35706, false);
                IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                api.registerApp("YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID";
                req.path = "page/run_data/run_data" + s;
                // Targets the release build of the mini program named by userName.
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(req);
            }


        });

    }

    public static String formatDateKey(long millis) {
        // Builds a yyyyMMdd key in the default time zone. Month and day below 10 get a leading
        // zero, so month 3 becomes "03" and the key is always eight digits for four-digit years.
        // The capacity of 9 is only an initial size.
        StringBuffer sb = new StringBuffer(9);
        Date d = new Date(millis);
        sb.append(d.getYear() + 1900);
        int m = d.getMonth() + 1;
        if (m > 9) {
            sb.append(m);
        } else {
            sb.append("0" + m);
        }
        int date = d.getDate();
        if (date > 9) {
            sb.append(date);
        } else {
            sb.append("0" + date);
        }
        return sb.toString();
    }

    public static String getWeekdayName(Date date) {
        if (date == null) {
            return "";
        }
        String[] weekDaysCName = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives 0 to 6, which
        // indexes the Sunday-first name array. The clamp below only guards a value under 1.
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return weekDaysCName[index];
    }

    public static int daysBetween(Date before, Date after) {
        if (before == null || after == null) {
            return -1;
        }
        long afterTime = after.getTime();
        long beforeTime = before.getTime();
        // The result is before minus after, in whole days truncated toward zero. If before is 36
        // hours earlier than after, -129,600,000 / 86,400,000 = -1.5 gives -1. Null input also
        // returns -1.
        long betweenDays = (beforeTime - afterTime) / (1000 * 60 * 60 * 24);
        return (int) betweenDays;
    }

    public static String formatDuration (int step) {
        // Assumes 0.55 seconds per step, rounds the seconds up by one, then adds one minute. For
        // 1000 steps: 550 + 1 = 551, 551 / 60 = 9, 9 + 1 = 10 minutes. Zero steps is forced to 0
        // below, because the +1 would otherwise give 1.
        int minute = ((int) (1.0 * step * 0.55) + 1) / ONE_MINUTE + 1;

        if (step == 0) {
            minute = 0;
        }

        // Hours appear only above 60 minutes, so exactly 60 prints as "60分钟". For 7000 steps: 3850
        // + 1 = 3851, 3851 / 60 = 64, plus 1 is 65 minutes, which prints "1小时5分钟".
        if (minute > ONE_HOUR) {
            return (minute / ONE_HOUR) + "小时" + (minute % ONE_HOUR) + "分钟";
        }

        return minute + "分钟";
    }

    public static String formatKcal (int step) {
        // Uses 0.03 kcal per step, truncated toward zero. 50 steps gives about 1.5, shown as "1
        // 大卡".
        return (int) (step * 0.03f) + " 大卡";
    }

    public static String formatDistance (int step) {
        // Uses 0.75 m per step, truncated. 2000 steps gives 1500 m, which is over 1000 and uses
        // the kilometre string with 1.5. A result of exactly 1000 m still uses the metre string.
        int meter = (int) (1.0 * step * 0.75);
        if (meter > ONE_KMS2M) {
            return AppContext.context.getString(R.string.health_distance_km, meter / 1000f);
        } else {
            return AppContext.context.getString(R.string.health_distance_m, meter);
        }
    }

    public static boolean isSameDay(long dateMills) {
        Calendar now = Calendar.getInstance();
        Calendar sample = Calendar.getInstance();
        sample.setTimeInMillis(dateMills);
        int sampleYear = sample.get(Calendar.YEAR);
        int dayYear = sample.get(Calendar.DAY_OF_YEAR);
        int nowYear = now.get(Calendar.YEAR);
        int nowDayYear = now.get(Calendar.DAY_OF_YEAR);
        // A match needs both the year and the day of year, so the same date in a different year is
        // not the same day.
        if (nowDayYear == dayYear && sampleYear == nowYear) {
            return true;
        }
        return false;
    }

    public static boolean isYesterday(long dateMills) {
        Calendar now = Calendar.getInstance();
        Calendar sample = Calendar.getInstance();
        sample.setTimeInMillis(dateMills);
        // Moves the sample forward one day and then checks for today. Calendar.add carries into
        // the next year, so the last day of a year compared against the first day of the next
        // still matches.
        sample.add(Calendar.DAY_OF_YEAR, 1);
        int sampleYear = sample.get(Calendar.YEAR);
        int dayYear = sample.get(Calendar.DAY_OF_YEAR);
        int nowYear = now.get(Calendar.YEAR);
        int nowDayYear = now.get(Calendar.DAY_OF_YEAR);
        if (nowDayYear == dayYear && sampleYear == nowYear) {
            return true;
        }
        return false;
    }

    public static int calcDayDelta(long dateMills) {
        long now = System.currentTimeMillis();
        // getRawOffset leaves out daylight saving. Shifting epoch millis by it before dividing by
        // a day gives local day numbers, so two times on the same local standard-time day give 0,
        // yesterday gives 1 and a future day gives a negative number.
        long zone = TimeZone.getDefault().getRawOffset() ;
        int sampleDelta = (int) ((dateMills + zone) / (24 * HOUR_MILLIS));
        int nowDelta = (int) ((now + zone) / (24 * HOUR_MILLIS));
        return nowDelta - sampleDelta;
    }

    public static boolean shouldShowGuide() {
        // True when auto-run is not allowed, or when ProcessProtectUtil asks for its guide.
        return !AutoRunHelper.isAutoRunAllowed() || ProcessProtectUtil.shouldProtectGuide();
    }

    public static boolean hasPermission() {
        if (!NotificationSettingsHelper.isPermissionGranted(AppContext.context)) {
            FileLog.logInfoByObject(WechatStepsHelper.class, "no permission, return");
            return false;
        }
        return true;
    }

    public static boolean isInActiveHours() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // Active from startHour (inclusive) to endHour (exclusive). With the values 8 and 24, that
        // is any hour from 8 on.
        if (hour >= startHour && hour < endHour) {
            return true;
        }
        FileLog.logInfoByObject(WechatStepsHelper.class, "wrong hour , return. " + hour);
        return false;
    }

    public static boolean isBindRequired() {
        BindInfoStore store = BindInfoStore.getInstance();
        // Returns true when a bound account number is stored, or when the current account type
        // equals 2. Either condition alone is enough.
        if (!StringUtil.isBlank(store.getAccountNumber()) || AccountApiProvider.getAccount()
                .getAccountType() == 2) {
            return true;
        }
        return false;
    }

    public static void openBindMobile(Context context) {
        Intent i = new Intent(context, BindMobileActivity.class);
        // BindMobileActivity receives the health-specific tip text as its "title_tips" extra.
        i.putExtra("title_tips", context.getString(R.string.health_bind_mobile_tips));
        context.startActivity(i);
    }

    public static boolean canShowStepsGuide() {
        // Checks run in this order and stop at the first failure. hasPermission and
        // isInActiveHours write their own log lines, so only the last check logs here.
        if (!hasPermission()) {
            return false;
        }
        if (!isInActiveHours()) {
            return false;
        }
        if (!isHealthEntryEnabled()) {
            FileLog
                    .logInfoByObject(WechatStepsHelper.class, "account not valid , return");
            return false;
        }
        return true;
    }

    public static boolean isEveningWindow() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // Evening window is hour 20 to 23. Outside it, the miss is logged and reported as count
        // 35715 on each call.
        if (hour >= 20 && hour < endHour) {
            return true;
        }
        FileLog.logInfoByObject(WechatStepsHelper.class, "wrong hour , return. " + hour);
        SoftUseUploadController.reportCount(35715, false);
        return false;
    }

    public static boolean isHealthEntryEnabled() {
        // Defaults to false, so the health entry stays disabled until something stores this
        // preference.
        return SharedPrefsSettings.getInstance().getBoolean("K_H_H_E_H_M_P", false);
    }

    public static void saveObject(Context context, Object object, String fileName) {
        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // MODE_PRIVATE without append truncates the file, so each save replaces the last
            // object. The object must be Serializable. If it isn't, the NotSerializableException
            // is an IOException, so it is caught here and only printed.
            fileOutputStream = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(object);
            // Syncs the file descriptor so the written bytes reach storage before close.
            fileOutputStream.getFD().sync();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the object stream also closes the file stream beneath it. The file stream is
            // closed on its own only when building the object stream failed.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                }
            } else if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static Object loadObject(Context context, String fileName) {
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            // The file is read through the application context, from the same private directory
            // saveObject writes to.
            fileInputStream = context.getApplicationContext()
                    .openFileInput(fileName);
            objectInputStream = new ObjectInputStream(fileInputStream);
            return objectInputStream.readObject();
        } catch (FileNotFoundException fileNotFoundException) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            return null;
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                }
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static final long ONE_KMS2M = 1000;
    private static final int ONE_HOUR = 60;
    private static final int ONE_MINUTE = 60;

    /**
     * Each counter's value is a mission id, totalCount at or below zero marks the mission
     * received, and reportedCount is its reward. A null list returns null, not an empty list.
     */
    public static List<Mission> buildMissions (List<FeatureCounts> counts) {
        if (counts != null) {
            List<Mission> missionList = new ArrayList<Mission>();

            DownloadMission downloadMission = null;
            DownloadMission firstDownloadMission = null;
            String stitle, sdesc, smsg;

            WalkMission walkMission = new WalkMission();
            for (FeatureCounts var : counts) {
                // Resets the three texts for each counter, so unknown ids become generic missions
                // with empty texts.
                stitle = stitle = sdesc = smsg = "";
                switch (var.value) {
                    // 10002 and 10003 fill the first and second targets of the single WalkMission.
                    // The continue statements keep them out of the generic list.
                    case 10002:
                        walkMission.missionId = 10002;
                        walkMission.title = AppContext.context.getString(R.string.health_walk_n_steps, WalkMission.defaultFirstTarget);
                        walkMission.subtitle = AppContext.context.getString(R.string.health_walk_steps_basic, WalkMission.defaultFirstTarget);
                        walkMission.received = var.totalCount <= 0;
                        walkMission.reward = var.reportedCount;
                        continue;
                    case 10003:
                        walkMission.subId = 10003;
                        walkMission.stepTitle = AppContext.context.getString(R.string.health_walk_n_steps, WalkMission.defaultSecondTarget);
                        walkMission.stepHint = AppContext.context.getString(R.string.health_walk_steps_challenging, WalkMission.defaultSecondTarget);
                        walkMission.secondReceived = var.totalCount <= 0;
                        walkMission.secondReward = var.reportedCount;
                        continue;
                    case 10007:
                        // If 10007 appears more than once, each one replaces the previous object
                        // and only the last is added.
                        downloadMission = new DownloadMission();
                        downloadMission.missionId = var.value;
                        downloadMission.received = var.totalCount <= 0;
                        downloadMission.reward = var.reportedCount;
                        downloadMission.title = "安装一款热门有趣的新软件";
                        downloadMission.message = "任务完成！";

                        continue;
                    case 10001:
                        firstDownloadMission = new DownloadMission();
                        firstDownloadMission.missionId = var.value;
                        firstDownloadMission.received = var.totalCount <= 0;
                        firstDownloadMission.reward = var.reportedCount;
                        firstDownloadMission.title = "安装一款热门有趣的新软件";
                        firstDownloadMission.message = "任务完成！";
                        continue;
                    case 10006:
                        stitle = "开启自启动和持续运行权限";
                        sdesc = "可及时获取步数并在完成任务时通知";
                        smsg = "权限已开启，任务完成！";
                        break;
                    case 10008:
                        stitle = AppContext.context.getString(R.string.health_mission_news_title, 2);
                        sdesc = AppContext.context.getString(R.string.health_mission_news_desc);
                        smsg = "任务完成！";
                        break;
                    case 10005:
                        stitle = AppContext.context.getString(R.string.health_mission_new_user_title);
                        sdesc = AppContext.context.getString(R.string.health_mission_new_user_desc);
                        smsg = "任务完成！";
                        break;
                    default:
                        break;
                }
                // Generic missions, including unknown ids in the default branch, are added in
                // input order.
                Mission mission = new Mission();
                mission.missionId = var.value;
                mission.received = var.totalCount <= 0;
                mission.reward = var.reportedCount;
                mission.title = stitle;
                mission.subtitle = sdesc;
                mission.message = smsg;
                missionList.add(mission);
            }

            // Specialised missions go after all generic ones, in this order: walk, then 10007,
            // then 10001. The walk mission is added only when its isPairedStep check returns true.
            if (walkMission.isPairedStep()) {
                missionList.add(walkMission);
            }
            if (downloadMission != null) {
                missionList.add(downloadMission);
            }
            if (firstDownloadMission != null) {
                missionList.add(firstDownloadMission);
            }
            return missionList;
        }
        return null;
    }
}
