/*
 * Samsung JOYOS adapter that overrides one name-cleaning step. It takes part 2 of a vCard line and
 * strips ASCII and full-width spaces from it.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;

/**
 * 三星 JOYOS
 *
 */
public class SamSung_S5830i_JOYOS_ContactDaoV2 extends SYSContactDaoV2 {

    public SamSung_S5830i_JOYOS_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected final String nameDeleteSpace(VCardLine callLog) {
        // The default is returned unchanged when callLog is null, giving an empty string.
        String numberWithoutSpaces = "";
        if(callLog != null ){
            // If this part is null, the null passes through the block below and is returned.
            numberWithoutSpaces = callLog.getPart(2);
        }
        
        // 去掉半角和全角空格
        if(numberWithoutSpaces != null) {
            char[] chars = numberWithoutSpaces.toCharArray();
            if(chars != null) {
                StringBuffer sb = new StringBuffer();
                for (char c : chars) {
                    if (c != ' ' && c != '\u3000') {
                        sb.append(c);
                    }
                }
                numberWithoutSpaces = sb.toString();
            }
        }
        return numberWithoutSpaces;
    }

}
