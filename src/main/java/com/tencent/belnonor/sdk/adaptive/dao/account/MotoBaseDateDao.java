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
import java.util.Date;
import java.util.TimeZone;

/**
 * 摩托罗拉Motoblur
 */
public class MotoBaseDateDao extends SYSContactDaoV2 {

    private static final String TAG = "MOTO_Base_Date_ContactDaoV2";

    public MotoBaseDateDao(Context context) {
        super(context);
    }

    @Override
    protected void refreshGroupMap() {
        groupDao.reset();
    }

    /**
     * Writes the birthday as a millisecond string, not as date text. Parsing uses the default
     * zone, so adding its offset at that date gives UTC midnight: in UTC+8, 2000-01-01 parses to
     * 946656000000, and adding 28800000 gives 946684800000.
     */
    @Override
    protected Builder eventToBuilder(VCardLine event, Builder builder) {

        String time = null;
        if (event != null) {
            time = event.getPart(2);
        }
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");


        // Stays 0 when the date part is null or unparsable, so the stored value is then just the
        // zone offset at the epoch.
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
        String timeStr = "" + dateTime;

        return builder
                .withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                .withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
                .withValue(Event.START_DATE, timeStr);
    }
}
