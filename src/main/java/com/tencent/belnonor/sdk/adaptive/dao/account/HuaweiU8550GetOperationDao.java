/*
 * Turns on the base DAO's alternative get-operation path by returning true from its
 * device-specific hook. Nothing else is overridden.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

public class HuaweiU8550GetOperationDao extends SYSContactDaoV2 {

    public HuaweiU8550GetOperationDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected boolean isChangeTheGetOperationFromQQ_ForHuaweiU8550() {
        return true;
    }

}
