/*
 * Contact DAO variant that reduces the default step to the extras step, which puts a fixed
 * extra_group value into the shared values map.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.Context;

import com.tencent.qqpim.sdk.sync.contact.SYSContactDaoV1;

public class HTC_G4_ContactDaoV1 extends SYSContactDaoV1 {
    public HTC_G4_ContactDaoV1(Context context) {
        super(context);
    }

    @Override
    protected void putExtras() {
        values.put("extra_group", Integer.valueOf(2));
    }

    @Override
    protected void applyDefaults() {
        putExtras();
    }
}
