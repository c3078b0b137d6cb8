/*
 * Adjusts the default contact handling for this device: reads skip raw contacts flagged by the
 * is_sim_contact column, group refresh reloads groups directly, and the default add path uses the
 * inherited one-by-one insert. The two reads filter in different places, so their fallbacks to
 * SYSContactDaoV2 fire in different cases.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;
import java.util.List;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;

public class KTouch_W606_ContactDaoV2 extends SYSContactDaoV2 {

    public KTouch_W606_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Replaces the inherited refresh with a single reload of groups.
     */
    @Override
    protected void refreshGroupMap() {
        groupDao.reloadGroups();
    }

    /**
     * Hands items, idList and counts to addOneByOne unchanged and returns its boolean result.
     */
    @Override
    protected boolean AddOneByOneDefault(List<CalendarComponent> items, List<String> idList,
                                         int[] counts) {
        return addOneByOne(items, idList, counts);
    }

    /**
     * The SIM flag is tested in Java, not in the selection, so the parent runs only when there are
     * no undeleted raw contacts at all. Example: three undeleted rows all with flag 1 leave idList
     * unchanged and the parent is not called.
     */
    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    RawContacts.CONTENT_URI,
                    new String[] {RawContacts._ID, "is_sim_contact"},
                    RawContacts.DELETED + "=?",
                    new String[] {"0"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // 只取非 SIM 卡联系人
                    if (cursor.getInt(1)==0) {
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
    
    /**
     * Filters on both deleted and the SIM flag in SQL with arguments 0 and 0, so unlike
     * getAllEntityIdDefault it falls back whenever no non-SIM row exists. The returned cursor is
     * open on its first row and the caller must close it.
     */
    @Override
    protected Cursor queryNumberDefault()
    {
        Cursor contactIDCursor = null;
        try {            
            contactIDCursor = contentResolver.query(
                    RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                    RawContacts.DELETED + "=? AND " + "is_sim_contact" + "=?", new String[] {"0","0"}, null);

        } catch (Throwable e) {
            new StringBuilder("queryNumber Throwable ").append(e.getMessage());
        }

        if (contactIDCursor == null || !contactIDCursor.moveToFirst()) {
            if (contactIDCursor != null) {
                contactIDCursor.close();
            }
            
            return super.queryNumberDefault();
        }
        
        return contactIDCursor;
    }


}
