/*
 * Lists raw contact IDs and opens the number cursor while skipping rows of the
 * com.oppo.contacts.sim account. All three overrides query only _ID from RawContacts using
 * getSelectionExcludingSim. Each one turns to its superclass method when the cursor comes back
 * null or empty.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

/**
 * OPPO_T29的联系人访问类
 * <br> 查询时排除SIM卡账户的联系人
 *
 */
public class OPPO_T29_ContactDaoV2 extends SYSContactDaoV2 {
    public OPPO_T29_ContactDaoV2(Context context) {
        super(context);
    }
    
    @Override
    protected void getAllEntityId(ArrayList<String> entityIdList) {
        Cursor c = null;
        try {
            String sqlWhere = getExtraSelection();
            // getExtraSelection is appended right after the closing parenthesis, so any clause it
            // returns must start with its own operator.
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
                    "(" + getSelectionExcludingSim() + ")" + sqlWhere, null, null);
            if (null != c && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    entityIdList.add(c.getString(0));
                    c.moveToNext();
                }
            } else {
                // An empty but open cursor is still closed by the finally block after this
                // superclass call.
                super.getAllEntityId(entityIdList);
            }
            // Runs after either branch, but is skipped when a Throwable is thrown, which is only
            // logged.
            loadGroups();
        } catch (Throwable throwable) {
            Logger.e("OPPO_T29_ContactDaoV2", "getAllEntityId Throwable " + throwable.getMessage());
        } finally {
            if (null != c) {
                c.close();
            }
        }
    }
    
    /**
     * Omits getExtraSelection, so the extra filter does not narrow the list gathered for deleting
     * all.
     */
    @Override
    public void getAllEntityId4DelAll(ArrayList<String> entityIdList) {
        Cursor c = null;
        try {
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
                    getSelectionExcludingSim(), null, null);
            if (null != c && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    entityIdList.add(c.getString(0));
                    c.moveToNext();
                }
            } else {
                super.getAllEntityId4DelAll(entityIdList);
            }
        } catch (Throwable throwable) {
            Logger.e("OPPO_T29_ContactDaoV2", "getAllEntityId Throwable " + throwable.getMessage());
        } finally {
            if (null != c) {
                c.close();
            }
        }
    }
    
    /**
     * Returns a cursor already moved to its first row, left for the caller to close.
     */
    @Override
    protected Cursor queryNumberCursor() {
        Cursor c;
        try {
            String sqlWhere = getExtraSelection();
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
                    "(" + getSelectionExcludingSim() + ")" + sqlWhere, null, null);
        } catch (Throwable throwable) {
            Logger.e("OPPO_T29_ContactDaoV2", "queryNumber Throwable " + throwable.getMessage());
            c = null;
        }
        // 查询失败或没有结果时使用父类的查询
        if (null == c || !c.moveToFirst()) {
            if (null != c) {
                c.close();
            }
            c = super.queryNumberCursor();
        }
        return c;
    }
    
    /**
     * The is null test keeps rows with no account: in SQL, NULL <> 'com.oppo.contacts.sim'
     * evaluates to NULL, not true, so those rows would otherwise drop out.
     */
    protected String getSelectionExcludingSim() {
        return "deleted = 0 AND (account_type is null or account_type <> 'com.oppo.contacts.sim')";
    }
}
