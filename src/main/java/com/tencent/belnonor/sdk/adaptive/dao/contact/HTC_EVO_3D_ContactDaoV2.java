/*
 * Overrides the base contact DAO for one device model whose contacts are stored under the pcsc
 * account. Each of the three queries first reads the raw contact ids of undeleted pcsc rows. It
 * falls back to the inherited behaviour only when that query yields nothing. Errors are logged,
 * not thrown. Every cursor opened here is closed, except the non-empty one handed back by
 * queryNumberCursor.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class HTC_EVO_3D_ContactDaoV2 extends SYSContactDaoV2 {

    public HTC_EVO_3D_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * 获取所有EntityID
     */
    @Override
    protected void getAllEntityId(ArrayList<String> uniqueIDLst) {
        Cursor c = null;
        try {
            // Despite its name, this is appended to the WHERE clause right after the closing
            // parenthesis, so it must be empty or begin with its own operator.
            String orderBy = getExtraSelection();
            c = contentResolver.query(
                    RawContacts.CONTENT_URI,
                    new String[] {
                        RawContacts._ID
                    },
                    "(" + RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = ? )"
                            + orderBy,
                    new String[] {
                        "pcsc"
                    }, null);

            if (c != null && c.moveToFirst()) {
                while (c.isAfterLast() == false) {
                    uniqueIDLst.add(c.getString(0));
                    c.moveToNext();
                }
            } else {
                // A null or empty cursor passes the same list to the inherited method instead.
                super.getAllEntityId(uniqueIDLst);
            }

            // This runs after either path, but it is skipped if the query throws.
            loadGroups();
        } catch (Throwable e) {
            // Ids added before the failure stay in the list.
            Logger.e("HTC_EVO_3D_ContactDaoV2", "getAllEntityId " + "Throwable " + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 查询联系人，无结果时使用默认查询
     */
    @Override
    protected Cursor queryNumberCursor() {
        Cursor result = null;
        try {
            String selection = getExtraSelection();
            result = contentResolver.query(
                    RawContacts.CONTENT_URI,
                    new String[] {
                        RawContacts._ID
                    },
                    "(" + RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = ? )"
                            + selection,
                    new String[] {
                        "pcsc"
                    }, null);
        } catch (Throwable e) {
            Logger.e("HTC_EVO_3D_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
        }

        // The cursor returned here has already been moved to its first row; an empty one is closed
        // before the fallback so it does not leak.
        if (result == null || !result.moveToFirst()) {
            if (result != null) {
                result.close();
            }
            result = super.queryNumberCursor();
        }

        return result;
    }

    @Override
    protected void getAllEntityId4DelAll(ArrayList<String> list) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {
                        ContactsContract.RawContacts._ID
                    },
                    RawContacts.DELETED + " = 0 AND " + RawContacts.ACCOUNT_NAME + " = ? ",
                    new String[] {
                        "pcsc"
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    list.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                // Unlike getAllEntityId, no extra selection is applied here, so every undeleted
                // pcsc row is listed.
                super.getAllEntityId4DelAll(list);
            }
        } catch (Throwable t) {
            Logger.e("HTC_EVO_3D_ContactDaoV2", "getAllEntityId4DelAll Throwable " + t.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
