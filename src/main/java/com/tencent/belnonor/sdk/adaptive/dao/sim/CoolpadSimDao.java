/*
 * Switches on one base-class flag by returning true; every other behaviour is inherited.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class CoolpadSimDao extends UtilsDao {
    public CoolpadSimDao(Context context) {
        super(context);
    }

    @Override
    public boolean getCoolpadPhoneNumsAddConversation() {
        return true;
    }
}
