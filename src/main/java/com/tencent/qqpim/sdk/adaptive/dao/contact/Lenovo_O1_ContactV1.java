/*
 * Contact DAO variant that writes a fixed predefined IM protocol code into aux_data, and maps
 * protocol numbers back to labels when reading.
 */
package com.tencent.qqpim.sdk.adaptive.dao.contact;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Contacts;

import com.tencent.qqpim.sdk.model.ContactRowData;
import com.tencent.qqpim.sdk.sync.contact.SYSContactDaoV1;

public class Lenovo_O1_ContactV1 extends SYSContactDaoV1 {
    public Lenovo_O1_ContactV1(Context context) {
        super(context);
    }

    @Override
    protected void putAuxData(ContentValues values) {
        values.put("aux_data", Contacts.ContactMethods.encodePredefinedImProtocol(8));
    }

    @Override
    protected void fillProtocol(int protocol, ContactRowData row) {
        // Protocols up to 7 index imProtocols, so 3 gives imProtocols[3]. Any value above 7
        // becomes one fixed label instead.
        if (protocol <= 7) {
            row.set(1, imProtocols[protocol]);
        } else {
            row.set(1, "FETION");
        }
    }
}
