/*
 * Collects raw-contact ids while leaving out listed accounts such as SIM accounts, filtering in
 * Java rather than in SQL. Both id lookups query undeleted rows for _ID, account type and account
 * name. Each non-null account name is lowercased with Locale.US and checked against a fixed list;
 * rows whose name is null or not listed are kept. The delete-all lookup uses only deleted = 0,
 * while the default lookup appends getFilterString(). No cursor or no rows falls back to the
 * superclass; a thrown error is only printed.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 通讯录SIM卡过滤
 */

public class SimFilteringDao extends SYSContactDaoV2 {
    public SimFilteringDao(Context context) {
        super(context);
    }

    /**
     * Exact, case-sensitive match. Callers lowercase first, so "SIM" or "Uim" is caught by the
     * lowercase "sim" and "uim" entries, and a null name never matches.
     */
    private boolean isSimAccount(String accountName) { // 判断是否是SIM卡联系人
        String[] GoogleAccount = new String[] {
            "vnd.sec.contact.sim", "vnd.sec.contact.sim2", "vnd.sec.contact.sim", "g-contacts",
            "c-contacts", "uim", "UIM", "SIM", "sim"
        };
        for (int i = 0; i < GoogleAccount.length; i++) {
            if (GoogleAccount[i].equals(accountName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取所有联系人的id
     */
    @Override protected void getAllEntityId4DelAll(ArrayList<String> id) {

        Cursor cursor = null;
        try {
            // Index 0 is _ID and index 2 is ACCOUNT_NAME; ACCOUNT_TYPE at index 1 is fetched but
            // not read. The deleted flag is bound through a ? argument of "0".
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                RawContacts._ID, RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME
            }, RawContacts.DELETED + "=?", new String[] {
                String.valueOf(0)
            }, null);
            if (null != cursor && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String accountName = null;
                    accountName = cursor.getString(2);
                    if (accountName != null) {
                        // Locale.US keeps lowercasing stable on devices whose locale has special
                        // case rules. For example, "SIM" becomes "sim" and is skipped, while
                        // "Phone" becomes "phone" and is kept.
                        accountName = accountName.toLowerCase(Locale.US);
                        if (!isSimAccount(accountName)) {
                            String userId = null;
                            userId = cursor.getString(0);
                            id.add(userId);
                        }
                    } else {
                        // A raw contact with no account name is always kept.
                        String userId = null;
                        userId = cursor.getString(0);
                        id.add(userId);
                    }
                    cursor.moveToNext();
                }
            } else {
                // The superclass runs only when there is no cursor or no row. If rows exist but
                // all belong to listed accounts, the list is left unchanged.
                super.getAllEntityId4DelAll(id);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * 获取所有联系人的id
     */
    @Override protected void getAllEntityIdDefault(ArrayList<String> id) {

        Cursor cursor = null;
        try {
            String filterString = getFilterString();
            // Parenthesising the deleted test keeps it grouped ahead of whatever filter string is
            // appended.
            cursor = contentResolver.query(RawContacts.CONTENT_URI, new String[] {
                RawContacts._ID, RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME
            }, "(" + RawContacts.DELETED + "=?" + ")" + filterString, new String[] {
                String.valueOf(0)
            }, null);

            if (null != cursor && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String accountName = null;
                    accountName = cursor.getString(2);
                    if (accountName != null) {
                        accountName = accountName.toLowerCase(Locale.US);
                        if (!isSimAccount(accountName)) {
                            String userId = null;
                            userId = cursor.getString(0);
                            id.add(userId);
                        }
                    } else {
                        String userId = null;
                        userId = cursor.getString(0);
                        id.add(userId);
                    }
                    cursor.moveToNext();
                }
            } else {
                super.getAllEntityIdDefault(id);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Close failures are printed and swallowed so they do not escape the finally
                // block.
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
