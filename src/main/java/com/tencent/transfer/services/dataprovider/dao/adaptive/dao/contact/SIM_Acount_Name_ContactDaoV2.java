/*
 * Lists the ids of all non-deleted raw contacts except those whose account name, lower-cased,
 * matches a fixed set of SIM-style account names. Filtering happens in Java after one query that
 * also reads the account type and name. The superclass default runs only when that query returns
 * no rows at all.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;
import java.util.Locale;

public class SIM_Acount_Name_ContactDaoV2 extends SYSContactDaoV2 {

    public SIM_Acount_Name_ContactDaoV2(Context context) {
        super(context);
    }

    // Whether the account name is one of the known SIM/UIM account names
    private boolean isContainedAccountName(String accountName) {
        // Matching uses equals, so it is exact and case-sensitive. Because the only caller
        // lower-cases its argument first, "Sim" from the provider becomes "sim" and matches.
        String[] excludedAccountName = {
                "vnd.sec.contact.sim", "vnd.sec.contact.sim2", "vnd.sec.contact.sim",
                "g-contacts",
                "c-contacts", "uim", "UIM", "SIM", "sim"
        };
        boolean excluded = false;
        // Stops at the first equal entry. A null argument never matches, because equals(null) is
        // false.
        for (int i = 0; i < excludedAccountName.length; i++) {
            if (excludedAccountName[i].equals(accountName)) {
                excluded = true;
                break;
            }
        }
        return excluded;
    }

    @Override
    protected void getAllEntityIdDefault(ArrayList<String> idList) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                    RawContactsEntity._ID, RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME
            },
                    ContactsContract.RawContactsEntity.DELETED + "=?", new String[] { "0" }, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String accountName = cursor.getString(2);
                    if (accountName == null || !isContainedAccountName(accountName.toLowerCase(Locale.US))) {
                        String rawId = cursor.getString(0);
                        idList.add(rawId);
                    }
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(idList);
            }
        } catch (Throwable e) {
            new StringBuilder("getAllEntityId Throwable ").append(e.getMessage());
        } finally {
            if (null != cursor) {
                // Closing inside its own try keeps an exception from close() from escaping the
                // finally block.
                try {
                    cursor.close();
                } catch (Exception e2) {
                    new StringBuilder("exception when close cursor : ").append(e2.getMessage());
                }
            }
        }
    }
}
