/*
 * Filters the three group queries to non-deleted groups whose account type is null or is neither
 * of the two SIM types. When the default locale's language is Chinese, it rewrites the three
 * English default titles Friends, Family and Work to their Chinese names.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

/**
 * 中文环境下将英文的默认分组名换成中文
 */
public class LocalizedGroupDao extends SYSContactGroupDaoV2 {
    public LocalizedGroupDao(Context context) {
        super(context);
    }

    @Override
    protected Cursor queryGroupCursor() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[]{"_id", ContactsContract.Groups.TITLE},
                "deleted = 0 AND  (account_type is null or ( account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))",
                null, null);
    }

    @Override
    protected Cursor queryGroupCursorWithAccount() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[]{"_id", ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME, ContactsContract.Groups.ACCOUNT_TYPE},
                "deleted = 0 AND  (account_type is null or ( account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))",
                null, null);
    }


    @Override
    protected Cursor queryGroupIdCursor() {
        return contentResolver.query(ContactsContract.Groups.CONTENT_URI
                , new String[]{"_id"}
                , "deleted = 0 AND  (account_type is null or (account_type <> 'com.android.huawei.sim' AND account_type <> 'com.android.huawei.secondsim'))"
                , null, null);
    }

    @Override
    protected String normalizeTitle(String title) {
        // The locale is read on each call, so a locale change takes effect on the next title
        // without rebuilding the DAO.
        String language = Locale.getDefault().getLanguage();
        // Only the language part is compared, so zh_CN and zh_TW both qualify: 'Work' becomes '工作'
        // under either, while under en_US it stays 'Work'.
        if (language != null && "zh".equals(language.toLowerCase())) {
            if ("Friends".equals(title)) {
                title = "好友";
            } else if ("Family".equals(title)) {
                title = "家人";
            } else if ("Work".equals(title)) {
                title = "工作";
            }
        }

        // Titles outside the three, and null, are returned unchanged because each comparison calls
        // equals on the literal.
        return title;
    }

}
