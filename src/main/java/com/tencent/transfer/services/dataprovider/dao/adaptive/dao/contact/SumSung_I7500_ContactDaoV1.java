/*
 * Turns off photo handling for this contact DAO by overriding both photo hooks with empty bodies.
 */
package com.tencent.transfer.services.dataprovider.dao.adaptive.dao.contact;

import android.content.Context;
import android.net.Uri;

import com.tencent.transfer.services.dataprovider.dao.contact.SYSContactDaoV1;

import java.util.ArrayList;

import com.tencent.transfer.services.dataprovider.object.CalendarProperty;

public class SumSung_I7500_ContactDaoV1 extends SYSContactDaoV1 {

    public SumSung_I7500_ContactDaoV1(Context context) {
        super(context);
    }

    /**
     * The photo property cp is ignored, so nothing is written for rawContactUri.
     */
    @Override
    protected void addPhotoDefault(Uri rawContactUri, CalendarProperty cp) {
    }

    /**
     * l_Photos is left untouched, so callers get no photos for any id.
     */
    @Override
    protected void queryPhotoToList(ArrayList<CalendarProperty> l_Photos, String id) {
    }
}
