/*
 * Works out, as one step of the device check, whether the account needs protection, and opens the
 * matching screen. executeCheck returns a CheckContext with total 2 and max 0. Outside a
 * simplified-Chinese locale, skipped depends only on consent and login. Inside it, skipped depends
 * on login and, for account type 1, on a bind lookup. startResultActivity then opens either the
 * login screen or the security-protection settings screen.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.util.DoctorUtil;
import com.tencent.belnonor.sdk.apps.account.AccountInfoImpl;
import com.tencent.qqpim.sdk.apps.security.BindInfoRequester;
import com.tencent.qqpim.sdk.consent.ConsentManager;
import com.tencent.qqpim.sdk.utils.system.LocaleUtil;
import com.tencent.belnonor.ui.account.AccountIntents;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 设备检测过程中账号对接
 */
public class AccountProtectTask extends DoctorTask {
    private static final String TAG = AccountProtectTask.class.getSimpleName();

    public AccountProtectTask(Checker checker) {
        super(checker);
        // TaskRunner copies taskType into the request context's total, so this value matches the
        // total of 2 that executeCheck sets.
        this.taskType = 2;
    }

    @Override
    public CheckContext executeCheck() {
        if (!LocaleUtil.isSimplifiedChinese()) {
            Logger.i(TAG, "isSimplifiedChinese false");
            CheckContext checkInfo = new CheckContext();
            checkInfo.total = 2;
            checkInfo.max = 0;
            // The consent prompt is shown as a side effect of the check itself, and the result is
            // then marked skipped.
            if (!ConsentManager.isAccepted()) {
                ConsentManager.showPrompt();
                checkInfo.skipped = true;
            } else if (AccountInfoImpl.getInstance().isLogined()) {
                checkInfo.skipped = false;
            } else {
                checkInfo.skipped = true;
            }
            return checkInfo;
        }
        Logger.i(TAG, "isSimplifiedChinese true");
        CheckContext checkInfo = new CheckContext();
        checkInfo.total = 2;
        checkInfo.max = 0;
        if (AccountInfoImpl.getInstance().isLogined()) {
            int accountType = AccountInfoImpl.getInstance().getAccountType();
            Logger.i(TAG, "accountType = " + accountType);
            // Any logged-in account type other than 1 gives skipped false without a bind lookup.
            if (accountType != 1) {
                Logger.i(TAG, "AccountType.ACCOUNT_TYPE_MOBILE");
                checkInfo.skipped = false;
            } else {
                // Only type 1 queries the bind state. skipped is the inverse of bound, so bound
                // gives false, and the raw result is also saved through DoctorUtil.saveBindResult.
                boolean bindResult = new BindInfoRequester().isBound();
                checkInfo.skipped = !bindResult;
                DoctorUtil.saveBindResult(bindResult);
            }
        } else {
            checkInfo.skipped = true;
        }
        return checkInfo;
    }

    @Override
    public void startResultActivity(Activity activity, int requestCode) {
        // The record call runs before any branch, so every launch is counted whichever screen
        // opens.
        UITaskManager.record(30);

        // Logged-out users in a simplified-Chinese locale also get this login intent. Only
        // logged-in users in that locale reach the settings screen, and HAS_BIND is always sent as
        // false there, whatever the saved bind result.
        if (!LocaleUtil.isSimplifiedChinese()) {
            activity.startActivityForResult(AccountIntents.loginIntentNoJump(activity), requestCode);
        } else if (AccountInfoImpl.getInstance().isLogined()) {
            Intent i = new Intent();
            i.setClass(activity, SecurityProtectSettingActivity.class);
            i.putExtra("HAS_BIND", false);
            activity.startActivityForResult(i, requestCode);
        } else {
            activity.startActivityForResult(AccountIntents.loginIntentNoJump(activity), requestCode);
        }

    }
}
