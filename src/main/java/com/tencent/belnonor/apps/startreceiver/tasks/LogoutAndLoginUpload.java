/*
 * Compares the logged-in account with the account stored under L_A, reports whether they match,
 * then clears L_A.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import account.AccountApiProvider;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

/**
 * 退出登录上传
 *
 */
public class LogoutAndLoginUpload extends BgTaskBase {

    private static final String TAG = LogoutAndLoginUpload.class.getSimpleName();

    public LogoutAndLoginUpload(int priority, Object param) {
        super(priority, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "LogoutAndLoginUpload RUN");

        // All three must hold: logged in, a non-blank current account and a non-blank stored
        // value. Otherwise nothing is reported and L_A is left untouched for a later run.
        if (AccountApiProvider.getAccount().isLogined()
                && StringUtil.isBlank(AccountApiProvider.getAccount().getAccount()) == false
                && StringUtil.isBlank(SharedPrefsSettings.getInstance().getString("L_A", "")) == false) {

            // Both outcomes blank L_A, so each stored value is counted at most once. Equal
            // accounts report 35893, and different ones report 35892.
            if (AccountApiProvider.getAccount().getAccount().equals(SharedPrefsSettings.getInstance().getString("L_A", ""))) {
                // 同一个用户
                SoftUseUploadController.reportCount(35893, false);
                // 清除数据
                SharedPrefsSettings.getInstance().putString("L_A", "");
            } else {
                // 不同一个用户
                SoftUseUploadController.reportCount(35892, false);
                // 清除数据
                SharedPrefsSettings.getInstance().putString("L_A", "");
            }
        }

    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
