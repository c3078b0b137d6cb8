/*
 * Adapts system contact access for one handset model: raw-contact ID lookups are limited to rows
 * that are not deleted and not in the SIM account, and inserted contacts get a local phone
 * account. Each lookup queries RawContacts for IDs only, and when it yields no cursor or no rows
 * the superclass method of the same name does the work instead.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.qqpim.sdk.stat.ErrorLogDelegate;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public class SE_M35h_ContactDaoV2 extends SYSContactDaoV2 {


    public SE_M35h_ContactDaoV2(Context c) {
        super(c);
    }

    /**
     * select RowContact Not Sim
     */
    protected String getNonSimSelection() {
        // Rows marked deleted or whose account_name equals the SIM label are excluded; rows with a
        // null account_name also fail the <> test under SQL null rules.
        return "deleted = 0 AND account_name <> 'SIM contacts'";// 手机联系人
    }

    @Override
    protected void getAllEntityId4DelAll(ArrayList<String> allEntityId) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{
                    RawContacts._ID
            }, getNonSimSelection(), null, null);
            // A null or empty result hands the whole lookup to the superclass; IDs come from
            // column 0, the only projected column.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    allEntityId.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityId4DelAll(allEntityId);
            }
        } catch (Throwable e) {
            Logger.e("SE_M35h_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void getAllEntityId(ArrayList<String> allEntityId) {
        Cursor cursor = null;
        try {
            String extraSelection = getExtraSelection();
            // The extra selection is joined right after the closing parenthesis, so an empty
            // string leaves the base clause alone and any other text must start with its own
            // operator.
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{
                RawContacts._ID
            }, "(" + getNonSimSelection() + ")" + extraSelection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    allEntityId.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityId(allEntityId);
            }
        } catch (Throwable e) {
            Logger.e("SE_M35h_ContactDaoV2", "getAllEntityId Throwable " + e.getMessage());
            ErrorLogDelegate.logMessage("getAllEntityId Throwable " + e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.e("SE_M35h_ContactDaoV2", "exception when close cursor : " + e.getMessage());
                }
            }
        }
    }

    @Override
    protected Cursor queryNumberCursor() {
        Cursor cursor = null;
        try {
            String extraSelection = getExtraSelection();
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{
                RawContacts._ID
            }, "(" + getNonSimSelection() + ")" + extraSelection, null, null);
        } catch (Throwable e) {
            Logger.e("SE_M35h_ContactDaoV2", "queryNumber Throwable " + e.getMessage());
        }
        // A non-empty cursor is returned already moved to its first row; an empty one is closed
        // before falling back, and the caller owns whichever cursor is returned.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = super.queryNumberCursor();
        }
        return cursor;
    }

    @Override
    protected ContentProviderOperation.Builder applyAccountValues(ContentProviderOperation.Builder builder) {
        return builder.withValue("account_name", "Phone contacts").withValue("account_type",
                "com.sonyericsson.localcontacts");
    }

}
