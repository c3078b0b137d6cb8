/*
 * Lists raw contact ids under the local account "Phone contacts" and gives new raw contacts that
 * account. Each query asks the contacts provider for RawContacts._ID only and skips rows whose
 * deleted flag is set. When the local-account query yields no rows, the inherited SYSContactDaoV2
 * behaviour is used instead.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

/**
 * SE 存储方式为手机本地副本
 */
public class SE_Base_SIM_ContactDaoV2 extends SYSContactDaoV2 {

    public SE_Base_SIM_ContactDaoV2(Context context) {
        super(context);
    }
    
    /**
     * Returns an open cursor on local-account raw contact ids, moved to its first row; the caller
     * owns it and must close it. If the query throws, returns null or matches nothing, any empty
     * cursor is closed first and the superclass cursor is returned instead.
     */
    @Override
    protected Cursor queryNumberCursor() {
        Cursor nCursor = null;
        try {
            String SIMCardSelection = getExtraSelection();
            // The text from getExtraSelection is appended right after the closing parenthesis, so
            // it must read as a continuation of the WHERE clause.
            nCursor = this.contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                    "(deleted = 0 AND account_name = 'Phone contacts')" + SIMCardSelection, null, null);
        } catch (Throwable e) {
            Logger.e("SE_Base_SIM_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
        }
        // 本地账户无结果时退回默认查询
        if (nCursor == null || !nCursor.moveToFirst()) {
            if (nCursor != null) {
                nCursor.close();
                nCursor = null;
            }
            nCursor = super.queryNumberCursor();
        } 
        return nCursor;
    }

    /**
     * Adds the id of each matching row to arrayList as a string; on a null or empty result the
     * superclass fills the list. A throw is only logged, so the list may be left partly filled,
     * and an opened cursor is closed in finally.
     */
    @Override
    protected void getAllEntityId(ArrayList<String> arrayList) {
        Cursor nCursor = null;
        try {
            String SIMCardSelection = getExtraSelection();
            nCursor = this.contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                    "(deleted = 0 AND account_name = ?)" + SIMCardSelection, new String[]{
                        "Phone contacts"
                    }, null);
            if (nCursor != null && nCursor.moveToFirst()) {
                for (; !nCursor.isAfterLast(); nCursor.moveToNext()) {
                    arrayList.add(nCursor.getString(0));
                }
            } else {
                super.getAllEntityId(arrayList);
            }
        } catch (Throwable e) {
            Logger.e("SE_Base_SIM_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (nCursor != null)
                nCursor.close();
        }
    }

    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        builder.withValue(RawContacts.ACCOUNT_NAME, "Phone contacts");
        builder.withValue(RawContacts.ACCOUNT_TYPE, "com.sonyericsson.localcontacts");
        return builder;
    }
    
    /**
     * Leaves out the extra selection, so every non-deleted local-account row is listed. The early
     * return still passes through finally, which closes the cursor.
     */
    @Override
    public void getAllEntityId4DelAll(ArrayList<String> arrayList) {
        Cursor nCursor = null;
        try {
            nCursor = this.contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                    "deleted = 0 AND account_name = ?",
                    new String[]{"Phone contacts"}, null);
            if (nCursor != null && nCursor.moveToFirst()) {
                for (; !nCursor.isAfterLast(); nCursor.moveToNext()) {
                    arrayList.add(nCursor.getString(0));
                }
                return;
            } else {
                super.getAllEntityId4DelAll(arrayList);
            }
        } catch (Throwable e) {
            Logger.e("SE_Base_SIM_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (nCursor != null)
                nCursor.close();
        }
    }
}
