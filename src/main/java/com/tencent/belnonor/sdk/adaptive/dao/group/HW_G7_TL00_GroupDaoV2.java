/*
 * Filters group queries for one device profile and localizes default group names. The three
 * queries share a selection that keeps undeleted groups whose account type is null or is neither
 * of two SIM types. normalizeTitle then rewrites three English titles into Chinese when the
 * default locale language is Chinese.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

/**
 * 华为 G7-TL00
 */
public class HW_G7_TL00_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HW_G7_TL00_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final Cursor queryGroupIdCursor() {
        // Id-only projection. The null branch keeps groups that have no account type.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID}, ContactsContract.Groups.DELETED + " = 0 AND "
                + " (" + ContactsContract.Groups.ACCOUNT_TYPE + " is null or ("
                + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.sim'" + " AND "
                + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.secondsim'" + "))",
                null, null);
    }

    @Override
    protected final Cursor queryGroupCursorWithAccount() {
        // Adds title, account name and account type columns under the same selection.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
                ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
                ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.ACCOUNT_TYPE},
                ContactsContract.Groups.DELETED + " = 0 AND "
                        + " (" + ContactsContract.Groups.ACCOUNT_TYPE + " is null or "
                        + "( " + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.sim'"
                        + " AND " + ContactsContract.Groups.ACCOUNT_TYPE
                        + " <> 'com.android.huawei.secondsim'" + "))",
                null, null);
    }

    @Override
    protected final Cursor queryGroupCursor() {
        // Id and title under the same selection.
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {
           ContactsContract.Groups._ID, ContactsContract.Groups.TITLE}, ContactsContract.Groups
            .DELETED + " = 0 AND "
        + " (" + ContactsContract.Groups.ACCOUNT_TYPE + " is null or "
        + "( " + ContactsContract.Groups.ACCOUNT_TYPE + " <> 'com.android.huawei.sim'" + " AND "
        + ContactsContract.Groups.ACCOUNT_TYPE
                + " <> 'com.android.huawei.secondsim'" + "))", null, null );
    }

    @Override
    protected final String normalizeTitle(String name) {
        // Reads the default locale on every call, so a locale change applies from the next title
        // on.
        String language = Locale.getDefault().getLanguage();
        if (language != null) {
            String lang = language.toLowerCase();
            // Mapping happens only when the lowercased language is "zh". For example, locale zh_CN
            // with "Family" returns "家人". Under en_US, or for any other title including null, the
            // input is returned unchanged.
            if ("zh".equals(lang)) {
                if ("Friends".equals(name)) {
                    name = "好友";
                } else if ("Family".equals(name)) {
                    name = "家人";
                } else if ("Work".equals(name)) {
                    name = "工作";
                }
            }
        }
        return name;
    }
}
