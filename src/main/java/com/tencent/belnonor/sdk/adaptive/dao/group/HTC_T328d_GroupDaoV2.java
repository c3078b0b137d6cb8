/*
 * Adapts the shared contact-group DAO by choosing the account for written groups and by
 * translating and filtering titles read back. fillAccount prefers the configured account and falls
 * back to a fixed one. normalizeTitle translates by locale language and then nulls two system
 * titles.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

/**
 * HTC T328d 群组适配：
 * 1、写入时带帐号、帐号类型和可见性 group_visible，帐号无效时使用 HTC 本机帐号
 * 2、按系统语言翻译 HTC 系统组名，丢弃经常联系和收藏夹系统组
 */
public class HTC_T328d_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HTC_T328d_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues val) {
        // The configured account is used only when both key and value are non-empty; the group is
        // marked visible with 1 in either branch.
        if (accountInfo != null && accountInfo.key != null && accountInfo.key.length() > 0 && accountInfo.value != null && accountInfo.value.length() > 0) {
            val.put(Groups.ACCOUNT_NAME, accountInfo.key);
            val.put(Groups.ACCOUNT_TYPE, accountInfo.value);
            val.put(Groups.GROUP_VISIBLE, 1);
        } else {
            val.put(Groups.ACCOUNT_NAME, "pcsc");
            val.put(Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
            val.put(Groups.GROUP_VISIBLE, 1);
        }
    }


    @Override
    protected final String normalizeTitle(String name) {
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
            } else if ("en".equals(lang.toLowerCase())) {
                if ("Coworkers".equals(name)) {
                    name = "Co-workers";
                }
            }
        }
        // These are checked after translation and in every language. My Contacts and Starred in
        // Android are not on this list and pass through.
        if ("Frequent Contacts".equals(name)) {
            name = null;
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(name)) {
            name = null;
        }
        return name;
    }

}
