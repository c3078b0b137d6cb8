/*
 * Group DAO that maps prefixed system group titles to Chinese labels. It fills the account columns
 * with a fixed pcsc account and a visibility flag.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/**
 * HTC G7 Group Dao
 */
public class HTC_G7_GroupDaoV2 extends SYSContactGroupDaoV2 {

    public HTC_G7_GroupDaoV2(Context cont) {
        super(cont);
    }

    @Override
    protected String normalizeTitle(String groupName) {
        // Matches are exact and case-sensitive. Any other title, including null, is returned as
        // is.
        if ("System Group: Friends".equals(groupName)) {
            return "好友";
        } else if ("System Group: Family".equals(groupName)) {
            return "家人";
        } else if ("System Group: Coworkers".equals(groupName)) {
            return "同事";
        } else if ("Favorite_8656150684447252476_6727701920173350445".equals(groupName)) {
            return "收藏夹";
        }
        return groupName;
    }

    @Override
    protected void fillAccount(ContentValues values) {
        // The account values are constants, so every group handled here gets the same pcsc account
        // and group_visible set to 1.
        values.put("account_name", "pcsc");
        values.put("account_type", "com.htc.android.pcsc");
        values.put("group_visible", 1);
    }
}
