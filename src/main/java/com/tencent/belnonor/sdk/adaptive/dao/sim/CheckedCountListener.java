/*
 * Chooses which ICC ADN provider path to query by counting SIM entries in the telephony siminfo
 * table. getSimCount returns the slot count, 3 as a marker for a lone slot-1 entry, or -1 on
 * failure. Both cursor getters call it again on every call before picking a path. A count of 2
 * sends the main cursor to adn1 and the sub cursor to adn2. The marker 3 sends the main cursor to
 * adn2, and any other value uses plain adn with no sub cursor.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.util.ArrayList;

public class CheckedCountListener extends UtilsDao {
    public CheckedCountListener(Context context) {
        super(context);
    }

    // Counts SIM entries in slots 0 and 1; returns 3 when the single entry is in slot 1, -1 on failure.
    public static int getSimCount(Context mContext) {
        Cursor cursor = null;
        Cursor secondCursor = null;
        Uri uri = Uri.parse("content://telephony/siminfo");
        ArrayList<Integer> slots = new ArrayList<>();

        ContentResolver contentResolver = mContext.getContentResolver();
        int count;
        try {
            cursor = contentResolver.query(uri, new String[]{"slot"}, null, null, null);
            if (cursor == null) {
                count = -1;
            } else {

                // Every row with slot 0 or 1 adds an entry, so duplicate slot values are each
                // counted and other slots are ignored. A missing slot column makes getInt throw,
                // and the catch turns that into -1.
                while (cursor.moveToNext()) {
                    int slot = cursor.getInt(cursor.getColumnIndex("slot"));
                    if (slot == 0 || slot == 1) {
                        slots.add(cursor.getInt(cursor.getColumnIndex("slot")));
                    }
                }

                // A second query rereads the table so the slot-1 test scans it from the start.
                // Example: rows with slots 1 and 5 give one entry, the rescan finds slot 1, and 3
                // is returned.
                secondCursor = contentResolver.query(uri, new String[]{"slot"}, null, null, null);
                if (slots.size() == 1) {
                    while (secondCursor.moveToNext()) {
                        if (secondCursor.getInt(secondCursor.getColumnIndex("slot")) == 1) {
                            return 3;
                        }
                    }
                }

                count = slots.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
            count = -1;
        } finally {
            if (secondCursor != null) {
                secondCursor.close();
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    @Override
    public Cursor getSimCursor(ContentResolver contentResolver, String selection) {
        String adnSIM1;
        int simCount = getSimCount(context);
        if (simCount == 2) {
            adnSIM1 = "content://icc/adn1";
        } else if (simCount == 3) {
            adnSIM1 = "content://icc/adn2";
        } else {
            adnSIM1 = "content://icc/adn";
        }
        Uri adnUri = Uri.parse(adnSIM1);
        // Selection fills the sort-order position of query, and projection, selection and
        // arguments are null, so all rows and columns are requested.
        return contentResolver.query(adnUri, null, null, null, selection);
    }

    @Override
    public Cursor getSubSimCursor(ContentResolver contentResolver, String[] projection, int sortType, String selection) {
        // Only a count of exactly 2 yields a second-SIM cursor; the marker 3, failures and single
        // entries return null.
        int simCount = getSimCount(context);
        if (simCount == 2) {
            Uri contentsUri = Uri.parse("content://icc/adn2");
            return contentResolver.query(contentsUri, null, null, null, selection);
        } else {
            return null;
        }
    }
}
