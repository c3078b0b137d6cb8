package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.util.ArrayList;

public class SimIdFallbackDao extends UtilsDao {

    public SimIdFallbackDao(Context context) {
        super(context);
    }

    /**
     * Returns the _id of the first row whose sim_id equals type. For example, a row with _id 5 and
     * sim_id 1 gives 5 for type 1. No match, a null cursor or an exception gives -1.
     */
    public static int querySimIdBySlot(int type, Context ctx) {
        Uri SIMINFO_URI = Uri.parse("content://telephony/siminfo");
        ContentResolver resolver = ctx.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(SIMINFO_URI, new String[]{"_id", "sim_id"}, "sim_id = ?", new String[]{String.valueOf(type)}, null);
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
     * Counts rows with sim_id 0 or 1, so rows with 0 and 1 give 2. A null cursor or a failed read
     * gives -1.
     */
    public static int countSimSlots(Context ctx) {
        Uri SIMINFO_URI = Uri.parse("content://telephony/siminfo");
        ArrayList<Integer> resultList = new ArrayList<Integer>();
        ContentResolver resolver = ctx.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(SIMINFO_URI, new String[]{"sim_id"}, null, null, null);
            if (c == null) {
                return -1;
            }
            while (c.moveToNext()) {
                int slotId = c.getInt(c.getColumnIndex("sim_id"));
                if (slotId == 0 || slotId == 1) {
                    resultList.add(c.getInt(c.getColumnIndex("sim_id")));
                }
            }
            return resultList.size();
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
     * Returns the first sim_id of 0 or 1 in the provider's row order, so rows listed as 1 then 0
     * give 1. It returns -1 when none match or the query fails.
     */
    public static int findFirstSimSlot(Context ctx) {
        Uri SIMINFO_URI = Uri.parse("content://telephony/siminfo");
        ContentResolver resolver = ctx.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(SIMINFO_URI, new String[]{"sim_id"}, null, null, null);
            if (c == null) {
                return -1;
            }
            while (c.moveToNext()) {
                int slotId = c.getInt(c.getColumnIndex("sim_id"));
                if (slotId == 0 || slotId == 1) {
                    return slotId;
                }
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

    @Override
    public Cursor getSimCursor(ContentResolver resolver, String sortOrder) {
        Uri adnUri;
        if (countSimSlots(context) == 2) {
            adnUri = Uri.parse("content://icc/adn/subId/0");
        } else if (findFirstSimSlot(context) == 1) {
            // only the second slot holds a card
            adnUri = Uri.parse("content://icc/adn/subId/1");
        } else {
            // Reached when the first listed slot is 0, when no slot is listed, or when a query
            // failed (-1), so subId/0 is the default.
            adnUri = Uri.parse("content://icc/adn/subId/0");
        }
        return resolver.query(adnUri, null, null, null, sortOrder);
    }


    @Override
    public Cursor getSubSimCursor(ContentResolver resolver, String[] projection, int slot, String sortOrder) {
        // The second card's list at subId/1 is read only when two slots are counted; otherwise
        // null is returned.
        if (countSimSlots(context) == 2) {
            Uri adnUri = Uri.parse("content://icc/adn/subId/1");
            return resolver.query(adnUri, null, null, null, sortOrder);
        }
        return null;
    }
}
