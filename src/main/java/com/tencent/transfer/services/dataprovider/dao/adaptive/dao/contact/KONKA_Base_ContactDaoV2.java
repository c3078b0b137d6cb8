/*
 * Reads only undeleted raw contacts whose indicate_phone_or_sim_contact value is -1, the value the
 * class comment gives for contacts stored on the phone. Each of the two overrides delegates to the
 * SYSContactDaoV2 default when its filtered query gives no cursor or an empty one, so a device
 * without matching rows is read the parent's way.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

/**
 * KONKA系列手机存储在手机里面的联系人通过indicate_phone_or_sim_contact字段来判断，值为-1代表是手机里面的联系人。
 */
public class KONKA_Base_ContactDaoV2 extends SYSContactDaoV2 {

    public KONKA_Base_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * The returned cursor is open and positioned on its first row, and closing it is the caller's
     * job. An empty cursor is closed before the fallback so it is not left open.
     */
    @Override
    protected Cursor queryNumberDefault() {
        Cursor contactIDCursor = null;
        try {
            contactIDCursor = contentResolver.query(RawContacts.CONTENT_URI, new String[]{
                            RawContacts._ID}, RawContacts.DELETED + " = 0 AND " + "indicate_phone_or_sim_contact" + " = -1", null,
                    null);
        } catch (Throwable e) {
            new StringBuilder("queryNumber Throwable ").append(e.getMessage());
        }
        if (contactIDCursor == null || !contactIDCursor.moveToFirst()) {
            if (contactIDCursor != null) {
                contactIDCursor.close();
            }
            return super.queryNumberDefault();
        }
        return contactIDCursor;
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            // Same condition as queryNumberDefault, with -1 passed as a bound argument instead of
            // written inline.
            cursor = contentResolver.query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID}, RawContacts.DELETED + " = 0 AND " + "indicate_phone_or_sim_contact" + " = ? ",
                    new String[]{"-1"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    idList.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(idList);
            }
        } catch (Throwable t) {
            new StringBuilder("getAllEntityId Throwable ").append(t.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
