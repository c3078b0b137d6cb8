/*
 * Overrides the base contact DAO for one device model: items are inserted through the compatible
 * write path, and created rows carry null account name and type.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;

import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

import java.util.List;

public class HTC_DesireZ_Lezo_ContactDaoV2 extends SYSContactDaoV2 {
    public HTC_DesireZ_Lezo_ContactDaoV2(Context context) {
        super(context);
    }
    
    /**
     * 该机型改用兼容的写入方式
     */
    @Override
    protected boolean addItems(List<SyncItem> filterivitems, List<String> invalIDs, int[] reportData) {
        return addItemsCompat(filterivitems, invalIDs, reportData);
    }

    @Override
    protected Builder applyAccountValues(Builder op) {
        // Null values are written explicitly, which leaves new raw contacts outside any account.
        return op.withValue("account_name", null)
                .withValue("account_type", null);
    }
}
