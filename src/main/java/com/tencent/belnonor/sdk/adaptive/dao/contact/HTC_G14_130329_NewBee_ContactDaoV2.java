/*
 * Lists and queries raw contacts while skipping rows that are deleted or stored under the SIM
 * account name. getAllEntityId, queryNumberCursor and getAllEntityId4DelAll each query the
 * raw-contacts table through getSimExcludedSelection. When that query returns no rows, each falls
 * back to its superclass version. The first two also append getExtraSelection, and the delete-all
 * listing does not.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class HTC_G14_130329_NewBee_ContactDaoV2 extends SYSContactDaoV2 {
    
    public HTC_G14_130329_NewBee_ContactDaoV2(Context context) {
        super(context);
    }

    // Raw contacts that are not deleted and not stored on the SIM account
    protected String getSimExcludedSelection() {
        return "deleted = 0 AND account_name <> 'SIM'";
    }
    
    /**
     * Adds each matching raw-contact _ID to ids. Any Throwable is logged and swallowed, including
     * one thrown by the superclass fallback, so ids can be left partly filled or empty and the
     * caller gets no signal.
     */
    @Override
    protected void getAllEntityId(ArrayList<String> ids) {
        Cursor c = null;
        try {
            String where = getExtraSelection();        
            // The extra selection is joined directly after the closing parenthesis with no
            // separator, so whatever it returns has to start with its own operator or be empty.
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
            Logger.e("HTC_G14_130329_NewBee_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
            ErrorLogDelegate.logMessage("getAllEntityId Throwable " + e.getMessage());
        } finally {
            // Closing has its own guard, so a failure here is only logged and does not replace the
            // outcome of the query.
            try {
                if(c != null) {
                    c.close();                
                }
            } catch (Exception e) {
                Logger.e("HTC_G14_130329_NewBee_ContactDaoV2", "exception when close cursor : " + e.getMessage());
            }
        }
    }
    
    /**
     * Returns a cursor over matching _IDs that has already been moved to its first row. A null
     * result, an empty result or a failed query leads to the superclass cursor instead. The caller
     * owns the returned cursor and must close it.
     */
    @Override
    protected Cursor queryNumberCursor() {                                        
        Cursor c = null;
        try {
            String where = getExtraSelection();
            c = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, 
                    "("+getSimExcludedSelection()+")" + where, null, null);                
        } catch (Throwable e) {
            Logger.e("HTC_G14_130329_NewBee_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
        }
        
        if(c == null || !c.moveToFirst()) {
            // An empty cursor is closed before it is replaced, so it does not leak.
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
            // Only the SIM exclusion is used here, without the extra selection, so the delete-all
            // list can be wider than the one getAllEntityId builds.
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
            Logger.e("HTC_G14_130329_NewBee_ContactDaoV2", "getAllEntityId4DelAll Throwable " + e.getMessage());
        } finally {
            if(c != null) {
                c.close();
            }
        }
    }

}
