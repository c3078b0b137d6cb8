package com.tencent.transfer.services.dataprovider.dao.adaptive.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.widget.EditText;

public class UtilsDao implements IUtilsDao {

    private Context context;

    public UtilsDao(Context context) {
        this.context = context;
    }
    
    @Override
    public Intent getOpenSysContactIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Views the legacy Contacts.People content URI.
        intent.setData(Contacts.People.CONTENT_URI);
        return intent;
    }

    @Override
    public String formatLongStrTime(String time) {
        return time;
    }

    @Override
    public String[] getProjection() {
        // A new array is built on each call, so a caller may change it without affecting later
        // calls.
        String[] projection = new String[] {"name", "phone"};
        return projection;
    }

    @Override
    public Uri getUri() {
        return Uri.parse("content://icc/adn");
    }

    @Override
    public String getConversationFromCursor(Cursor cursor, int order, ContentResolver cr, int idx) {
        // Ignores order and cr and reads column idx from the cursor's current row.
        String string = cursor.getString(idx);
        return string;
    }

    @Override
    public Cursor getSMSThreads(ContentResolver cr, Uri uri, String order) {
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, null, null, null, order);
        } catch (Exception e) {
            cursor = cr.query(Uri.parse("content://sms"), new String[] {"* from threads--"}, null, null, order);
        }
        return cursor;
    }

    @Override
    public void changeInputType(EditText editText) {

    }

    @Override
    public String paserPhoneNumber(String number) {
        return number;
    }

    @Override
    public boolean isThisMessageDroped(Cursor cur) {
        // Never marks any message as dropped.
        return false;
    }

    @Override
    public String formatSimCardContactName(String name) {
        return name;
    }
    
    @Override
    public String formatSimCardPhoneNumber(String number) {
        return number;
    }

}
