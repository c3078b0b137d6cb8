/*
 * Reads and deletes system contacts on this device while skipping raw contacts in the SIM account,
 * and falls back to the parent DAO's queries whenever the SIM-excluding query yields nothing.
 * getAllEntityId and queryNumberCursor combine the SIM exclusion with getExtraSelection, whereas
 * getAllEntityId4DelAll uses the exclusion alone. Inserts are stamped with a fixed phone account
 * through applyAccountValues.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class SamSung_GT_S5570_ContactDaoV2 extends SYSContactDaoV2 {
    
    public SamSung_GT_S5570_ContactDaoV2(Context context) {
        super(context);
    }
    
    /**
     * Rows with a null account name are matched by the IS NULL branch, since <> alone yields NULL
     * for them.
     */
    protected String getSimExcludeSelection() {
        return ContactsContract.RawContacts.DELETED + " = 0" + " AND ("
                + ContactsContract.RawContacts.ACCOUNT_NAME + " IS NULL OR "
                + ContactsContract.RawContacts.ACCOUNT_NAME + " <> '" + "vnd.sec.contact.sim" + "')";
    }
    
    @Override
    protected void getAllEntityId(ArrayList<String> entityIDList) {
        Cursor cur = null;
        try {
            String andCondition = getExtraSelection();
            // The exclusion is parenthesised before getExtraSelection's string is appended with no
            // separator, so the OR inside it cannot bind to the appended condition.
            String selection = "(" + getSimExcludeSelection() + ")";
            selection += andCondition;
            cur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {ContactsContract.RawContacts._ID}, selection, null, null);
            // A null or empty cursor hands the list to the parent's query instead, so zero matches
            // under this filter is not taken as the final answer.
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    entityIDList.add(cur.getString(0));
                    cur.moveToNext();
                }
            } else {
                super.getAllEntityId(entityIDList);
            }
        } catch (Throwable tr) {
            Logger.e("SamSung_GT_S5570_ContactDaoV2", "getAllEntityId Throwable " + tr.getMessage());
            ErrorLogDelegate.logMessage("getAllEntityId Throwable " + tr.getMessage());
        } finally {
            // Closing is guarded separately so a close failure is only logged and cannot escape
            // the method.
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                    Logger.e("SamSung_GT_S5570_ContactDaoV2", "exception when close cursor : " + e.getMessage());
                }
            }
        }
    }
    
    @Override
    protected Cursor queryNumberCursor() {
        Cursor cur = null;
        try {
            String andCondition = getExtraSelection();
            String selection = "(" + getSimExcludeSelection() + ")";
            selection += andCondition;
            cur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {ContactsContract.RawContacts._ID}, selection, null, null);
        } catch (Throwable tr) {
            Logger.e("SamSung_GT_S5570_ContactDaoV2", "queryNumber Throwable " + tr.getMessage());
        }
        // On failure or zero rows the local cursor is closed and the parent's cursor is returned
        // instead; a returned local cursor is already moved to its first row, and the caller is
        // responsible for closing it.
        if (cur == null || !cur.moveToFirst()) {
            if (cur != null) {
                cur.close();
            }
            cur = super.queryNumberCursor();
        }
        return cur;
    }
    
    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder op) {
        op = op.withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, "vnd.sec.contact.phone");
        op = op.withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE, "vnd.sec.contact.phone");
        return op;
    }
    
    @Override
    public void getAllEntityId4DelAll(ArrayList<String> entityIDList) {
        Cursor cur = null;
        try {
            // Unlike getAllEntityId, no extra selection is appended, so every undeleted non-SIM
            // raw contact is collected for delete-all.
            String selection = getSimExcludeSelection();
            cur = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {ContactsContract.RawContacts._ID}, selection, null, null);
            
            if (cur != null && cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    entityIDList.add(cur.getString(0));
                    cur.moveToNext();
                }
            } else {
                super.getAllEntityId4DelAll(entityIDList);
            }
        } catch (Throwable tr) {
            Logger.e("SamSung_GT_S5570_ContactDaoV2", "getAllEntityId Throwable " + tr.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
    
}
