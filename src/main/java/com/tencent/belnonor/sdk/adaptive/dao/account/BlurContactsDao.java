/*
 * Adapts restore to Motorola Blur contacts. New raw contacts get account "Contacts" with the Blur
 * unconnected-account type, plus sync1 0 and sync3 "blur". The group named AllBlurContacts is the
 * default group.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

/**
 * 摩托罗拉Motoblur
 */
public class BlurContactsDao extends SYSContactDaoV2 {

    public BlurContactsDao(Context context) {
        super(context);
    }

    @Override
    protected int getDefaultGroupId() {
        return getGroupId("AllBlurContacts");
    }

    @Override
    protected void hasDrfaultGroupDefault(ArrayList opData, int hasDrfaultGroup,
                                          int dataStartPos) {
        // Passes the default-group case, with its data list and positions, to the superclass's
        // category handling.
        handleOperationsFromCategory(opData, hasDrfaultGroup, dataStartPos);
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder builder) {
        return builder.withValue(RawContacts.ACCOUNT_NAME, "Contacts")
                .withValue(RawContacts.ACCOUNT_TYPE,
                        "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT").withValue(RawContacts.SYNC1, 0)
                        .withValue(RawContacts.SYNC3, "blur");// sync3
    }
}
