/*
 * Changes how event lines from a backup become contact data, and how the group map is refreshed.
 * Every event line is written as a birthday under a custom MIME type, with the date's dashes
 * removed. Refreshing the group map only resets groupDao.
 */
package com.tencent.belnonor.sdk.adaptive.dao.account;

import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;

import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.dao.object.VCardLine;

public class GoogleExtensionContactDao extends SYSContactDaoV2 {

    public GoogleExtensionContactDao(Context argContext) {
        super(argContext);
    }

    @Override
    protected Builder eventToBuilder(VCardLine arg_line, Builder arg_builder) {
        // Part 2 of the line is taken as the date. A null line or a null part leaves the start
        // date as an empty string instead of skipping the value.
        String str2 = null;
        if (arg_line != null) {
            str2 = arg_line.getPart(2);
        }
        String[] strArr = null;
        if (str2 != null) {
            strArr = str2.split("-");
        }
        String strcolumn_data = "";
        if (strArr != null) {
            // Parts are joined with no separator, so a date that already has no dashes passes
            // through unchanged.
            for (String string : strArr) {
                strcolumn_data += string; //譬如： 2012-01-02 需要转化为： 20120102
            }
        }
        arg_builder.withValue(Data.MIMETYPE, "vnd.android.huawei.cursor.item/google_extension");
        arg_builder.withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
        arg_builder.withValue(Event.START_DATE, strcolumn_data);
        return arg_builder;
    }

    /**
     * Refreshing only calls reset on groupDao, so the map is cleared rather than reloaded here.
     */
    @Override
    protected void refreshGroupMap() {
        groupDao.reset();
    }
}
