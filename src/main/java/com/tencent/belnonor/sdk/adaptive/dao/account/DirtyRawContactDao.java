/*
 * Picks raw contacts that are not deleted and are marked dirty, narrowed by the shared filter, and
 * falls back to the inherited default query when that query fails.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

public class DirtyRawContactDao extends SYSContactDaoV2 {
	
	public DirtyRawContactDao(Context context) {
		super(context);
		
	}
    @Override
    protected Cursor queryNumberDefault() {
        try {
            String extraCondition = getFilterString();
            // The filter string follows the closing parenthesis directly, so it must supply its
            // own leading AND or be empty.
            String selection = "(" + RawContacts.DELETED + "=? AND " + 
            		RawContacts.DIRTY + "=?" + ")" + extraCondition;
            Cursor idCursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                    RawContacts._ID, },
                    selection,
                    new String[] {
                            String.valueOf(0),
                            String.valueOf(1)
                    }, null);
            
            if (idCursor != null) {
                if (!idCursor.moveToFirst()) {
                    // An empty result is merged with the default cursor, and the merged cursor is
                    // returned instead.
                    idCursor = super.sysAdaptiveQueryNumberDefault(super.queryNumberDefault(), idCursor);
                }
                return idCursor;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return super.queryNumberDefault();
    }
}
