/*
 * Writes every group row under a fixed unconnected account, flagged for sync and dirty, with sync3
 * set to a marker value. Any supplied account is ignored.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

public class BlurUnconnectedSyncDao extends SYSContactGroupDaoV2 {

    public BlurUnconnectedSyncDao(Context context)
    {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues cv)
    {
        cv.put("account_name", "Contacts");
        cv.put("account_type", "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT");
        // Both flags are written as integer 1.
        cv.put("should_sync", Integer.valueOf(1));
        cv.put("dirty", Integer.valueOf(1));
        cv.put("sync3", "blur");
    }
}
