/*
 * Skips raw contacts that are deleted or stored under the SIM account name, and writes new raw
 * contacts under a fixed account. getAllEntityId, queryNumberCursor and getAllEntityId4DelAll each
 * query the raw-contacts table through getSimExcludedSelection. When that query returns nothing,
 * each falls back to its superclass version. Only the first two append getExtraSelection.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class HTC_G14_Xda_Viper_ContactDaoV2 extends SYSContactDaoV2 {
        
    public HTC_G14_Xda_Viper_ContactDaoV2(Context context) {
        super(context);
    }

    // Raw contacts that are not deleted and not stored on the SIM account
    protected String getSimExcludedSelection() {
        return "deleted = 0 AND account_name <> 'SIM'";
    }
    
    /**
     * Adds each matching raw-contact _ID to ids. A Throwable from the query, the loop or the
     * superclass fallback is logged and swallowed, so ids can be partial or empty.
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
            Logger.e("HTC_G14_Xda_Viper_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
            ErrorLogDelegate.logMessage("getAllEntityId Throwable " + e.getMessage());
        } finally {
            // The close call has a separate guard, so its failure is only logged.
            try {
                if(c != null) {
                    c.close();                
                }
            } catch (Exception e) {
                Logger.e("HTC_G14_Xda_Viper_ContactDaoV2", "exception when close cursor : " + e.getMessage());
            }
        }
    }
    
    /**
     * Returns a cursor of matching _IDs that has already been moved to its first row. When the
     * query yields null, no rows or an exception, it closes any empty cursor and returns the
     * superclass cursor instead. The caller must close whatever is returned.
     */
    @Override
    protected Cursor queryNumberCursor() {                                        
        Cursor c = null;
        try {
            String where = getExtraSelection();
            c = contentResolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, 
                    "("+getSimExcludedSelection()+")" + where, null, null);                
        } catch (Throwable e) {
            Logger.e("HTC_G14_Xda_Viper_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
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
            // Uses the SIM exclusion alone, without the extra selection, so this list can hold
            // more IDs than getAllEntityId returns.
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
            Logger.e("HTC_G14_Xda_Viper_ContactDaoV2", "getAllEntityId4DelAll Throwable " + e.getMessage());
        } finally {
            if(c != null) {
                c.close();
            }
        }
    }

    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        
        // Sets account name pcsc and type com.htc.android.pcsc on the builder used for new raw
        // contacts.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "pcsc").withValue(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

}
