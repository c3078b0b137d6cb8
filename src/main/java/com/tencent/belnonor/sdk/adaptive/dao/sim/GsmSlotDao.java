package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.util.ArrayList;

public class GsmSlotDao extends UtilsDao {

    public GsmSlotDao(Context context) {
        super(context);
    }

    /**
     * Counts siminfo rows whose slot column is 0 or 1 and skips rows with any other value, so rows
     * with slots 0, 1 and -1 give 2. Rows are counted, not distinct slots. A null cursor or any
     * exception gives -1.
     */
    public static int countGsmSlots(Context ctx) {
        Uri SIMINFO_URI = Uri.parse("content://telephony/siminfo");
        ArrayList<Integer> resultList = new ArrayList<Integer>();
        ContentResolver resolver = ctx.getContentResolver();
        Cursor cur = null;
        try {
            cur = resolver.query(SIMINFO_URI, new String[]{"slot"}, null, null, null);
            if (cur == null) {
                return -1;
            }
            while (cur.moveToNext()) {
                int slotId = cur.getInt(cur.getColumnIndex("slot"));
                if (slotId == 0 || slotId == 1) {
                    resultList.add(cur.getInt(cur.getColumnIndex("slot")));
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
        Uri adnUri;
        // Any count other than 2 yields null, including -1 from a failed query.
        if (countGsmSlots(context) == 2) {
            adnUri = Uri.parse("content://icc/adn/gsm");
            return resolver.query(adnUri, null, null, null, sortOrder);
        }
        return null;
    }
}
