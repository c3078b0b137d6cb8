/*
 * Overrides the intent for opening the system contacts screen with one whose action is the
 * contacts list-default action, with no data, component or extras set.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;
import android.content.Intent;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class LG_C660_UtilsDao extends UtilsDao {

    public LG_C660_UtilsDao(Context context) {
        super(context);
    }

    /**
     * LGC660通讯录使用 "com.android.contacts.action.LIST_DEFAULT" 的action打开
     */
    @Override
    public Intent getOpenSysContactIntent() {
        Intent intent = new Intent();
        intent.setAction("com.android.contacts.action.LIST_DEFAULT");
        return intent;
    }

}
