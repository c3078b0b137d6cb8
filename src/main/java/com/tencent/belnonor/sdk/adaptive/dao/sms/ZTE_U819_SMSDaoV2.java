/*
 * Subclass of SYSSmsDaoV2 whose only change is sending SMS insertion through the inherited compat
 * path.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

import java.util.List;

public class ZTE_U819_SMSDaoV2 extends SYSSmsDaoV2 {
    
    public ZTE_U819_SMSDaoV2(Context context){
        super(context);
    }
    
    @Override
    protected boolean addSmsItems(List<SyncItem> vec, List<String> vecSmsIds, int[]result) {
        // All three arguments pass straight through, so the boolean and the filled result array
        // come from addSmsItemsCompat.
        return addSmsItemsCompat(vec, vecSmsIds, result);
    }
}
