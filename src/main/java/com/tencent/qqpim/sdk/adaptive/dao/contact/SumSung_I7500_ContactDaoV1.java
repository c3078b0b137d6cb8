/*
 * Contact DAO for the old API that overrides insertRowData with an empty body, so any row handed
 * to it is dropped without being written.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.Context;
import android.net.Uri;

import com.tencent.qqpim.sdk.data.ContactRowData;
import com.tencent.qqpim.sdk.sync.contact.SYSContactDaoV1;

/**
 * 三星i7500手机v1接口适配
 */
public class SumSung_I7500_ContactDaoV1 extends SYSContactDaoV1 {
    public SumSung_I7500_ContactDaoV1(Context context) {
        super(context);
    }

    @Override
    protected void insertRowData(Uri insertc, ContactRowData crd) {

    }
}
