/*
 * Group DAO that only overrides title normalisation, mapping four English group names to Chinese
 * labels whatever the locale.
 */
package com.tencent.qqpim.sdk.adaptive.dao.group;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

/**
 * Samsung GT-I9100 XXLPQ Group Dao
 */
public class SumSung_GT_I9100_XXLPQ_GroupDaoV2 extends SYSContactGroupDaoV2 {


    public SumSung_GT_I9100_XXLPQ_GroupDaoV2(Context cont) {
        super(cont);
    }

    @Override
    protected String normalizeTitle(String groupName) {
        // Matches are exact and case-sensitive. Unmatched names, including null, come back
        // unchanged, and Coworkers gets a different label than in the HTC classes.
        if ("Friends".equals(groupName)) {
            return "好友";
        } else if ("Family".equals(groupName)) {
            return "家人";
        } else if ("Coworkers".equals(groupName)) {
            return "合作者";
        } else if ("My Contacts".equals(groupName)) {
            return "我的联系人";
        }
        return groupName;
    }
}
