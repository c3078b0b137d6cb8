/*
 * Adapts the shared contact-group DAO for one device variant by overriding two hooks:
 * normalizeTitle rewrites group titles read from the provider, and fillAccount stamps group rows
 * being written. Titles are first translated according to the default locale's language, then
 * checked against a drop list that maps them to null. Because translation runs first, a name is
 * dropped only if its translated form still matches an entry on that list.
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
 * 2、写入时带帐号、帐号类型和可见性
 */
public class HTC_G14_ROMGuoHangSence_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HTC_G14_ROMGuoHangSence_GroupDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String normalizeTitle(String name) {
        // The language is read from the default locale on every call, so a locale change applies
        // to the next title. For example, zh turns Friends into 好友, en turns Coworkers into
        // Co-workers, and any other language leaves names untouched.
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
        // These four titles become null in every language, including the long Favorite_ title,
        // which this variant never translates.
        if ("Frequent Contacts".equals(name)) {
            name = null;
        } else if ("Starred in Android".equals(name)) {
            name = null;
        } else if ("My Contacts".equals(name)) {
            name = null;
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(name)) {
            name = null;
        }
        return name;
    }

    @Override
    protected final void fillAccount(ContentValues val) {
        // Every written group gets the same fixed account name and type regardless of any
        // configured account, and is marked visible with 1.
        val.put(Groups.ACCOUNT_NAME, "pcsc");
        val.put(Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
        val.put(Groups.GROUP_VISIBLE, 1);
    }

}
