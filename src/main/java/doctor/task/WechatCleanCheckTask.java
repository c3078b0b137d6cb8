/*
 * Decides whether to show a chat-cleanup card in the doctor scan, and opens the cleanup scanner
 * when that card is launched. execute reports status, waits one second, then makes the card
 * visible only if more than ten minutes have passed since the last launch timestamp, the
 * rubbish-file report flag is not set, and WechatCleanSDK reports support. launch stores that
 * timestamp before opening the scanner, which starts the ten-minute suppression. handleResult
 * re-runs execute so the card is refreshed when the user returns.
 */
package doctor.task;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.tencent.belnonor.apps.obterel.install.ui.Jump2WechatCleanAppDialogActivity;
import com.tencent.belnonor.jumpcontroller.CleanGuideLauncher;
import com.tencent.qqpimsecure.wechatclean.WechatCleanSDK;
import com.tencent.wscl.wslib.platform.FileLog;
import app.launcher.AppLauncher;
import app.share.PrefsCache;
import prefs.SharedPrefsSettings;
import recommend.model.CardItem;

public class WechatCleanCheckTask extends DoctorTask {
    public WechatCleanCheckTask() {
        // Passes 1014 and 5 to DoctorTask; execute copies getTaskId() and getCategory() from it
        // into the card's code and status.
        super(1014, 5);
        FileLog.logInfo(this.toString(), "constructor");
    }

    @Override
    public void execute(@NonNull DoctorTaskListener listener) {
        FileLog.logInfo(this.toString(), "checking ");
        // Status is reported before the one-second wait, so the listener sees the task start
        // before any result arrives.
        listener.notifyStatus(getTaskId());
        CardItem cardItem = new CardItem();
        cardItem.status = getCategory();
        cardItem.code = getTaskId();
        try {
            // Blocks the calling thread for one second; if interrupted, the wait ends early and
            // the check still runs.
            Thread.sleep(1000);
        } catch(InterruptedException ie) {
            ie.printStackTrace();
        }
        // Defaults to 0 when launch has never run, so the elapsed-time test passes on first use.
        long lastCheckTime = SharedPrefsSettings.getInstance().getLong("K_L_T_H_D_W_C", 0L);
        boolean isWechatCleanReport = PrefsCache.getInstance().getBoolean("DOCTOR_REBBISH_FILE_ISNEED_SHOW", false);//这个报告是否存在
        boolean need_clean_wechat = false;
        // Example: last launch at T and check at T + 5 min gives 300000 ms, not above 600000, so
        // the card stays hidden; at T + 11 min the SDK is asked.
        if (((System.currentTimeMillis() - lastCheckTime > 10 * 60 * 1000) && !isWechatCleanReport)) {
            need_clean_wechat = WechatCleanSDK.isWechatCleanSupport();
        } else {
            FileLog.logInfo(this.toString(), "一段时间内不重复出现");
        }
        cardItem.visible = need_clean_wechat;
        FileLog.logInfo(this.toString(), "check finished，needClean=" + need_clean_wechat);
        // A result is always delivered, even when the card is hidden, so the listener can finish
        // this task.
        listener.notifyResult(getTaskId(), cardItem);
    }

    @Override
    public void launch(Activity activity, int requestCode) {
        // Written before the scanner opens, so the card is suppressed for ten minutes after any
        // launch, even one the user abandons.
        SharedPrefsSettings.getInstance().putLong("K_L_T_H_D_W_C", System.currentTimeMillis());
        WechatCleanSDK.startWechatScanner(activity, new WechatCleanSDK.OnWechatCleanListener() {
            @Override
            public void onScanFinish(long wechatTrashSize) {
                FileLog.logInfo(this.toString(), "onScanFinish " + wechatTrashSize);
            }

            @Override
            public void onOnekeyClean(long cleanedSize) {
                FileLog.logInfo(this.toString(), "onOneKeyClean " + cleanedSize);
            }

            @Override
            public void onSelmeVioClick() {
                FileLog.logInfo(this.toString(), "onSelmeVioClick ");
                // If either package is installed, the dialog activity is opened with 2; otherwise
                // the install guide is opened with 0x01.
                if (AppLauncher.isAppInstalled("com.tencent.qqpimsecure") || AppLauncher.isAppInstalled("android.lite.clean")) {
                    Jump2WechatCleanAppDialogActivity.jumpToMe(2);
                } else {
                    CleanGuideLauncher.jumpToCleanInstall(0x01);
                }
            }
        });
    }

    @Override
    public void handleResult(Activity activity, int requestCode, Intent intent, DoctorTaskListener listener) {
        // Re-runs the whole check, including the one-second wait; because launch just stored a
        // fresh timestamp, the card comes back hidden for ten minutes.
        execute(listener);
    }
}
