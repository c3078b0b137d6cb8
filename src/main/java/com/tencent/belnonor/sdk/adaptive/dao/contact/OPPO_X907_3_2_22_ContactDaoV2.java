/*
 * Lists raw contact IDs and opens the number cursor while leaving out rows of the
 * com.android.contacts.sim account. The three overrides query only _ID from RawContacts using
 * getSelectionExcludingSim, and fall back to the superclass when the cursor is null or empty.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

/**
 * 
 * 查询时排除SIM卡账户(com.android.contacts.sim)联系人的访问类
 *
 */
public class OPPO_X907_3_2_22_ContactDaoV2 extends SYSContactDaoV2 {
    public OPPO_X907_3_2_22_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Keeping the is null test matters because NULL <> 'com.android.contacts.sim' yields NULL in
     * SQL, which would drop contacts with no account.
     */
    protected String getSelectionExcludingSim() {
        return "deleted = 0 AND (account_type is null or account_type <> 'com.android.contacts.sim')";
    }

    /**
     * A Throwable is logged to Logger and ErrorLogDelegate and no fallback runs, so the list keeps
     * only the IDs added before the failure.
     */
    @Override
    protected void getAllEntityId(ArrayList<String> entityIdList) {
        Cursor c = null;
        try {
            String sqlWhere = getExtraSelection();
            // The extra selection follows the parenthesis directly, so it must open with its own
            // operator such as AND.
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID }, "(" + getSelectionExcludingSim() + ")" + sqlWhere, null, null);
            if (null != c && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    entityIdList.add(c.getString(0));
                    c.moveToNext();
                }
            } else {
                // An open but empty cursor here is closed later by the finally block.
                super.getAllEntityId(entityIdList);
            }
        } catch (Throwable throwable) {
            Logger.e("OPPO_X907_3_2_22_ContactDaoV2", "getAllEntityId Throwable " + throwable.getMessage());
            ErrorLogDelegate.logMessage("getAllEntityId Throwable " + throwable.getMessage());
        } finally {
            // close gets its own try so an exception from it is logged instead of escaping the
            // finally block.
            try {
                if (null != c) {
                    c.close();
                }
            } catch (Exception e) {
                Logger.e("OPPO_X907_3_2_22_ContactDaoV2", "exception when close cursor : " + e.getMessage());
            }
        }
    }

    /**
     * The result is already on its first row; closing it falls to the caller.
     */
    @Override
    protected Cursor queryNumberCursor() {
        Cursor c;
        try {
            String sqlWhere = getExtraSelection();
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID }, "(" + getSelectionExcludingSim() + ")" + sqlWhere, null, null);
        } catch (Throwable throwable) {
            Logger.e("OPPO_X907_3_2_22_ContactDaoV2", "queryNumber Throwable " + throwable.getMessage());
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
     * Leaves out getExtraSelection, and failures here are reported only through Logger, not
     * ErrorLogDelegate.
     */
    @Override
    public void getAllEntityId4DelAll(ArrayList<String> entityIdList) {
        Cursor c = null;
        try {
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID }, getSelectionExcludingSim(), null, null);
            if (null != c && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    entityIdList.add(c.getString(0));
                    c.moveToNext();
                }
            } else {
                super.getAllEntityId4DelAll(entityIdList);
            }
        } catch (Throwable throwable) {
            Logger.e("OPPO_X907_3_2_22_ContactDaoV2", "getAllEntityId Throwable " + throwable.getMessage());
        } finally {
            if (null != c) {
                c.close();
            }
        }
    }
}
