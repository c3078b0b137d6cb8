/*
 * Reads raw contact ids straight from the contacts provider and falls back to the SYSContactDaoV2
 * behaviour when a query yields a null cursor or throws. Both id readers fill the caller's list
 * and call sysAdaptiveLocalContactZero when it ends up empty. queryNumberDefault returns its own
 * cursor only when that cursor has a row; otherwise the superclass query decides the result.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;

/**
 * 去除SIM卡联系人
 */
public class SysContactExcludeSimDao extends SYSContactDaoV2 {

    public SysContactExcludeSimDao(Context context) {
        super(context);
    }

    /**
     * Treats a NULL account type as non-SIM, so rows with no account are included.
     */
    protected String getSelection() {
        return "deleted = 0 AND (account_type is null or account_type <> 'com.android.sim')";
    }

    @Override
    protected void getAllEntityId4DelAll(ArrayList<String> entityIdList) {
        Cursor cursor = null;
        try {
            // No selection, so every raw contact is listed, including rows marked deleted.
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, null, null, null);
            if (cursor != null) {
                // On an empty cursor isAfterLast is already true, so the loop adds nothing.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    entityIdList.add(cursor.getString(0));
                    cursor.moveToNext();
                }
                // Checks the whole list, so ids the caller put in beforehand stop this fallback.
                if (entityIdList.size() <= 0) {
                    super.sysAdaptiveLocalContactZero(entityIdList);
                }
            } else {
                super.getAllEntityId4DelAll(entityIdList);
            }
        } catch (Throwable t) {
            super.getAllEntityId4DelAll(entityIdList);
            t.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> entityIdList) {
        Cursor cursor = null;
        try {
            String filterString = getFilterString();
            // getFilterString is appended right after the closing parenthesis, so it must be empty
            // or begin with its own operator, such as ' AND ...'.
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, "(" + getSelection() + ")" + filterString, null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String string = cursor.getString(0);
                    entityIdList.add(string);
                    cursor.moveToNext();
                }
                if (entityIdList.size() <= 0) {
                    super.sysAdaptiveLocalContactZero(entityIdList);
                }
            } else {
                super.getAllEntityIdDefault(entityIdList);
            }
        } catch (Throwable t) {
            super.getAllEntityIdDefault(entityIdList);
            t.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
    @Override
    protected Cursor queryNumberDefault() {
		Cursor cursor = null;
        try {
            String filterString = getFilterString();
            Cursor queryCursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID }, "(" + getSelection() + ")" + filterString, null,
                    null);
			if(queryCursor != null) {
				// When there is a row, the cursor is returned still open and the caller must close
				// it.
				if(queryCursor.moveToFirst()){
					cursor = queryCursor;
					return cursor;
				}else{ // 没有数据,改用默认查询
					// The empty cursor is passed on with the superclass result instead of being
					// closed here.
					return super.sysAdaptiveQueryNumberDefault(super.queryNumberDefault(), queryCursor);
				}
			}
        } catch (Throwable t) {
            t.printStackTrace();
        } 
        // Reached when the query returns null or throws.
        return super.queryNumberDefault();
    }

}
