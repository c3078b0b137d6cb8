/*
 * Adapts the account-name DAO in two ways. Batch adds are routed to addOneByOne. The default id
 * query selects undeleted raw contacts whose is_sim is 0, plus getFilterString, and returns an
 * open cursor or defers to the superclass.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SIM_Acount_Name_ContactDaoV2;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import app.transfer.BackupItem;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;

public class Sumsung_GT_I5508_ContactDaoV2 extends SIM_Acount_Name_ContactDaoV2 {

	public Sumsung_GT_I5508_ContactDaoV2(Context context) {
		super(context);
	}
	/**
	 * Batch writes go straight to addOneByOne with the same arguments instead of the inherited
	 * AddOneByOneDefault logic.
	 */
	@Override
    protected boolean AddOneByOneDefault(List<BackupItem> lP,
            List<String> allNumbers, int[] counter) {
		return addOneByOne(lP, allNumbers, counter);
	}
	@Override
	protected Cursor queryNumberDefault() {
		Cursor cursor = null;
        try {
        	// The filter text is appended straight after the parenthesis and must begin with its
        	// own operator.
        	String accountType = getFilterString();
            cursor = contentResolver
                    .query(RawContacts.CONTENT_URI,
                            new String[]{RawContacts._ID},
                            "(" + RawContacts.DELETED + " = 0 AND " +
                            "is_sim = 0)" + accountType,
                            null, null);
        } catch (Throwable e) {
        	Logger.e("Sumsung_GT_I5508_ContactDaoV2",
                    "queryNumber Throwable "
                    + e.getMessage());
        }
        // A cursor with rows comes back on its first row for the caller to close. An empty cursor
        // is closed here and a failed query leaves it null; both fall back to the inherited query.
        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return super.queryNumberDefault();
	}

}
