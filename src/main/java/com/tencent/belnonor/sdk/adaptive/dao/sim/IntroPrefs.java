/*
 * Builds the intent that opens the system contacts list. Only the default-list action is set, with
 * no component or data, so the system resolves which activity handles it.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class IntroPrefs extends UtilsDao {
    public IntroPrefs(Context context) {
        super(context);
    }

    @Override
    public Intent getOpenSysContactIntent() {
        Intent mIntent = new Intent();
        mIntent.setAction("com.android.contacts.action.LIST_DEFAULT");
        return mIntent;
    }
}
