/*
 * Finds the newest SMS body in the thread whose id sits in the given cursor column. It returns
 * null when the thread has no messages or the query yields no cursor.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class BackgroundServer extends UtilsDao {
    private final String smsUri = "content://sms";
    private final String bodyColumn = "body";
    private final String threadIdColumn = "thread_id";
    /**
     * Descending date order puts the newest message first, so moveToFirst reads the latest body.
     */
    private final String sortOrder = "date desc";

    public BackgroundServer(Context context) {
        super(context);
    }

    @Override
    public String getConversationFromCursor(Cursor cursor, int colIndex, ContentResolver contentResolver, int destAddress) {
        long threadId = cursor.getLong(colIndex);
        String smsReturn = null;

        Cursor cursorSMS = contentResolver.query(Uri.parse(smsUri), new String[]{bodyColumn}, threadIdColumn + "=?", new String[]{String.valueOf(threadId)}, sortOrder);

        if (cursorSMS != null && cursorSMS.moveToFirst()){
            smsReturn = cursorSMS.getString(0);
        }

        // The cursor is closed in every non-null case, including an empty thread where no row was
        // read.
        if (cursorSMS != null)
        {
            cursorSMS.close();
        }

        return smsReturn;
    }
}
