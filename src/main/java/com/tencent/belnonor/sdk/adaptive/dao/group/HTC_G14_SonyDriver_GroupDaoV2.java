/*
 * Adapts the shared contact-group DAO for a device variant in three ways: it translates known
 * system titles by locale language, maps a fixed set of system titles to null, and attaches a
 * fixed account to written groups. Inside normalizeTitle translation runs first, so names are
 * compared against the drop list in their translated form.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Groups;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

/**
 * HTC G14 群组适配：
 * 1、按系统语言翻译 HTC 系统组名，读取时丢弃其余系统组
 * 2、写入时带帐号和帐号类型
 */
public class HTC_G14_SonyDriver_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HTC_G14_SonyDriver_GroupDaoV2(Context context) {
        super(context);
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
        // The drop list is checked in every language. The long Favorite_ title is always nulled
        // here, while the My Contacts entry only catches a title with that exact trailing blank.
        if ("Frequent Contacts".equals(name)) {
            name = null;
        } else if ("Starred in Android".equals(name)) {
            name = null;
        } else if ("My Contacts ".equals(name)) {// the blank in the ending of
            // the string is correct
            name = null;
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(name)) {
            name = null;
        }
        return name;
    }

    @Override
    protected final void fillAccount(ContentValues val) {
        // Account name and type are fixed strings; no visibility value is written.
        val.put(Groups.ACCOUNT_NAME, "pcsc");
        val.put(Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
    }

}
