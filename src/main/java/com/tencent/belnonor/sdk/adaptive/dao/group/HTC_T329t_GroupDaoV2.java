/*
 * Adapts the shared contact-group DAO with a fixed account for written groups and a title hook
 * that translates three system titles under a zh locale, then nulls two others.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

/**
 * HTC T329t 群组适配：
 * 1、写入时带帐号和帐号类型
 * 2、中文环境下翻译 HTC 系统组名，丢弃经常联系和收藏夹系统组
 */
public class HTC_T329t_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HTC_T329t_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues val) {
        val.put(Groups.ACCOUNT_NAME, "pcsc");
        val.put(Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

    @Override
    protected final String normalizeTitle(String name) {
        // Only zh triggers translation; under en, Coworkers stays Coworkers here.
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
        // These two are nulled in every language, after translation; My Contacts and Starred in
        // Android are returned unchanged.
        if ("Frequent Contacts".equals(name)) {
            name = null;
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(name)) {
            name = null;
        }
        return name;
    }

}
