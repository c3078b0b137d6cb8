/*
 * Contact DAO that keeps all of SYSContactDaoV2's behaviour and changes only the account values
 * set through applyAccountValues.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class Apanda_A100_ContactDaoV2 extends SYSContactDaoV2 {

    /**
     * 构造函数
     * @param context 上下文
     */
    public Apanda_A100_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Puts null into both the account name and the account type on the builder. It returns the
     * same builder so the caller can keep chaining.
     */
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, null)
                .withValue(RawContacts.ACCOUNT_TYPE, null);
    }
}
