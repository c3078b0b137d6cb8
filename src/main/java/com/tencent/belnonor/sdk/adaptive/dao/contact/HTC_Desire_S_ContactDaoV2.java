/*
 * Overrides the base contact DAO for one device model by translating three fixed group names into
 * system group titles.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HTC_Desire_S_ContactDaoV2 extends SYSContactDaoV2 {

    public HTC_Desire_S_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * 将中文分组名映射为系统分组名
     */
    @Override
    protected String mapGroupName(String groupName) {
        if("好友".equals(groupName)){
            return "System Group: Friends";
        }
        else if("家人".equals(groupName)){
            return "System Group: Family";
        }
        else if("同事".equals(groupName)){
            return "System Group: Coworkers";
        }
        else{
            // Any other name, including null, is returned unchanged, because equals is called on
            // the literals.
            return groupName;
        }
    }
}
