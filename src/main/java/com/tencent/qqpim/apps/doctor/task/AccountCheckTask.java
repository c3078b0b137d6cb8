/*
 * Sets skipped for the account check using one of two rule sets, chosen by
 * PlatformInfo.isSupported(). On an unsupported platform, invalid settings are refreshed and give
 * true, a logged-out user gives true, and otherwise it is false. On a supported one, a logged-out
 * user gives true and an account type other than 1 gives false. Type 1 triggers a bind-info
 * request whose outcome decides the flag and is also saved through DoctorUtil.setBackupAlertShown.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.qqpim.apps.doctor.util.DoctorUtil;
import com.tencent.belnonor.sdk.apps.account.AccountInfoImpl;
import com.tencent.qqpim.sdk.apps.security.BindInfoRequester;
import com.tencent.qqpim.sdk.setting.SettingFileChecker;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class AccountCheckTask extends DoctorTask {

    public AccountCheckTask(Checker runnable) {
        super(runnable);
        this.taskType = 1;
    }

    @Override
    public CheckContext executeCheck() {
        final CheckContext result;
        if (!PlatformInfo.isSupported()) {
            result = new CheckContext();
            result.total = 1;
            result.max = 0;

            // Settings are refreshed during the check itself. That run reports true, and login
            // status is not examined until a later check finds the settings valid.
            if (!SettingFileChecker.checkSettingsValid()) {
                SettingFileChecker.refreshSettings();
                result.skipped = true;
            } else if (!AccountInfoImpl.getInstance().isLogined()) {
                result.skipped = true;

            } else {
                result.skipped = false;

            }
        } else {
            result = new CheckContext();
            result.total = 1;
            result.max = 0;

            if (!AccountInfoImpl.getInstance().isLogined()) {
                result.skipped = true;

            } else if (AccountInfoImpl.getInstance().getAccountType() != 1) {
                result.skipped = false;

            } else {
                BindInfoRequester bindInfoRequester = new BindInfoRequester();
                boolean request = bindInfoRequester.requestBindInfo();
                // skipped is the negation of the request result: true gives false, false gives
                // true. The raw request value is what setBackupAlertShown stores.
                result.skipped = request ? false : true;
                DoctorUtil.setBackupAlertShown(request);
            }

        }
        return result;
    }

    @Override
    public void startResultActivity(Activity context, int requestCode) {
        // requestCode is ignored and startActivity is used, so no result comes back to the caller.
        Intent intent = new Intent(context, DoctorDetectNewActivity.class);
        context.startActivity(intent);

    }
}
