/*
 * Limits contact ID listing and the number cursor to raw contacts of the com.oppo.contacts.device
 * account, passing that type as a bound selection argument. Each override queries _ID from
 * RawContacts and defers to its superclass method when the cursor is null or empty. Rows with a
 * null account_type never match, since = against NULL is not true.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

/**
 * OPPO_U701的联系人访问类
 * 只查询本机账户(com.oppo.contacts.device)的联系人
 *             
 */
public class OPPO_U701_ContactDaoV2 extends SYSContactDaoV2 {

    public OPPO_U701_ContactDaoV2(Context context) {
        super(context);
    }
    
    @Override
    protected void getAllEntityId(ArrayList<String> entityIdList) {
        
        Cursor c = null;
        try {
            String sqlWhere = getExtraSelection();
            // The single selection argument binds only this ?, so whatever getExtraSelection
            // appends must carry no placeholders and must begin with its own operator.
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
                    "(deleted = 0 AND account_type = ? )" + sqlWhere, new String[]{"com.oppo.contacts.device"}, null);
            if (null != c && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    entityIdList.add(c.getString(0));
                    c.moveToNext();
                }
            } else {
                // Reached for a null or empty cursor; a Throwable skips it and is only logged,
                // possibly leaving a partial list.
                super.getAllEntityId(entityIdList);
            }
        } catch (Throwable throwable) {
            Logger.e("OPPO_U701_ContactDaoV2", "getAllEntityId Throwable " + throwable.getMessage());
        } finally {
            if (null != c) {
                c.close();
            }
        }
    }
    
    /**
     * Hands back a cursor positioned on its first row, for the caller to close.
     */
    @Override
    protected Cursor queryNumberCursor() {
        Cursor c;
        try {
            String sqlWhere = getExtraSelection();
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
                    "(deleted = 0 AND account_type = ? )" + sqlWhere, new String[]{"com.oppo.contacts.device"}, null);
        } catch (Throwable throwable) {
            Logger.e("OPPO_U701_ContactDaoV2", "queryNumber Throwable " + throwable.getMessage());
            c = null;
        }
        // 查询失败或没有结果时使用父类的查询
        if (null == c || !c.moveToFirst()) {
            if (null != c) {
                c.close();
            }
            // Used after a failed or empty query; an empty cursor was closed just before.
            c = super.queryNumberCursor();
        }
        return c;
    }
    
    @Override
    public void getAllEntityId4DelAll(ArrayList<String> entityIdList) {
        Cursor c = null;
        try {
            // Without getExtraSelection, the list collected for deleting all contacts ignores that
            // extra filter.
            c = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
                    "deleted = 0 AND account_type = ? ", new String[]{"com.oppo.contacts.device"}, null);
            if (null != c && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    entityIdList.add(c.getString(0));
                    c.moveToNext();
                }
            } else {
                super.getAllEntityId4DelAll(entityIdList);
            }
        } catch (Throwable throwable) {
            Logger.e("OPPO_U701_ContactDaoV2", "getAllEntityId Throwable " + throwable.getMessage());
        } finally {
            if (null != c) {
                c.close();
            }
        }
    }
}
