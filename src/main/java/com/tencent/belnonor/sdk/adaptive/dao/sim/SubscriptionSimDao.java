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

import java.util.ArrayList;
import java.util.List;

public class SubscriptionSimDao extends UtilsDao {
    public SubscriptionSimDao(Context context) {
        super(context);
    }
    @Override
    public Uri getConversionUri(){
        return Uri.parse("content://mms-sms/conversations");
    }

    @Override
    public Cursor getSimCursor(ContentResolver contentResolver, String selection) {
        if(Build.VERSION.SDK_INT > 28){
            SubscriptionManager mSubscriptionManager = SubscriptionManager.from(context);
            SubscriptionInfo mSubscription = mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
            // Slot 0 has no active SIM, so callers get a null cursor and must handle it.
            if (mSubscription == null) {
                return null;
            }
            int subscriptionId = mSubscription.getSubscriptionId();
            Uri iccUri = Uri.parse("content://icc/adn");
            Uri newUri = iccUri.buildUpon().appendPath("subId").appendPath(String.valueOf(subscriptionId)).build();
            return contentResolver.query(newUri, null, null, null, selection);
        }else {
            // Older releases put the slot index 0 straight into the subId path.
            Uri uri = Uri.parse("content://icc/adn/subId/0");
            return contentResolver.query(uri, null, null, null, selection);
        }
    }
    @Override
    public Cursor getSubSimCursor(ContentResolver contentResolver, String[] projection, int sortType, String selection) {
        if(Build.VERSION.SDK_INT > 28){
            SubscriptionManager mSubscriptionManager = SubscriptionManager.from(context);
            // Same as getSimCursor, but for slot 1. An empty slot 1 also yields null.
            SubscriptionInfo mSubscription = mSubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);
            if (mSubscription == null) {
                return null;
            }
            int subscriptionId = mSubscription.getSubscriptionId();
            Uri iccUri = Uri.parse("content://icc/adn");
            Uri newUri = iccUri.buildUpon().appendPath("subId").appendPath(String.valueOf(subscriptionId)).build();
            return contentResolver.query(newUri, null, null, null, selection);
        }else {
            // Older releases put slot index 1 straight into the subId path.
            Uri contentsUri = Uri.parse("content://icc/adn/subId/1");
            return contentResolver.query(contentsUri, null, null, null, selection);
        }
    }

    @Override
    public List simCardOneisNull() {
        // Always returns a new list, which is empty rather than null when the reader returns null.
        List userList = new ArrayList();
        List subSimList = SimContactReader.getSubSimContacts();
        if (subSimList != null) {
            userList.addAll(subSimList);
        }
        return userList;
    }
}
