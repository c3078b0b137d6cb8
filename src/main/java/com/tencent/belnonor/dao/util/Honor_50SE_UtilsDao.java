/*
 * Device-specific override of UtilsDao that reads SIM phonebook entries. simCardOneisNull copies
 * contacts from SimContactReader, while getSimCursor and getSubSimCursor query the icc/adn content
 * provider for the first and second card slot. Above API 28 they build the URI from the slot's
 * active subscription id, and otherwise from a fixed slot number. getConversionUri returns a fixed
 * conversations content URI.
 */
package com.tencent.belnonor.dao.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.util.ArrayList;
import java.util.List;

import app.sim.SimContactReader;

public class Honor_50SE_UtilsDao extends UtilsDao {

    public Honor_50SE_UtilsDao(Context context) {
        super(context);
    }

    @Override
    public List simCardOneisNull() {
        // Returns a new list, empty when the reader yields null, so callers never get null from
        // this method.
        List simList = new ArrayList();
        List list = SimContactReader.getSubSimContacts();
        if (list != null) {
            simList.addAll(list);
        }

        return simList;
    }

    @Override
    public Cursor getSimCursor(ContentResolver mResolver, String sortOrder) {
        Cursor cursor = null;

        int subId = 0;
        if (Build.VERSION.SDK_INT > 28) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(subId);
            if (subscriptionInfo == null) {
                // A slot with no active subscription gives null rather than a cursor, so callers
                // must handle null; the query itself may also return null.
                return null;
            }
            int sId = subscriptionInfo.getSubscriptionId();
            Uri.Builder builderSub0 = Uri.parse("content://icc/adn").buildUpon().appendPath("subId").appendPath(String.valueOf(sId));
            Uri adnUri = builderSub0.build();
            cursor = mResolver.query(adnUri, null, null, null, sortOrder);
        } else {
            Uri uri = Uri.parse("content://icc/adn/subId/0");
            cursor = mResolver.query(uri, null, null, null, sortOrder);
        }
        return cursor;
    }

    @Override
    public Cursor getSubSimCursor(ContentResolver mResolver, String[] projection, int subId, String sortOrder) {
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT > 28) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            // Slot index 1 is the second card; the lookup mirrors getSimCursor and uses the fixed
            // path ending in 1 on API 28 and below.
            SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);
            if (subscriptionInfo == null) {
                return null;
            }

            int sId = subscriptionInfo.getSubscriptionId();
            Uri.Builder builderSub1 = Uri.parse("content://icc/adn").buildUpon().appendPath("subId").appendPath(String.valueOf(sId));
            Uri adnUri = builderSub1.build();
            cursor = mResolver.query(adnUri, null, null, null, sortOrder);
        } else {
            Uri uri = Uri.parse("content://icc/adn/subId/1");
            cursor = mResolver.query(uri, null, null, null, sortOrder);
        }
        return cursor;
    }

    @Override
    public Uri getConversionUri() {
        return Uri.parse("content://rcsim/rcs_conversations");
    }

}
