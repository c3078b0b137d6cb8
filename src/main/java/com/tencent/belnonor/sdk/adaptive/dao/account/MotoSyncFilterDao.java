/*
 * Adapts backup and restore to Motorola sync data. Backup reads undeleted raw contacts that carry
 * both sync1 and sync3. Restore tags new contacts with the Blur unconnected account, sync1 0 and
 * sync3 "blur", and writes birthdays as millisecond text. 简明地址簿 is the default group, and the
 * shared hasDefaultGroup flag is set when either Blur default group name appears.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.dao.object.VCardLine;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MotoSyncFilterDao extends BaseRawContactDao {

    private static final String TAG = "MOTO_ME_base_ContactDaoV2";

    public MotoSyncFilterDao(Context context) {
        super(context);
    }

    @Override
    protected String getSelection() {
        String deleted = RawContacts.DELETED + " = 0 AND ";
        // Both columns must hold a value. Restored contacts meet this because
        // insertBatchIdsDefault writes sync1 and sync3.
        String sync1 = "sync1 is not null and sync3 is not null";
        return deleted + sync1;
    }

    @Override
    protected Builder eventToBuilder(VCardLine event, Builder builder) {

        String time = null;
        if (event != null) {
            time = event.getPart(2);
        }
        // Parsing with this zone-free pattern gives local midnight in the default zone, for
        // example 946656000000 for 2000-01-01 in UTC+8.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        // Stays 0 for a null event, a missing date part, or unparsable text.
        long dateTime = 0;
        try {
            Date strDate = null;

            if (time != null) {
                strDate = formatter.parse(time);
            }
            if (strDate != null) {
                dateTime = strDate.getTime();

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 加上系统默认时区的偏移
        dateTime = dateTime + TimeZone.getDefault().getOffset(dateTime);
        // In UTC+8 the offset 28800000 is added, so 946656000000 becomes 946684800000, which is
        // midnight UTC on that date.
        String timeStr = "" + dateTime;

        return builder
                .withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                .withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
                .withValue(Event.START_DATE, timeStr);
    }

    @Override
    protected Builder insertBatchIdsDefault(Builder builder) {
        // The sync1 and sync3 values written here are what getSelection later requires, so
        // contacts restored by this DAO pass its backup filter.
        return builder.withValue(RawContacts.ACCOUNT_NAME, "Contacts")
                .withValue(RawContacts.ACCOUNT_TYPE,
                        "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT").withValue(RawContacts.SYNC1, 0)
                        .withValue(RawContacts.SYNC3, "blur");//sync3
    }

    @Override
    protected int getDefaultGroupId() {
        // The default group differs from MotoBlurGroupDao, which uses AllBlurContacts, but
        // isHasDefaultGroup accepts both names.
        return getGroupId("简明地址簿");
    }

    @Override
    protected void isHasDefaultGroup(String groupName) {
        // Only sets the flag to true and never clears it.
        if ("AllBlurContacts".equals(groupName) || "简明地址簿".equals(groupName)) {
            hasDefaultGroup = true;
        }
    }

    @Override
    protected void hasDrfaultGroupDefault(ArrayList opData, int hasDrfaultGroup,
                                          int dataStartPos) {
        handleOperationsFromCategory(opData, hasDrfaultGroup, dataStartPos);
    }

}
