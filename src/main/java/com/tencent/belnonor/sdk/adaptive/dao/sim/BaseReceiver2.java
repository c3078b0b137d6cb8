/*
 * Supplies the column names tag and number to the base class. It also finds the newest SMS body
 * for a thread id taken from a caller's cursor.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sim;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class BaseReceiver2 extends UtilsDao {
    private final String smsUri = "content://sms";
    private final String bodyColumn = "body";
    private final String threadIdColumn = "thread_id";
    private final String sortOrder = "date desc";
    public BaseReceiver2(Context context) {
        super(context);
    }

    /**
     * Overrides the two column-name hooks of the base class, returning tag here and number below.
     */
    @Override
    public String changeCOLUMN_NAME(){
        return "tag";
    }

    @Override
    public String changeItemEqualsName() {
        return "number";
    }

    @Override
    public String getConversationFromCursor(Cursor cursor, int colIndex, ContentResolver contentResolver, int destAddress) {
        long threadId = cursor.getLong(colIndex);
        String smsReturn = null;

        // Only the body column is fetched, filtered by the thread id as a bind argument and
        // ordered newest first. The first row, if any, is the result; otherwise null is returned
        // after the close.
        Cursor cursorSMS = contentResolver.query(Uri.parse(smsUri), new String[]{bodyColumn}, threadIdColumn + "=?", new String[]{String.valueOf(threadId)}, sortOrder);

        if (cursorSMS != null && cursorSMS.moveToFirst()){
            smsReturn = cursorSMS.getString(0);
        }

        if (cursorSMS != null)
        {
            cursorSMS.close();
        }

        return smsReturn;
    }
}
