/*
 * Lists raw contact ids while excluding rows whose hasfetion column is 1, and falls back to
 * SYSContactDaoV2 when that yields nothing; insertion is inherited unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

/**
 * samsung I9008
 */
public class Samsung_I9008_ContactDaoV2 extends SYSContactDaoV2 {
    
    public Samsung_I9008_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * 型号: samsung I9008
     */
    @Override
    protected void getAllEntityId(ArrayList<String> arrayList) {
        Cursor nCursor = null;
        try {
            String SIMCardSelection = getExtraSelection();// 滤除SIM卡和飞信卡里的联系人
            // In SQL, a row whose hasfetion is NULL also fails the != 1 test, so such rows are
            // excluded too; the extra selection is appended after the parenthesis and must
            // continue the clause.
            nCursor = this.contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                    "(deleted = 0 AND hasfetion != 1 )" + SIMCardSelection, null, null);
            // Adds each matching id as a string. If the cursor is null or has no rows, the
            // superclass fills arrayList instead; a throw is only logged and can leave the list
            // partly filled.
            if (nCursor != null && nCursor.moveToFirst()) {
                for (; !nCursor.isAfterLast(); nCursor.moveToNext()) {
                    arrayList.add(nCursor.getString(0));
                }
            } else {
                super.getAllEntityId(arrayList);
            }
        } catch (Throwable e) {
            Logger.e("Samsung_I9008_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (nCursor != null)
                nCursor.close();
        }
    }

    /**
     * Uses the same hasfetion filter without the extra selection. On a null or empty result the
     * superclass list is used, and finally closes the cursor even after the early return.
     */
    @Override
    public void getAllEntityId4DelAll(ArrayList<String> arrayList) {
        Cursor nCursor = null;
        try {
            nCursor = this.contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                    "deleted = 0 AND hasfetion != 1 ", null, null);
            if (nCursor != null && nCursor.moveToFirst()) {
                for (; !nCursor.isAfterLast(); nCursor.moveToNext()) {
                    arrayList.add(nCursor.getString(0));
                }
                return;
            } else {
                super.getAllEntityId4DelAll(arrayList);
            }
        } catch (Throwable e) {
            Logger.e("Samsung_I9008_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (nCursor != null)
                nCursor.close();
        }
    }
    
}
