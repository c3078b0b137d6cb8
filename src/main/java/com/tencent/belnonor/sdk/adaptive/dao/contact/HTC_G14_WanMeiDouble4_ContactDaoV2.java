/*
 * Lists and queries raw contacts while skipping deleted rows and rows whose account type matches
 * the fixed SIM type string. getAllEntityId, queryNumberCursor and getAllEntityId4DelAll each
 * query the raw-contacts table through getSimExcludedSelection. When that query returns no rows,
 * each falls back to its superclass version. Only the first two add getExtraSelection.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class HTC_G14_WanMeiDouble4_ContactDaoV2 extends SYSContactDaoV2 {

    public HTC_G14_WanMeiDouble4_ContactDaoV2(Context context) {
        super(context);
    }
    
    // Raw contacts that are not deleted and whose account type is not the SIM one
    protected String getSimExcludedSelection() {
        // The explicit null test keeps rows that have no account type. In SQL, NULL <> value
        // evaluates to NULL, so without this test those rows would be dropped.
        return "deleted = 0 AND (account_type is null or account_type <> 'com.anddroid.contacts.sim')";
    }
    
    /**
     * Adds each matching _ID to ids. Any Throwable is logged and swallowed, including one thrown
     * by the superclass fallback, so ids can end up partial or empty.
     */
    @Override
    protected void getAllEntityId(ArrayList<String> ids) {
        Cursor c = null;
        try {
            String where = getExtraSelection();        
            c = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, 
                    "(" + getSimExcludedSelection() + ")" + where, null, null);
            if(c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {                
                    ids.add(c.getString(0));
                    c.moveToNext();
                }
            }
            else {
                // Nothing matched: fall back to the default query
                super.getAllEntityId(ids);
            }
        } catch (Throwable e) {
            Logger.e("HTC_G14_WanMeiDouble4_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
            ErrorLogDelegate.logMessage("getAllEntityId Throwable " + e.getMessage());
        } finally {
            // Closing has its own guard, so a close failure is logged without hiding the outcome
            // of the query.
            try {
                if(c != null) {
                    c.close();                
                }
            } catch (Exception e) {
                Logger.e("HTC_G14_WanMeiDouble4_ContactDaoV2", "exception when close cursor : " + e.getMessage());
            }
        }
    }
    
    /**
     * Returns a cursor of matching _IDs that is already on its first row. A null cursor, an empty
     * cursor or a failed query falls back to the superclass cursor after any empty cursor is
     * closed. The caller must close the result.
     */
    @Override
    protected Cursor queryNumberCursor() {                                        
        Cursor c = null;
        try {
            String where = getExtraSelection();
            c = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, 
                    "("+getSimExcludedSelection()+")" + where, null, null);                
        } catch (Throwable e) {
            Logger.e("HTC_G14_WanMeiDouble4_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
        }
        
        if(c == null || !c.moveToFirst()) {
            if(c != null) {
                c.close();
            }
            c = super.queryNumberCursor();
        }
        return c;
    }
    
    @Override
    protected void getAllEntityId4DelAll(ArrayList<String> ids) {
        Cursor c = null;
        try {            
            // Omits the extra selection, so the delete-all list covers every non-deleted, non-SIM
            // raw contact.
            c = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, 
                    getSimExcludedSelection(), null, null);
            if(c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    ids.add(c.getString(0));
                    c.moveToNext();
                }
            }
            else {
                super.getAllEntityId4DelAll(ids);
            }
        } catch (Throwable e) {
            Logger.e("HTC_G14_WanMeiDouble4_ContactDaoV2", "getAllEntityId4DelAll Throwable " + e.getMessage());
        } finally {
            if(c != null) {
                c.close();
            }
        }
    }

}
