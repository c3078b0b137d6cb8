/*
 * Overrides the parent's title hook to translate three system titles under a zh locale and to map
 * two system titles to null in any language.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.Context;

import java.util.Locale;

/**
 * HTC T528t 群组适配：
 * 1、中文环境下将“好友、家人、同事”系统组名翻译为中文
 * 2、丢弃经常联系和收藏夹系统组
 */
public class HTC_T528t_GroupDaoV2 extends HTC_Base_GroupDaoV2 {

    public HTC_T528t_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String name) {
        // The language is read from the default locale on every call; non-zh languages skip
        // translation.
        String lang = Locale.getDefault().getLanguage();
        if (lang != null) {
            /** HTC 系统内，系统群组名称翻译  */
            if ("zh".equals(lang.toLowerCase())) {
                if ("Friends".equals(name)) {
                    name = "好友";
                } else if ("Family".equals(name)) {
                    name = "家人";
                } else if ("Coworkers".equals(name)) {
                    name = "同事";
                }
            }
        }
        // This check runs after translation; every other title, including null, is returned as
        // received.
        if ("Frequent Contacts".equals(name)) {
            name = null;
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(name)) {
            name = null;
        }
        return name;
    }

}
