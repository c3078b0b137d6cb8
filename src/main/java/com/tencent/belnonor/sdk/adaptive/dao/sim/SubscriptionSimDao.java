/*
 * Resolves ADN contact cursors for SIM slots 0 and 1 and supplies the conversations URI. Above API
 * 28, each slot is mapped through SubscriptionManager to its active subscription id. At API 28 and
 * below, the telephony siminfo table is read instead. There, countSimSlots decides whether two
 * SIMs exist and querySimIdBySlot gives the row id placed after subId. Both static helpers reread
 * the table on every call.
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

import java.util.ArrayList;
import java.util.List;

public class SubscriptionSimDao extends UtilsDao {
    public SubscriptionSimDao(Context context) {
        super(context);
    }

    /**
     * Returns the _id of the first siminfo row whose sim_id equals slot. It returns -1 when no row
     * matches, the cursor is null or the query throws.
     */
    public static int querySimIdBySlot(int slot, Context ctx) {
        Uri SIMINFO_URI = Uri.parse("content://telephony/siminfo");
        ContentResolver resolver = ctx.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(SIMINFO_URI, new String[]{"_id", "sim_id"},
                    "sim_id = ?", new String[]{String.valueOf(slot)}, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * Counts rows whose sim_id is 0 or 1, so duplicate values each count. It returns -1 on a null
     * cursor or on any exception, such as a missing sim_id column.
     */
    public static int countSimSlots(Context ctx) {
        Uri SIMINFO_URI = Uri.parse("content://telephony/siminfo");
        ArrayList<Integer> resultList = new ArrayList<Integer>();
        ContentResolver resolver = ctx.getContentResolver();
        Cursor cur = null;
        try {
            cur = resolver.query(SIMINFO_URI, new String[]{"sim_id"}, null, null, null);
            if (cur == null) {
                return -1;
            }
            while (cur.moveToNext()) {
                int slotId = cur.getInt(cur.getColumnIndex("sim_id"));
                if (slotId == 0 || slotId == 1) {
                    resultList.add(cur.getInt(cur.getColumnIndex("sim_id")));
                }
            }
            return resultList.size();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return -1;
    }
    @Override
    public Uri getConversionUri(){
        return Uri.parse("content://mms-sms/conversations");
    }

    @Override
    public Cursor getSimCursor(ContentResolver resolver, String sortOrder) {
        Uri adnUri;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > 28) {
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(0);
            if (info == null) {
                return null;
            }
            int id = info.getSubscriptionId();
            // Example: an active subscription id 5 in slot 0 yields adn/subId/5.
            adnUri = Uri.parse("content://icc/adn").buildUpon().appendPath("subId").appendPath(String.valueOf(id)).build();
        } else {
            // With two slots counted, the path ends in the slot-0 row id, which is -1 if that
            // lookup fails. Otherwise the plain adn path is used.
            if (countSimSlots(context) == 2) {
                adnUri = Uri.parse("content://icc/adn/subId/" + querySimIdBySlot(0, context));
            } else {
                adnUri = Uri.parse("content://icc/adn");
            }
        }
        return resolver.query(adnUri, null, null, null, sortOrder);
    }

    @Override
    public Cursor getSubSimCursor(ContentResolver resolver, String[] projection, int nType, String sortOrder) {
        Uri adnUri;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > 28) {
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(1);
            if (info == null) {
                return null;
            }
            int id = info.getSubscriptionId();
            adnUri = Uri.parse("content://icc/adn").buildUpon().appendPath("subId").appendPath(String.valueOf(id)).build();
        } else {
            // At API 28 and below, a second-SIM cursor exists only when exactly two slots are
            // counted.
            if (countSimSlots(context) != 2) {
                return null;
            }
            adnUri = Uri.parse("content://icc/adn/subId/" + querySimIdBySlot(1, context));
        }
        return resolver.query(adnUri, null, null, null, sortOrder);
    }

    @Override
    public List simCardOneisNull() {
        // Builds a new list each call, with the second-SIM contacts copied in, or empty when the
        // reader returns null.
        List userList = new ArrayList();
        List subSimList = SimContactReader.getSubSimContacts();
        if (subSimList != null) {
            userList.addAll(subSimList);
        }
        return userList;
    }
}
