/*
 * Overrides nameDeleteSpace to return part 2 of a VCard line with every ASCII space and every
 * ideographic space (U+3000) removed.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;

public class MOTO_Milestone_ContactDaoV2 extends SYSContactDaoV2
{

    public MOTO_Milestone_ContactDaoV2(Context context)
    {
        super(context);
    }

    // 去掉日期里的空格
    @Override
    protected final String nameDeleteSpace(VCardLine contact)
    {
        // result starts as "", so a null line returns "", while a line whose part 2 is null
        // returns null.
        String result = "";
        if(contact != null)
        {
            result = contact.getPart(2);
        }
        if(result != null)
        {
            char[] chararray = result.toCharArray();
            if(chararray != null)
            {
                StringBuffer strbuffer = new StringBuffer();
                char[] chars = chararray;
                int j = chars.length;
                for(int i = 0; i < j; i++)
                {
                    char ch = chars[i];
                    // Only these two characters are dropped and tabs stay. For example, "2000 - 01
                    // - 01" becomes "2000-01-01".
                    if(ch != ' ' && ch != '\u3000')
                    {
                        strbuffer.append(ch);
                    }
                }
                result = strbuffer.toString();
            }
        }
        return result;
    }
}
