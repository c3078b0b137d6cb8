/*
 * Makes the default add path use the inherited one-by-one insert and restricts the id listing to
 * undeleted raw contacts whose is_sim_contact value is 0. The number query is not overridden here,
 * so it stays the SYSContactDaoV2 version.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;
import java.util.List;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;

public class KUPAI_W711_ContactDaoV2 extends SYSContactDaoV2 {

    public KUPAI_W711_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Hands items, idList and counts to addOneByOne unchanged and returns its result.
     */
    @Override
    protected boolean AddOneByOneDefault(List<CalendarComponent> items, List<String> idList,
                                         int[] counts) {
        return addOneByOne(items, idList, counts);
    }

    /**
     * Rows are filtered by the SIM flag in Java, so the parent method runs only when no undeleted
     * raw contacts exist at all. If every undeleted row is a SIM contact, nothing is added to
     * idList and no fallback happens.
     */
    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID, "is_sim_contact"},
                    RawContacts.DELETED + "=?", new String[]{"0"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // 只取非 SIM 卡联系人
                    if (cursor.getInt(1) == 0) {
                        idList.add(cursor.getString(0));
                    }
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(idList);
            }
        } catch (Throwable t) {
            new StringBuilder("getAllEntityId Throwable ").append(t.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
