/*
 * Adapts restore to Motorola Blur group contacts. Birthdays are written as text holding
 * milliseconds, and AllBlurContacts is the default group. isHasDefaultGroup sets the shared
 * hasDefaultGroup flag when it sees AllBlurContacts or 简明地址簿, and the default-group case goes
 * through the superclass's category handling.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * 摩托罗拉Motoblur Group
 */
public class MotoMeBaseDao extends SYSContactDaoV2 {

    private static final String TAG = "MOTO_ME_base_ContactDaoV2";

    public MotoMeBaseDao(Context context) {
        super(context);
    }

    @Override
    protected int getDefaultGroupId() {
        return getGroupId("AllBlurContacts");
    }

    @Override
    protected Builder eventToBuilder(VCardLine event, Builder builder) {

        String time = null;
        if (event != null) {
            time = event.getPart(2);
        }
        // The pattern carries no zone, so the parsed instant is local midnight in the device's
        // default zone.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");


        // Remains 0 if the event is null, has no date part, or fails to parse; the ParseException
        // is only printed.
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
        // Example in UTC+9: 2000-01-01 parses to 946652400000, and adding 32400000 gives
        // 946684800000, which is UTC midnight.
        String timeStr = "" + dateTime;

        return builder
                .withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                .withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
                .withValue(Event.START_DATE, timeStr);
    }

    @Override
    protected void hasDrfaultGroupDefault(ArrayList opData, int hasDrfaultGroup,
                                          int dataStartPos) {
        handleOperationsFromCategory(opData, hasDrfaultGroup, dataStartPos);
    }

    @Override
    protected void isHasDefaultGroup(String groupName) {
        // The flag only ever changes from false to true here; names that do not match leave it as
        // it is.
        if ("AllBlurContacts".equals(groupName) || "简明地址簿".equals(groupName)) {
            hasDefaultGroup = true;
        }
    }
}
