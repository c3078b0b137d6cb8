/*
 * Changes how contact names are read by removing every half-width and full-width space from the
 * name part of the vCard line before it is used.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;

/**
 * 去掉联系人名字中所有的半角和全角空格。
 */
public class NameSpaceStripDao extends SYSContactDaoV2 {
    public NameSpaceStripDao(Context context) {
        super(context);
    }

    @Override
    protected String nameDeleteSpace(VCardLine lineName) {
        // A null line yields an empty string. A null name part is returned as null.
        String name = "";
        if (lineName != null) {
            name = lineName.getPart(2);
        }
        if (name != null) {
            char[] c = name.toCharArray();
            if (c != null) {
                StringBuffer sbNewName = new StringBuffer();
                for (char aC : c) {
                    if (aC != ' ' && aC != '\u3000') {
                        sbNewName.append(aC);
                    }
                }
                name = sbNewName.toString();
            }
        }
        return name;
    }

}
