/*
 * Checks whether the launcher has a shortcut with the given label, but only while a pending-check
 * flag is set in prefs. Once more than an hour has passed since the stored start time, the flag is
 * cleared, yet this run still does one last lookup. The lookup runs on BackgroundExecutor: on
 * success it reports 32195 and tells ShortcutChecker the shortcut was created; on failure it
 * reports 32194. When the flag is false, nothing runs and no result is saved.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import app.AppContext;

import executor.BackgroundExecutor;

import com.tencent.belnonor.sdk.adaptive.core.LauncherDao;
import com.tencent.belnonor.ui.utils.shortcut.ShortcutChecker;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

/**
 * 检查“手机资料医生”快捷方式是否已创建
 */
public class CheckShortcutCreateTask extends BgTaskBase {

    public CheckShortcutCreateTask(int taskType, Object taskData) {
        super(taskType, taskData);
    }

    @Override
    public void run() {
        if (SharedPrefsSettings.getInstance().getBoolean(
                "W_H_N_T_C_K_S_H_R_T_R_U_T",
                false)) {
            long lastStartShortcutTime = SharedPrefsSettings.getInstance().getLong("L_S_T_S_T_C_K_S_T_T", 0);
            long now = System.currentTimeMillis();
            // Math.abs also treats a start time more than an hour in the future as expired, such
            // as after the clock has been set back.
            if (Math.abs(now - lastStartShortcutTime) > 60 * 60 * 1000) {
                //距记录的时间已超过1小时，不再需要检查快捷方式是否存在
                SharedPrefsSettings.getInstance().putBoolean(
                        "W_H_N_T_C_K_S_H_R_T_R_U_T",
                        false);
            }

            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (LauncherDao.isShortcutExit(AppContext.context, "手机资料医生") == LauncherDao.ShortcutExistState.EXIST) {
                        SoftUseUploadController.reportCount(32195, false);
                        SharedPrefsSettings.getInstance().putBoolean(
                                "W_H_N_T_C_K_S_H_R_T_R_U_T",
                                false);

                        ShortcutChecker.getInstance().cancelTimeCheck();
                        ShortcutChecker.getInstance().onShortcutCreated();
                    } else if (SharedPrefsSettings.getInstance().getBoolean("W_H_N_T_C_K_S_H_R_T_R_U_T", true)) {
                        SoftUseUploadController.reportCount(32194, false);
                        ShortcutChecker.getInstance().onShortcutCreateFailed();
                    }
                }
            });

            // The result is saved right after the lookup is queued, before the background check
            // finishes.
            saveResult(null, false);
        }
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
