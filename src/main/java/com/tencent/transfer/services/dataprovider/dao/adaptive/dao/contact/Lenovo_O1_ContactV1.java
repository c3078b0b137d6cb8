/*
 * Encodes one kind of IM entry as predefined protocol 8 when writing legacy contacts and decodes
 * it when reading, so the two overrides round-trip that protocol.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Contacts;

import com.tencent.transfer.services.dataprovider.dao.contact.SYSContactDaoV1;

import com.tencent.transfer.services.dataprovider.object.CalendarProperty;

public class Lenovo_O1_ContactV1 extends SYSContactDaoV1
{
    @Override
    protected void fetionAddDefault(ContentValues values) {
        values.put("aux_data", Contacts.ContactMethods
                .encodePredefinedImProtocol(8));
    }

    @Override
    protected void fetionqueryDefault(int index, CalendarProperty property) {
        // Index 3 yields IMTYPE[3], while 8 or higher yields the fixed label, which matches the
        // protocol 8 written by fetionAddDefault.
        if (index <= 7)
            property.setValue(1, IMTYPE[index]);
        else
            property.setValue(1, "FETION");
    }

    public Lenovo_O1_ContactV1(Context context)
    {
        super(context);
    }
}
