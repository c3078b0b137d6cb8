/*
 * Under a zh default locale, maps Friends, Family and Coworkers to fixed Chinese titles and maps
 * Starred in Android and My Contacts to null. Under any other locale, every title is returned
 * unchanged.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contactgroup;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

/**
 * V2版本适配——中文用户联系人分组名称过滤器Dao类
 *
 */
public class ZhGroupNullFilterDao extends SYSContactGroupDaoV2 {

    /**
     * 构造方法
     *
     * @param context Android上下文
     */
    public ZhGroupNullFilterDao(Context context) {
        super(context);
    }

    @Override
    protected String normalizeTitle(String title) {
        String language = Locale.getDefault().getLanguage();
        // The language code is lower-cased before comparison, so both "ZH" and "zh" qualify.
        if (language != null && "zh".equals(language.toLowerCase())) {
            if ("Friends".equals(title)) {
                return "朋友";
            } else if ("Family".equals(title)) {
                return "家人";
            } else if ("Coworkers".equals(title)) {
                return "同事";
            }
            // Reached only when none of the three renames matched; these two titles become null
            // only under zh.
            if ("Starred in Android".equals(title)) {
                return null;
            }
            if ("My Contacts".equals(title)) {
                return null;
            }
        }
        return title;
    }
}
