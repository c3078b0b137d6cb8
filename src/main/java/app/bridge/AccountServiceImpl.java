/*
 * Adapts the app's account API to the account interface a_2. The first a() copies the current
 * account's identifiers into a new MainAccountInfo. The token method answers at once through the
 * callback with a single Bundle. The Bundle action method returns null.
 */
package app.bridge;

import android.os.Bundle;

import account.AccountApiProvider;
import account.AccountInfoApi;

import com.tencent.ep.common.adapt.iservice.account.AccountInfo;
import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class AccountServiceImpl implements com.tencent.ep.common.adapt.iservice.account.a_2 {

    private static final String logTag = "a";

    /**
     * Builds a new snapshot on each call from one AccountInfoApi lookup, so all fields come from
     * the same account object.
     */
    @Override
    public MainAccountInfo a() {
        Logger.i(logTag, "getMainAccountInfo");

        AccountInfoApi mAccountInfo = AccountApiProvider.getAccount();
        MainAccountInfo mainAccountInfo = new MainAccountInfo();
        mainAccountInfo.f = mAccountInfo.getSecondaryId();
        AccountInfo ai = new AccountInfo();
        ai.d = mAccountInfo.getAccount();
        ai.c = mAccountInfo.getOpenId();
        ai.b = mAccountInfo.getAccount();
        ai.e = mAccountInfo.getUserToken();
        // Fill the slot that matches the current account type
        switch (mAccountInfo.getAccountType()) {
            // Type 2 sets only e to the account string. Type 7 puts the shared AccountInfo in c,
            // and type 10 puts it in b. Any other type leaves e, c and b unset, so only f is
            // filled.
            case 2:
                mainAccountInfo.e = mAccountInfo.getAccount();
                break;
            case 7:
                mainAccountInfo.c = ai;
                break;
            case 10:
                mainAccountInfo.b = ai;
                break;
        }

        return mainAccountInfo;
    }

    /**
     * Ignores requestCode, options and force. It calls back synchronously with code 0 and a list
     * holding one Bundle whose token_value is the secondary id.
     */
    @Override
    public void a(String account, int requestCode, int options, boolean force,
                  com.tencent.ep.common.adapt.iservice.account.b_2 callback) {
        Logger.i(logTag, "getToken  account :" + account);
        ArrayList<Bundle> ret = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putInt("token_type", 0);
        bundle.putString("token_value", AccountApiProvider.getAccount().getSecondaryId());
        ret.add(bundle);
        callback.a(0, account, requestCode, ret);
    }

    /**
     * Returns null for every action and argument Bundle.
     */
    @Override
    public Bundle a(String action, Bundle args) {
        return null;
    }

}
