/*
 * Returns a contact's name text with spaces removed, leaving other contact handling to the base
 * DAO.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;

/**
 * 转入和备份，去除姓名中的空格，并且无需调整 account_name、account_type
 */
public class SpaceStrippedNameContactDao extends SYSContactDaoV2 {

    public SpaceStrippedNameContactDao(Context context) {
        super(context);
    }

    @Override
    protected String nameDeleteSpace(VCardLine name) {
        // A null line yields the empty string; a null part 2 is returned as null.
        String _name = "";
        if (name != null) {
            _name = name.getPart(2);
        }

        if (_name != null) {
            char[] stringChar = _name.toCharArray();
            if (stringChar != null) {
                StringBuffer buff = new StringBuffer();
                for (char c : stringChar) {
                    if (c == ' ' || c == '　') {
                        continue;
                    }
                    buff.append(c);
                }
                _name = buff.toString();
            }

        }

        return _name;
    }
}
