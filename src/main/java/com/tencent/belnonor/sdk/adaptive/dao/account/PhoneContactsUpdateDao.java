/*
 * Extends SYSContactDaoV2 so that updates rewrite a raw contact's starred flag, ringtone and
 * account, while OperationsFromCategory adds nothing to the operation list.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.ContactProperty;
import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;

import java.util.ArrayList;

import app.transfer.BackupItem;

public class PhoneContactsUpdateDao extends SYSContactDaoV2 {

    public PhoneContactsUpdateDao(Context context) {
        super(context);
    }

    @Override
    protected void OperationsFromCategory(ArrayList<ContentProviderOperation> opers, VCardLine obj, int l, int x) {
    }

    @Override
    protected ContentProviderOperation updateDefault(BackupItem _dst, ArrayList<String> vcfElementList, ContactProperty _property) {
        // Targets the raw contact whose _ID equals the backup item's source id; position 1 stars
        // it ('1') and any other position unstars it, e.g. position 2 gives '0'. The label becomes
        // the custom ringtone, and the account is always set to 'Phone contacts'.
        ContentProviderOperation cpop = ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI).withSelection(RawContacts._ID + "=" + _dst.getSourceId(), null)
                .withValue(RawContacts.STARRED, _property.position == 1 ? "1" : "0")
                .withValue(RawContacts.ACCOUNT_NAME, "Phone contacts").withValue(RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts")
                .withValue(RawContacts.CUSTOM_RINGTONE, _property.label).build();
        return cpop;
    }
}
