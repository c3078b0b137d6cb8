/*
 * Adapts the shared contact-group DAO with a fixed account for written groups and a title map that
 * renames five known system titles to Chinese. The mapping ignores the locale entirely and never
 * returns null for a non-null input, so no title is dropped here.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

/**
 * HTC G21 群组适配：
 * 1、将 HTC 系统组名翻译为简体中文
 * 2、写入时带帐号和帐号类型
 */
public class HTC_G21_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HTC_G21_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final void fillAccount(ContentValues val) {
        val.put(Groups.ACCOUNT_NAME, "pcsc");
        val.put(Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

    @Override
    protected final String normalizeTitle(String name) {
        // Unmatched titles, including null, fall through unchanged; Frequent Contacts becomes 经常联系
        // rather than being removed.
        if ("Friends".equals(name)) {
            name = "好友";
        } else if ("Family".equals(name)) {
            name = "家人";
        } else if ("Coworkers".equals(name)) {
            name = "同事";
        } else if ("Frequent Contacts".equals(name)) {
            name = "经常联系";
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(name)) {
            name = "收藏夹";
        }
        return name;
    }

}
