/*
 * Inherits all read behaviour from its parent and overrides only fillAccount, so every group
 * written through it gets the same fixed account name and type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

/**
 * HTC ONE X 群组适配：写入时带帐号和帐号类型
 */
public class HTC_One_X_GroupDaoV2 extends HTC_Favorite_GroupDaoV2 {

    public HTC_One_X_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues val) {
        val.put(Groups.ACCOUNT_NAME, "pcsc");
        val.put(Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

}
