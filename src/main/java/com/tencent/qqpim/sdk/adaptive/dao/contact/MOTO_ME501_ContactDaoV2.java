/*
 * Contact DAO variant that changes how event rows and account columns are written and hooks a few
 * filter steps. putEventRow parses a yyyy-MM-dd value into a millisecond string, and putAccount
 * stamps fixed account and sync columns. applyFilter sets blurOnly for two fixed names, and
 * countBlur counts the first of those names through the shared helper.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.sdk.model.ContactRowData;
import com.tencent.belnonor.sdk.sync.contact.SYSContactDaoV2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class MOTO_ME501_ContactDaoV2 extends SYSContactDaoV2 {
    public MOTO_ME501_ContactDaoV2(Context context) {
        super(context);
    }

    @Override
    protected ContentProviderOperation.Builder putEventRow(ContactRowData row, ContentProviderOperation.Builder builder) {
        String value = row.get(2);
        // The format parses in the default zone, so d is local midnight; adding the offset gives
        // midnight UTC of the same calendar day. In UTC+8, local midnight is 16:00 UTC of the
        // previous day, and adding 8 hours restores midnight UTC.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long d = 0;
        try {
            d = format.parse(value).getTime();
        } catch (ParseException pe) {
            Logger.e("MOTO_ME501_ContactDaoV2", "eventToBuilder():" + pe.toString());
        }
        // The event date is stored as milliseconds shifted by the local zone offset
        return builder.withValue("mimetype", "vnd.android.cursor.item/contact_event").withValue("data2", Integer.valueOf(3)).withValue("data1", "" + (TimeZone.getDefault().getOffset(d) + d));
    }

    @Override
    protected ContentProviderOperation.Builder putAccount(ContentProviderOperation.Builder builder) {
        return builder.withValue("account_name", "Contacts").withValue("account_type", "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT").withValue("sync1", Integer.valueOf(0)).withValue("sync3", "blur");
    }

    @Override
    protected void collectRange(ArrayList ids, int groupId, int memberCount) {
        addRange(ids, groupId, memberCount);
    }

    @Override
    protected void applyFilter(String name) {
        if ("AllBlurContacts".equals(name) || "\u7b80\u660e\u5730\u5740\u7c3f".equals(name)) {
            this.blurOnly = true;
        }
    }

    @Override
    protected int countBlur() {
        return this.helper.count("AllBlurContacts");
    }

    @Override
    protected void resetHelper() {
        this.helper.reset();
    }
}
