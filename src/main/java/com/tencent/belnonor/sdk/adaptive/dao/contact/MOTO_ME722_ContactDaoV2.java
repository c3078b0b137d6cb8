/*
 * Adapts SIM_Base_ContactDaoV2 for a device that marks local contacts through sync1 and sync3. New
 * raw contacts get fixed account values plus sync1 0 and sync3 set, and reads keep only
 * non-deleted rows where both columns are non-null. Birthdays are parsed from part 2 of a VCard
 * line and stored as UTC-midnight milliseconds in text. Default-group detection accepts the ASCII
 * or the escaped group name, but the default group id is looked up by the escaped name only. Batch
 * group handling goes to handleOperationsFromCategory.
 */
package com.tencent.belnonor.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;

import com.tencent.belnonor.dao.object.VCardLine;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MOTO_ME722_ContactDaoV2 extends SIM_Base_ContactDaoV2
{

    public MOTO_ME722_ContactDaoV2(Context context)
    {
        super(context);
    }

    /**
     * Reads only rows with both sync1 and sync3 set. This matches the sync1 0 and sync3 "blur"
     * values that insertBatchIdsDefault writes for new contacts.
     */
    @Override
    protected final String getSelection()
    {
        // A row that was never stamped with sync values, or that has only one of them, is not
        // returned even if it is not deleted.
        return "deleted = 0 AND sync1 is not null and sync3 is not null";
    }

    @Override
    protected final ContentProviderOperation.Builder eventToBuilder(VCardLine contact, ContentProviderOperation.Builder builder)
    {
        String dateString = null;
        // With a null line there is nothing to parse, so ms ends as 0 plus the zone offset.
        if(contact != null)
        {
            dateString = contact.getPart(2);
        }
        // Lenient parsing turns "2000-02-30" into 2000-03-01 rather than failing.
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
            // The date falls back to 0 and then gets the offset. In UTC+8, data1 is "28800000".
            ms = 0L;
            e.printStackTrace();
        }
        // Local midnight plus the zone offset gives UTC midnight. In UTC+8, 946656000000 becomes
        // 946684800000.
        ms += TimeZone.getDefault().getOffset(ms);
        String dateValue = String.valueOf(ms);
        return builder.withValue("mimetype", "vnd.android.cursor.item/contact_event")
                .withValue("data2", ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                .withValue("data1", dateValue);
    }

    @Override
    protected final int getDefaultGroupId()
    {
        // Unlike MOTO_ME_base_ContactDaoV2, the lookup uses the escaped name. isHasDefaultGroup
        // below still accepts both names.
        return getGroupId("\u7B80\u660E\u5730\u5740\u7C3F");
    }

    @Override
    protected final void isHasDefaultGroup(String anotherName)
    {
        // Either name sets the flag. Nothing here clears it, and a null name is ignored because
        // equals is called on the literal.
        if("AllBlurContacts".equals(anotherName) || "\u7B80\u660E\u5730\u5740\u7C3F".equals(anotherName))
        {
            hasDefaultGroup = true;
        }
    }

    @Override
    protected final ContentProviderOperation.Builder insertBatchIdsDefault(ContentProviderOperation.Builder builder)
    {
        // These values are what getSelection filters on, so changing sync1 or sync3 to null here
        // would hide the new rows from later reads.
        return builder.withValue("account_name", "Contacts").withValue("account_type", "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT").withValue("sync1", Integer.valueOf(0)).withValue("sync3", "blur");
    }

    @Override
    protected final void hasDrfaultGroupDefault(ArrayList<ContentProviderOperation> arraylist, int index, int rawContactInsertIndex)
    {
        // Batch building for the default group always uses handleOperationsFromCategory with the
        // indexes it receives.
        handleOperationsFromCategory(arraylist, index, rawContactInsertIndex);
    }
}
