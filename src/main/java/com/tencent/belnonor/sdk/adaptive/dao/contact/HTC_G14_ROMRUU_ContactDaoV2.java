/*
 * Flags four fixed group names as system groups through the inherited isSystemGroup field.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

public class HTC_G14_ROMRUU_ContactDaoV2 extends SYSContactDaoV2 {
    
    public HTC_G14_ROMRUU_ContactDaoV2(Context context) {
        super(context);
    }
    
    @Override
    protected void checkSystemGroup(String groupName) {
        // The match is exact and null-safe, and any other name leaves the flag as it was, because
        // it is never set to false here.
        if("家人".equals(groupName) ||
                "同事".equals(groupName) ||
                "好友".equals(groupName) ||
                "VIP".equals(groupName)){
            isSystemGroup = true;
        }
    }

}
