/*
 * Reads ADN contacts for SIM slots 0 and 1 from the icc provider, choosing the URI form by
 * platform level and device model. Above API 28, on every model except one named exception, each
 * slot is mapped to its active subscription id, which is appended after a subId path segment.
 * Otherwise the slot number is passed as a slot_id query parameter. The first-SIM-missing case is
 * filled with second-SIM contacts.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import app.sim.SimContactReader;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

public class RedmiSubscriptionSimDao extends UtilsDao {
    public RedmiSubscriptionSimDao(Context context) {
        super(context);
    }

    @Override
    public Cursor getSimCursor(ContentResolver contentResolver, String selection) {
        Uri.Builder builder;
        // Example: on API 29 with subscription id 3 in slot 0 the path becomes adn/subId/3. On API
        // 28, or on the excluded model, it becomes adn?slot_id=0.
        if (Build.VERSION.SDK_INT > 28 && !PlatformInfo.getModel().equals("Redmi K30")){
            SubscriptionManager mSubscriptionManager = SubscriptionManager.from(context);
            SubscriptionInfo mSubscription = mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
            // With no active subscription in slot 0, the method returns null without querying.
            if (mSubscription == null) {
                return null;
            }
            int subscriptionId = mSubscription.getSubscriptionId();
            Uri iccUri = Uri.parse("content://icc/adn");
            builder = iccUri.buildUpon().appendPath("subId").appendPath(String.valueOf(subscriptionId));
        }else {
            builder = Uri.parse("content://icc/adn").buildUpon()
                    .appendQueryParameter("slot_id", String.valueOf("0"));
        }
        Uri uri = builder.build();
        return contentResolver.query(uri, null, null, null, selection);
    }

    @Override
    public Cursor getSubSimCursor(ContentResolver contentResolver, String[] projection, int sortType, String selection) {
        Uri.Builder builder;
        if (Build.VERSION.SDK_INT > 28 && !PlatformInfo.getModel().equals("Redmi K30")){
            SubscriptionManager mSubscriptionManager = SubscriptionManager.from(context);
            // Mirrors the primary cursor for slot 1, so the fallback path carries slot_id=1 and a
            // missing slot-1 subscription returns null.
            SubscriptionInfo mSubscription = mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);
            if (mSubscription == null) {
                return null;
            }
            int subscriptionId = mSubscription.getSubscriptionId();
            Uri iccUri = Uri.parse("content://icc/adn");
            builder = iccUri.buildUpon().appendPath("subId").appendPath(String.valueOf(subscriptionId));
        }else {
            builder = Uri.parse("content://icc/adn").buildUpon()
                    .appendQueryParameter("slot_id", String.valueOf("1"));
        }
        Uri uri = builder.build();
        return contentResolver.query(uri, null, null, null, selection);
    }
    @Override
    public List simCardOneisNull() {
        // Returns a new list each call, holding the second-SIM contacts copied in, or empty when
        // the reader returns null.
        List userList = new ArrayList();
        List subSimList = SimContactReader.getSubSimContacts();
        if (subSimList != null) {
            userList.addAll(subSimList);
        }
        return userList;
    }
}
