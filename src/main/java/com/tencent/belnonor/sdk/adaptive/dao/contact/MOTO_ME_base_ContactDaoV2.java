/*
 * Adapts SYSContactDaoV2 for devices that keep local contacts in an unconnected account.
 * insertBatchIdsDefault stamps new raw contacts with that account and with sync1 0 and sync3 set.
 * isHasDefaultGroup recognises the default group under the ASCII or the escaped name, and
 * getDefaultGroupId looks it up by the ASCII name. eventToBuilder stores part 2 of a VCard line as
 * a birthday in UTC-midnight milliseconds. MOTO_MB525_ContactDaoV2 builds on this class and
 * switches only the group lookup.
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

/**
 * getDefaultGroupId is the only override here that is not final, so subclasses can change the group
 * name and still reuse the rest.
 */
public class MOTO_ME_base_ContactDaoV2 extends SYSContactDaoV2
{

    public MOTO_ME_base_ContactDaoV2(Context context)
    {
        super(context);
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder)
    {
        // The account name and type, sync1 as the Integer 0, and sync3 are all set on the builder
        // in one chain. Callers must still build and insert it.
        return builder.withValue("account_name", "Contacts").withValue("account_type", "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT").withValue("sync1", Integer.valueOf(0)).withValue("sync3", "blur");
    }

    @Override
    protected final void isHasDefaultGroup(String anotherName)
    {
        // Both the ASCII and the escaped names count as the default group. A null name is ignored
        // because equals is called on the literal, and the flag is never reset here.
        if("AllBlurContacts".equals(anotherName) || "\u7B80\u660E\u5730\u5740\u7C3F".equals(anotherName))
        {
            hasDefaultGroup = true;
        }
    }

    @Override
    protected int getDefaultGroupId()
    {
        // A subclass may override this to look up a different group name, as
        // MOTO_MB525_ContactDaoV2 does.
        return getGroupId("AllBlurContacts");
    }

    /**
     * Batch building always goes through handleOperationsFromCategory with the same indexes.
     */
    @Override
    protected final void hasDrfaultGroupDefault(ArrayList<ContentProviderOperation> arraylist, int index, int rawContactInsertIndex)
    {
        handleOperationsFromCategory(arraylist, index, rawContactInsertIndex);
    }

    @Override
    protected final ContentProviderOperation.Builder eventToBuilder(VCardLine contact, ContentProviderOperation.Builder builder)
    {
        String dateString = null;
        // A null line skips parsing and leads to ms = 0 before the offset is added.
        if(contact != null)
        {
            dateString = contact.getPart(2);
        }
        // The formatter is created on each call, so no SimpleDateFormat instance is shared between
        // threads. Lenient parsing rolls an out-of-range day into the next month.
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
            // An unparsable date is logged and stored as 0 plus the offset. In UTC+8, this gives
            // "28800000".
            ms = 0L;
            e.printStackTrace();
        }
        // Adding the zone offset turns local midnight into UTC midnight. In UTC+8, 946656000000
        // becomes 946684800000.
        ms += TimeZone.getDefault().getOffset(ms);
        String dateValue = String.valueOf(ms);
        return builder.withValue("mimetype", "vnd.android.cursor.item/contact_event")
                .withValue("data2", ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                .withValue("data1", dateValue);
    }
}
