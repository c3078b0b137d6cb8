/*
 * Reads raw contact ids from the "vnd.sec.contact.phone" account first and uses
 * SIM_Acount_Name_ContactDaoV2's defaults when that account yields no rows. Three queries follow
 * this pattern. One returns a cursor for counting, one returns an id list filtered by
 * getFilterString, and one returns an unfiltered id list for delete-all.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

/**
 * 三星：优先读取 vnd.sec.contact.phone 账户下的联系人
 */
public class SumSung_Base_ContactV2 extends SIM_Acount_Name_ContactDaoV2{

    public SumSung_Base_ContactV2(Context context) {
        super(context);
    }
    
    /**
     * Returns an open cursor moved to its first row, which the caller must close. A throw, a null
     * cursor or an empty result causes any cursor to be closed and super.queryNumberDefault() to
     * be returned instead.
     */
    @Override
    protected Cursor queryNumberDefault() {
        Cursor nCursor = null;
        try {
            // This text is appended right after the closing parenthesis, so it must continue the
            // WHERE clause.
            String SIMCardSelection = getFilterString();
            nCursor = this.contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                    "(deleted = 0 AND account_name = ?)" + SIMCardSelection, new String[]{
                        "vnd.sec.contact.phone"
                    }, null);
        } catch (Throwable e) {
            Logger.e("SumSung_Base_ContactV2", "queryNumber Throwable " + e.getMessage());
        }
        if (nCursor == null || !nCursor.moveToFirst()) {
            if (nCursor != null) {
                nCursor.close();
                nCursor = null;
            }
            nCursor = super.queryNumberDefault();
        } 
        return nCursor;
    }
    
    /**
     * Adds each id to arrayList as a string. On a null or empty result the superclass fills the
     * list; a throw is only logged and may leave the list partly filled.
     */
    @Override
    protected void getAllEntityIdDefault(ArrayList<String> arrayList) {
        Cursor nCursor = null;
        try {
            String SIMCardSelection = getFilterString();
            nCursor = this.contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                    "(deleted = 0 AND account_name = ?)" + SIMCardSelection, new String[]{
                        "vnd.sec.contact.phone"
                    }, null);
            if (nCursor != null && nCursor.moveToFirst()) {
                for (; !nCursor.isAfterLast(); nCursor.moveToNext()) {
                    arrayList.add(nCursor.getString(0));
                }
            } else {
                super.getAllEntityIdDefault(arrayList);
            }
        } catch (Throwable e) {
            Logger.e("SumSung_Base_ContactV2", "getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (nCursor != null)
                nCursor.close();
        }
    }
    
    /**
     * Omits the filter string so every non-deleted row under the account is listed. It has no
     * early return, but like the others it falls back on an empty result and closes the cursor in
     * finally.
     */
    @Override
    protected void getAllEntityId4DelAll(ArrayList<String> arrayList) {
        Cursor nCursor = null;
        try {
            nCursor = this.contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                    "deleted = 0 AND account_name = ?", new String[]{
                        "vnd.sec.contact.phone"
                    }, null);
            if (nCursor != null && nCursor.moveToFirst()) {
                for (; !nCursor.isAfterLast(); nCursor.moveToNext()) {
                    arrayList.add(nCursor.getString(0));
                }
            } else {
                super.getAllEntityId4DelAll(arrayList);
            }
        } catch (Throwable e) {
            Logger.e("SumSung_Base_ContactV2", "getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (nCursor != null)
                nCursor.close();
        }
    }
}
