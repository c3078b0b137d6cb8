/*
 * Limits legacy People-table contacts to those whose _sync_account is "phone", both when reading
 * and when writing. getAllEntityIdDefault fetches every person with its account column, and
 * getAllEntityIdDefault_2 then filters that cursor row by row. queryNumberDefault applies the
 * filter in the query itself. The two write hooks stamp the same account value, so contacts
 * written through this class match the filters used to read them back.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

import com.tencent.transfer.services.dataprovider.dao.contact.SYSContactDaoV1;

import java.util.ArrayList;

public class LG_GT540_ContactDaoV2 extends SYSContactDaoV1
{
    @Override
    protected Cursor getAllEntityIdDefault() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Contacts.People.CONTENT_URI,
                    new String[] { "_id", "_sync_account" }, null, null, ODERBYID);
        } catch (Throwable e) {
            new StringBuilder("getAllEntityId Throwable ").append(e.getMessage());
        }
        if ((cursor != null) && (cursor.moveToFirst())) {
            return cursor;
        }
        if (cursor != null) {
            cursor.close();
        }
        return super.getAllEntityIdDefault();
    }

    @Override
    protected void getAllEntityIdDefault_2(ArrayList<String> list, Cursor cursor) {
        if (cursor != null) {
            // The cursor returned by getAllEntityIdDefault is already on its first row, and
            // rewinding to -1 lets the moveToNext loop visit that row too.
            cursor.moveToPosition(-1);
        }
        while ((cursor != null) && (cursor.moveToNext())) {
            String account = cursor.getString(1);
            // The comparison is case-sensitive and a null account fails it, so such rows are
            // skipped.
            if (!"phone".equals(account))
                continue;
            list.add(cursor.getString(cursor.getColumnIndex("_id")));
        }
    }
    @Override
    protected Cursor queryNumberDefault() {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Contacts.People.CONTENT_URI,
                    new String[] { "_id" }, "_sync_account=?", new String[] { "phone" },
                    null);
        } catch (Throwable e) {
            new StringBuilder("queryNumber Throwable ").append(e.getMessage());
        }
        if ((cursor != null) && (cursor.moveToFirst())) {
            return cursor;
        }
        if (cursor != null) {
            cursor.close();
        }
        return super.queryNumberDefault();
    }

    @Override
    protected void addUserDefaultValuesDefault() {
        values.put("_sync_account", "phone");
    }

    @Override
    protected void addUpdateUserDefault() {
        values.put("_sync_account", "phone");
    }

    public LG_GT540_ContactDaoV2(Context context)
    {
        super(context);
    }
}
