/*
 * Adjusts one step of the system contact DAO: the space removal applied to a vCard name property.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.Context;

import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.belnonor.dao.contact.SYSContactDaoV2;

public class SumSung_GT_I9100_TITA_ContactV2 extends SYSContactDaoV2 {
    public SumSung_GT_I9100_TITA_ContactV2(Context context) {
        super(context);
    }

    // Drops ASCII and full-width (U+3000) spaces from segment 2 of the property
    @Override
    protected String nameDeleteSpace(VCardLine vcardNamePro) {
        String n = "";
        // A null property leaves n as the empty string, which then comes back unchanged; a null
        // segment is returned as null.
        if (vcardNamePro != null) {
            n = vcardNamePro.getPart(2);
        }
        if (n != null){
            char[] charArray = n.toCharArray();
            if (charArray != null){
                StringBuffer sb = new StringBuffer();
                for(int value : charArray){
                    // 32 and 12288 are the code points of the two spaces, so "Li  Ming" becomes
                    // "LiMing", and other characters are copied in order.
                    if(value == 32 || value == 12288){
                        continue;
                    }
                    sb.append((char)value);
                }
                n = sb.toString();
            }
        }
        return n;
    }
}
