/*
 * Sets system_id to "0" on each written group row. When the default locale language is zh, it
 * replaces five English group titles with fixed Chinese titles; all other titles pass through.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class ChineseGroupNamesDao extends SYSContactGroupDaoV2 {

    public ChineseGroupNamesDao(Context context) {
        super(context);
    }

    @Override
    protected void fillAccount(ContentValues params) {
        // Only system_id is set; this override writes no account columns.
        params.put("system_id", "0");
    }

    @Override
    protected String normalizeTitle(String title) {
        String language = Locale.getDefault().getLanguage();
        // Matching is exact and case-sensitive, so "friends" stays as it is. Titles are checked
        // only when the language code is zh.
        if (language != null && "zh".equals(language.toLowerCase())) {
            if ("Friends".equals(title)) {
                return "朋友";
            } else if ("Family".equals(title)) {
                return "家庭";
            } else if ("Co-worker".equals(title)) {
                return "同事";
            } else if ("Schoolmate".equals(title)) {
                return "同学";
            } else if ("VIP".equals(title)) {
                return "贵宾";
            }
        }
        return title;
    }
}
