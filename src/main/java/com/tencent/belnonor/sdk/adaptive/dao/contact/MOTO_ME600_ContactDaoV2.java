/*
 * Adapts SYSContactDaoV2 so that new raw contacts go into a fixed unconnected local account with
 * sync1 0 and sync3 set. Batch group handling goes to handleOperationsFromCategory. The default
 * group is looked up by its ASCII name.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

public class MOTO_ME600_ContactDaoV2 extends SYSContactDaoV2
{

    public MOTO_ME600_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder)
    {
        // sync1 is written as the Integer 0, not the string "0". A reader that filters on "sync1
        // is not null", as MOTO_ME722_ContactDaoV2 does, matches either form.
        return builder.withValue("account_name", "Contacts").withValue("account_type", "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT").withValue("sync1", Integer.valueOf(0)).withValue("sync3", "blur");
    }

    /**
     * Batch building always goes through handleOperationsFromCategory with the same indexes.
     */
    @Override
    protected final void hasDrfaultGroupDefault(ArrayList<ContentProviderOperation> arraylist, int index, int rawContactInsertIndex)
    {
        handleOperationsFromCategory(arraylist, index, rawContactInsertIndex);
    }

    @Override
    protected final int getDefaultGroupId()
    {
        return getGroupId("AllBlurContacts");
    }
}
