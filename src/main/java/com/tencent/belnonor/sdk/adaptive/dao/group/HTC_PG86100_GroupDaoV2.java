/*
 * Overrides only fillAccount, copying the DAO's configured account onto written groups when that
 * account is complete.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

/**
 * HTC PG86100 群组适配：帐号名和帐号类型都有效时，写入时带上该帐号
 */
public class HTC_PG86100_GroupDaoV2 extends HTC_Base_THREE_GroupDaoV2 {

    public HTC_PG86100_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues val) {
        // Both key (account name) and value (account type) must be non-null and non-empty;
        // otherwise this method puts no account columns on the row.
        if (accountInfo != null && accountInfo.key != null && accountInfo.key.length() > 0 && accountInfo.value != null && accountInfo.value.length() > 0) {
            val.put(Groups.ACCOUNT_NAME, accountInfo.key);
            val.put(Groups.ACCOUNT_TYPE, accountInfo.value);
        }
    }

}
