package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

/**
 * ST25I 精简ROM
 */
public class SE_ST25i_JingJianRom_ContactDaoV2 extends SIM_Base_ContactDaoV2 {

    public SE_ST25i_JingJianRom_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder) {
        return builder
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "Phone contacts")
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
    }

    /**
     * Matches undeleted raw contacts that have no account name or the name "Phone contacts". That
     * is the name insertBatchIdsDefault writes, so the two must stay equal.
     */
    @Override
    protected final String getSelection() {
        StringBuilder sb = new StringBuilder();
        sb.append("deleted = ").append(0)
                .append(" " + " AND (" + ContactsContract.RawContacts.ACCOUNT_NAME + " is null or (" + ContactsContract.RawContacts.ACCOUNT_NAME + " = '"
                        + "Phone contacts" + "'))");
        return sb.toString();
    }

}
