/*
 * Narrows raw-contact ID lookups for one handset model to rows that are not deleted and are marked
 * dirty. getAllEntityIdDefault and queryNumberDefault add the filter string to that clause, while
 * getAllEntityId4DelAll uses the dirty clause alone. Each query that returns no cursor or no rows
 * defers to the superclass method of the same name.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class SE_MT15i_Codename_09_31aug_ContactDaoV2 extends SE_base_ContactDaoV2 {

    public SE_MT15i_Codename_09_31aug_ContactDaoV2(Context c) {
        super(c);
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> allEntityId) {
        Cursor cursor = null;
        try {
            String extraSelection = getFilterString();
            // Any text from getFilterString follows the closing parenthesis directly, so it must
            // begin with its own connector.
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{
                RawContacts._ID,
            }, "(" + getDirtySelection() + ")" + extraSelection, null, null);
            // Reads IDs from column 0; a null or empty result leaves the list to the superclass
            // default lookup.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    allEntityId.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(allEntityId);
            }
        } catch (Throwable e) {
            Logger.e("SE_MT15i_Codename_09_31aug_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected Cursor queryNumberDefault() {
        Cursor cursor = null;
        try {
            String extraSelection = getFilterString();
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{
                    RawContacts._ID
            }, "(" + getDirtySelection() + ")" + extraSelection, null, null);
        } catch (Throwable e) {
            Logger.e("SE_MT15i_Codename_09_31aug_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
        }
        // A non-empty cursor is returned already positioned on its first row; an empty one is
        // closed before the superclass cursor replaces it.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = super.queryNumberDefault();
        }
        return cursor;
    }

    @Override
    protected void getAllEntityId4DelAll(ArrayList<String> allEntityId) {
        Cursor cursor = null;
        try {
            // No filter string is appended here, so delete-all covers every dirty, undeleted raw
            // contact this query matches.
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{
                    RawContacts._ID
            }, getDirtySelection(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    allEntityId.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityId4DelAll(allEntityId);
            }
        } catch (Throwable e) {
            Logger.e("SE_MT15i_Codename_09_31aug_ContactDaoV2", "getAllEntityId4DelAll Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查手机最新被改过的联系人条件
     */
    protected String getDirtySelection() {
        // Yields "deleted = 0 AND  dirty <> 0"; the doubled space does not change the SQL.
        return RawContacts.DELETED + " = 0" + " AND " + " " + RawContacts.DIRTY + " <> 0";
    }
}
