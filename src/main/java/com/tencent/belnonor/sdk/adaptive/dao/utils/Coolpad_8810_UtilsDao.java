/*
 * Trims card phone numbers at the first comma, and turns on the phone-numbers-add-conversation
 * flag by returning true.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class Coolpad_8810_UtilsDao extends UtilsDao
{

    public Coolpad_8810_UtilsDao(Context context)
    {
        super(context);
    }

    @Override
    public String formatSimCardPhoneNumber(String input)
    {
        if (null != input)
        {
            // For example, "12345,678" becomes "12345"; input without a comma comes back
            // unchanged.
            int commaIndex = input.indexOf(",");
            if (commaIndex >= 0)
            {
                // A leading comma, as in ",99", yields an empty string.
                input = input == null ? "" : input.substring(0, commaIndex);
            }
        }
        return input;
    }
    
    @Override
    public boolean getCoolpadPhoneNumsAddConversation() {
    	return true;
    }

}
