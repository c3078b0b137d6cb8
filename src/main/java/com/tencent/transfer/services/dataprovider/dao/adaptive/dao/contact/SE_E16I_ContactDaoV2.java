/*
 * Variant of the imported SE_base_ContactDaoV2 whose OperationsFromCategory adds nothing to the
 * category list for any child.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;

import com.tencent.belnonor.sdk.adaptive.dao.contact.SE_base_ContactDaoV2;
import com.tencent.transfer.services.dataprovider.object.CalendarProperty;

public class SE_E16I_ContactDaoV2 extends SE_base_ContactDaoV2 {

    public SE_E16I_ContactDaoV2(Context context) {
        super(context);
    }

    /**
     * Leaves category untouched and ignores child, refBackId and modelNumber.
     */
    protected void OperationsFromCategory(ArrayList<ContentProviderOperation> category, CalendarProperty child,
            int refBackId, int modelNumber) {
        // do nothing
    }
}
