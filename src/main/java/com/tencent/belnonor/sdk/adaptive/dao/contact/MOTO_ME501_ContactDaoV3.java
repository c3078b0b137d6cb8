/*
 * Adapts SYSContactDaoV2 for a device whose default group may carry either the ASCII name or the
 * escaped name. isHasDefaultGroup accepts both names, but getDefaultGroupId looks up only the
 * ASCII one. eventToBuilder turns part 2 of a VCard line into a birthday event holding
 * UTC-midnight milliseconds. Batch group handling is handed to handleOperationsFromCategory.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MOTO_ME501_ContactDaoV3 extends SYSContactDaoV2
{

    public MOTO_ME501_ContactDaoV3(Context context)
    {
        super(context);
    }

    @Override
    protected final ContentProviderOperation.Builder eventToBuilder(VCardLine contact, ContentProviderOperation.Builder builder)
    {
        String dateString = null;
        // A null line leaves dateString null, which ends in ms = 0.
        if(contact != null)
        {
            dateString = contact.getPart(2);
        }
        // Lenient parsing rolls an out-of-range month or day over into the next period rather than
        // throwing.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long ms;
        try {
            Date d = null;
            if(dateString != null)
            {
                // 传入的时间转换为Date日期
                d = formatter.parse(dateString);
            }
            if(d != null)
            {
                ms = d.getTime();
            }else
            {
                ms = 0L;
            }
        }catch (ParseException e) {
            // On failure ms restarts at 0 and still receives the offset. In UTC+8, the stored
            // value is "28800000".
            ms = 0L;
            e.printStackTrace();
        }
        // Adding the zone offset turns local midnight into UTC midnight of the parsed date. In
        // UTC+8, 946656000000 becomes 946684800000.
        ms += TimeZone.getDefault().getOffset(ms);
        String dateValue = String.valueOf(ms);
        return builder.withValue("mimetype", "vnd.android.cursor.item/contact_event")
                .withValue("data2", ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                .withValue("data1", dateValue);
    }

    @Override
    protected final int getDefaultGroupId()
    {
        // Only the ASCII name is looked up here, even though isHasDefaultGroup also accepts the
        // escaped name.
        return getGroupId("AllBlurContacts");
    }

    @Override
    protected final void isHasDefaultGroup(String anotherName)
    {
        // equals is called on the literals, so a null anotherName leaves the flag untouched. The
        // method only ever sets hasDefaultGroup to true.
        if("AllBlurContacts".equals(anotherName) || "\u7B80\u660E\u5730\u5740\u7C3F".equals(anotherName))
        {
            hasDefaultGroup = true;
        }
    }

    /**
     * Batch building always goes through handleOperationsFromCategory with the same indexes.
     */
    @Override
    protected final void hasDrfaultGroupDefault(ArrayList<ContentProviderOperation> arraylist, int index, int rawContactInsertIndex)
    {
        handleOperationsFromCategory(arraylist, index, rawContactInsertIndex);
    }
}
