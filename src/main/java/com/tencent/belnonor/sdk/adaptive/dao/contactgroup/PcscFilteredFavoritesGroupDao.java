/*
 * Uses the parent's title filter and locale rules and writes only the fixed pcsc account name and
 * type, with no visibility flag.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

public class PcscFilteredFavoritesGroupDao extends AbstractFilteredGroupDao {

    public PcscFilteredFavoritesGroupDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv) {
        cv.put(ContactsContract.Groups.ACCOUNT_NAME, "pcsc");
        cv.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }
}
