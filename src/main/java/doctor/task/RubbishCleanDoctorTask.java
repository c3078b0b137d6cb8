/*
 * Runs the junk-file check for task 1015. execute keeps the listener and a fresh card in fields.
 * It then either registers scanCallback with RubbishCleaner (when more than 10 minutes have passed
 * since "K_L_T_H_D_R_C") or reports a hidden card at once. The callback later reports through
 * those fields. launch writes the current time to that key, so an execute within the next 10
 * minutes skips the scan. handleResult simply reruns execute.
 */
package doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.belnonor.apps.rubbishclean.ui.RubbishCleanActivity;
import com.tencent.belnonor.apps.obterel.install.ui.Jump2WechatCleanAppDialogActivity;
import com.tencent.belnonor.jumpcontroller.CleanGuideLauncher;
import com.tencent.wscl.wslib.platform.FileLog;

import app.launcher.AppLauncher;
import app.share.PrefsCache;
import clean.CleanListener;
import clean.RubbishCleaner;
import prefs.SharedPrefsSettings;
import recommend.model.CardItem;
import tmsdkforclean.fg.module.cleanV2.RubbishEntity;
import tmsdkforclean.fg.module.cleanV2.RubbishHolder;

/**
 * 垃圾清理
 *
 */
public class RubbishCleanDoctorTask extends DoctorTask {

    public RubbishCleanDoctorTask() {
        super(1015, 5);
    }

    /**
     * Replaced on every execute, so the callback reports to whichever listener and card the latest
     * execute stored; it reads both fields, which means execute must have run first.
     */
    private DoctorTaskListener listener;
    private CardItem result;


    @Override
    public void execute(DoctorTaskListener listener) {
        FileLog.logInfo(toString(), "run");
        listener.notifyStatus(getTaskId());

        this.listener = listener;
        this.result = new CardItem();
        result.code = getTaskId();
        result.type = getCategory();

        long lastCheckTime = SharedPrefsSettings.getInstance().getLong("K_L_T_H_D_R_C", 0L);
        // 600,000 ms. Example: launched at T and executed again at T + 5 min, the task reports a
        // hidden card; the test is strict, so exactly 600,000 ms still skips.
        long ruleTime = 10 * 60 * 1000; // 10 分钟
        if (System.currentTimeMillis() - lastCheckTime > ruleTime) {

            // This only registers the callback; the card arrives later, from onSizeUpdated or
            // onScanReset.
            RubbishCleaner.getInstance().addScanListener(scanCallback);

        } else {
            //十分钟以内上报无新垃圾
            result.visible = false;
            // The "DOCTOR_REBBISH_FILE_ISNEED_SHOW" cache mirrors the visible flag on this path
            // and in onSizeUpdated, but not in onScanReset.
            PrefsCache.getInstance().putBoolean("DOCTOR_REBBISH_FILE_ISNEED_SHOW", result.visible);
            listener.notifyResult(getTaskId(), result);
        }
    }

    private CleanListener scanCallback = new CleanListener() {
        @Override
        public void onScanReset() {
            FileLog.logInfo(RubbishCleanDoctorTask.this.toString(), "scanFail");
            result.visible = false;
            listener.notifyResult(getTaskId(), result);
        }

        @Override
        public void onScanFinished(RubbishHolder holder) {
            FileLog.logInfo(RubbishCleanDoctorTask.this.toString(), "scanSuccess");
        }

        @Override
        public void onRubbishFound(RubbishEntity entity) {
            FileLog.logInfo(RubbishCleanDoctorTask.this.toString(), "onFound");
        }

        @Override
        public void onCleanFinished() {
            FileLog.logInfo(RubbishCleanDoctorTask.this.toString(), "cleanSuccess");
        }

        @Override
        public void onCleanCanceled() {
            FileLog.logInfo(RubbishCleanDoctorTask.this.toString(), "cleanFail");
        }

        // The raw size is saved before the integer division by 1,048,576. Example: 5,000,000 gives
        // a visible card with timestamp 4; 500,000 gives a visible card with timestamp 0.
        @Override
        public void onSizeUpdated(long size) {
            FileLog.logInfo(RubbishCleanDoctorTask.this.toString(), "onScanSuccess " + size);

            SharedPrefsSettings.getInstance().putLong("RUBBISH_TOOL_SCAN_SIZE_LAST_TIME", size);
            if (size > 0) {
                result.visible = true;
            } else {
                result.visible = false;
            }
            PrefsCache.getInstance().putBoolean("DOCTOR_REBBISH_FILE_ISNEED_SHOW", result.visible);
            size = size / (1024 * 1024);
            result.timestamp = size;
            listener.notifyResult(getTaskId(), result);
        }
    };


    @Override
    public void launch(final Activity activity, int requestCode) {
        FileLog.logInfo(toString(), "action");
        // Stamped before the clean screen opens, so the next execute within 10 minutes reports no
        // junk.
        SharedPrefsSettings.getInstance().putLong("K_L_T_H_D_R_C",System.currentTimeMillis());
        CleanGuideLauncher.openRubbishClean(activity, new RubbishCleanActivity.RubbishCleanListener() {
            @Override
            public void onCleanRequested() {
            }

            @Override
            public void onCleanConfirmed(Activity sender) {
                // When neither of the two packages is installed, the install guide opens;
                // otherwise the dialog activity opens. Both receive 4.
                if (!AppLauncher.isAppInstalled("com.tencent.qqpimsecure")
                        && !AppLauncher.isAppInstalled("android.lite.clean")) {
                    CleanGuideLauncher.jumpToCleanInstall(4);
                } else {
                    Jump2WechatCleanAppDialogActivity.jumpToMe(4);
                }
            }
        });
    }

    @Override
    public void handleResult(Activity activity, int requestCode, Intent data,
                             DoctorTaskListener listener) {
        // Reruns the whole check; within 10 minutes of launch this takes the hidden-card branch.
        execute(listener);
    }
}
