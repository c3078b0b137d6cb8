/*
 * Contact access for this device that limits raw-contact queries to rows with deleted = 0 and an
 * account that is null or neither 'g-contacts' nor 'c-contacts'. New contacts are stamped with
 * 'local-contacts'. queryNumber, getAllEntityId and getAllEntityIds each try this filter first and
 * use the SYSContactDaoV2 method when it gives no rows. queryNumber's cursor is closed by the
 * caller, and the two ID methods close their own. getAllEntityId also reports to queryTracker when
 * it finishes without throwing.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class MOTO_XT806_ContactV2 extends SYSContactDaoV2 {
    
    public MOTO_XT806_ContactV2(Context c) {
        super(c);
    }
    
    @Override
    protected Cursor queryNumber() {
        
        Cursor cursor = null;
        
        // A throw is logged and leaves cursor null, which sends the call to the parent below.
        try {
            String extraSelection = getExtraSelection();
            // The 'is null or' branch keeps contacts that have no account. Example: account_name
            // NULL passes, 'g-contacts' fails, and any other name passes. getExtraSelection's text
            // follows the outer parenthesis directly.
            cursor = contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                new String[] {ContactsContract.RawContacts._ID},
                    "(" + RawContacts.DELETED + " = 0 AND (" + RawContacts.ACCOUNT_NAME + " is null or (" 
                    + RawContacts.ACCOUNT_NAME + " <> " + "'g-contacts'" +" AND " + RawContacts.ACCOUNT_NAME + " <> " + "'c-contacts'))" + ")" + extraSelection,
                    null, null
                    );
        } catch (Throwable e) {
            Logger.e("MOTO_XT806_ContactV2", "queryNumber Throwable " + e.getMessage());
        }
        // If the query gives no rows, its cursor is closed and the parent's cursor is returned
        // instead. A non-empty cursor is returned already on its first row.
        if (null == cursor || !cursor.moveToFirst()) {
            if (null != cursor) {
                cursor.close();
            }
            cursor = super.queryNumber();
        }
        
        return cursor;
    }
    
    @Override
    protected void getAllEntityId(ArrayList<String> dest) {
        
        Cursor cursor = null;
        try {
            String extraSelection = getExtraSelection();
            cursor = contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {ContactsContract.RawContacts._ID},
                    "(" + RawContacts.DELETED + " = 0 AND (" + RawContacts.ACCOUNT_NAME + " is null or (" 
                + RawContacts.ACCOUNT_NAME + " <> " + "'g-contacts'" +" AND " + RawContacts.ACCOUNT_NAME + " <> " + "'c-contacts'))" + ")" + extraSelection,
                null, null);
            
            // IDs come either from this query or from the parent, never from both.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    dest.add(cursor.getString(0));
                    cursor.moveToNext();
                } 
            } else {
                super.getAllEntityId(dest);
            }
            // Runs after either branch has finished, but only when nothing above threw. A failure
            // skips it and goes straight to the log line.
            queryTracker.onQueryFinished();
        } catch (Throwable e) {
            // This method logs failures at info level, unlike the error level used by the other
            // methods here.
            Logger.i("MOTO_XT806_ContactV2", "getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
    
    @Override
    public void  getAllEntityIds(ArrayList<String> dest){
        
        Cursor cursor = null;
        try {
            // Uses the same null-tolerant account filter as getAllEntityId but without the extra
            // selection, so it lists every matching raw contact.
            cursor = contentResolver.query(
                    RawContacts.CONTENT_URI,
                    new String[] {
                            Contacts._ID
                    },
                    RawContacts.DELETED + " = 0 AND (" + RawContacts.ACCOUNT_NAME + " is null or (" 
                            + RawContacts.ACCOUNT_NAME + " <> " + "'g-contacts'" +" AND " + RawContacts.ACCOUNT_NAME + " <> " + "'c-contacts'))",
                    null,
                    null);
            
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    dest.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIds(dest);
            }
        } catch (Throwable e) {
            Logger.e("MOTO_XT806_ContactV2", "getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        
    }
    
    @Override
    protected ContentProviderOperation.Builder applyAccount(ContentProviderOperation.Builder builder) {
        // New rows built from this builder land in the same 'local-contacts' account that the
        // null-tolerant filter above still accepts.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "local-contacts")
                .withValue(RawContacts.ACCOUNT_TYPE, "com.local.contacts");
    }
    
}
