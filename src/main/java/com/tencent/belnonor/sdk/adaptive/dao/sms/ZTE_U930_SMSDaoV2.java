/*
 * Subclass of SYSSmsDaoV2 whose only change is the SMS selection filter.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

public class ZTE_U930_SMSDaoV2 extends SYSSmsDaoV2 {
    
    public ZTE_U930_SMSDaoV2(Context contxet){
        super(contxet);
    }
    
    @Override
    protected String getSmsFilter(){
        // Rows must have a type outside 3–6 and differ from this one address.
        return  "type not in (6,5,4,3) AND address<>'krobot_001'";
    }

}
