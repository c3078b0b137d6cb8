package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.util.ArrayList;

public class SubIdDualSlotDao extends UtilsDao {

    public SubIdDualSlotDao(Context context) {
        super(context);
    }

    /**
     * 通过槽位找到SIM卡ID
     */
    public static int querySimIdBySlot(int type, Context ctx) {
        Uri SIMINFO_URI = Uri.parse("content://telephony/siminfo");
        ContentResolver resolver = ctx.getContentResolver();
        Cursor c = null;
        try {
            // Selects rows by sim_id, with the slot passed as a bound argument, and reads only the
            // first match. Duplicate sim_id rows therefore resolve to whichever row the provider
            // returns first.
            c = resolver.query(SIMINFO_URI, new String[]{"_id", "sim_id"},
                    "sim_id = ?", new String[]{String.valueOf(type)}, null);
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
     * 统计SIM卡数量
     */
    public static int countSimSlots(Context ctx) {
        Uri SIMINFO_URI = Uri.parse("content://telephony/siminfo");
        ArrayList<Integer> resultList = new ArrayList<Integer>();
        ContentResolver resolver = ctx.getContentResolver();
        Cursor cur = null;
        try {
            // Rows with a sim_id other than 0 or 1 are not counted; a null cursor or an exception
            // gives -1.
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
    public Cursor getSubSimCursor(ContentResolver resolver, String[] projection, int nType, String sortOrder) {
        if (countSimSlots(context) == 2) {
            Uri adnUri = Uri.parse("content://icc/adn/subId/" + querySimIdBySlot(1, context));
            return resolver.query(adnUri, null, null, null, sortOrder);
        }
        return null;
    }
}
