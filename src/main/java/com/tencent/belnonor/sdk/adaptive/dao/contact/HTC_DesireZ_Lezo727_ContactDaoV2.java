/*
 * Overrides the base contact DAO for one device model: new rows get no account, and item insertion
 * goes through the compatible write path.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;

import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

import java.util.List;

public class HTC_DesireZ_Lezo727_ContactDaoV2 extends SYSContactDaoV2 {
    public HTC_DesireZ_Lezo727_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * 创建数据时,使用什么的上下文.
     */
    @Override
    protected Builder applyAccountValues(Builder builder) {
        // Both columns are set to null explicitly, so the rows are stored without an account.
        Builder poperation = builder.withValue("account_name", null).withValue(
                "account_type", null);
        return poperation;
    }

    /**
     * 该机型改用兼容的写入方式
     */
    @Override
    protected boolean addItems(List<SyncItem> filterivitems, List<String> invalIDs, int[] reportData) {
        // The arguments are passed on unchanged, and its result is returned as is.
        return addItemsCompat(filterivitems, invalIDs, reportData);
    }
}
