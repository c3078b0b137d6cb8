package com.tencent.belnonor.sdk.adaptive.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.util.List;

/** 各个手机相关的工具  */

public class UtilsDao implements UtilsDao2 {


    protected final Context context;

    public UtilsDao(Context context) {
        this.context = context;
    }

    public String paserPhoneNumber(String fromNumber) {
        return fromNumber;
    }

    @Override
    public Cursor getSubSimCursor(ContentResolver rs, String[] uris, int index, String cacheSortOrder) {
        // The index is not range-checked, so a value outside uris throws
        // ArrayIndexOutOfBoundsException to the caller; the query result may be null.
        return rs.query(Uri.parse(uris[index]), null, null, null, cacheSortOrder);
    }

    @Override
    public boolean getCoolpadPhoneNumsAddConversation() {
        return false;
    }

    @Override
    public Cursor getSimCursor(ContentResolver rs, String cacheSortOrder) {
        Cursor c = rs.query(Uri.parse("content://icc/adn"), null, null, null, cacheSortOrder);
        return c;
    }

    public Uri getUri() {
        return Uri.parse("content://icc/adn");
    }

    @Override
    public String formatSimCardPhoneNumber(String number) {
        return number;
    }

    public Cursor getSMSThreads(ContentResolver resolver, Uri conversationUri, String sortOrder) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(conversationUri, null, null, null, sortOrder);
        } catch (Exception e) {
            cursor = resolver.query(Uri.parse("content://sms"),
                    new String[]{"* from threads--"}, null, null, sortOrder);
        }
        return cursor;
    }

    @Override
    public List simCardOneisNull() {
        return null;
    }

    @Override
    public Uri getConversionUri() {
        // Huawei devices on SDK 28 and above get the plain conversations URI. Every other device,
        // including Huawei on SDK 27, gets it with simple=true appended.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei") && Build.VERSION.SDK_INT > 27) {
            return Uri.parse("content://mms-sms/conversations");
        } else {
            return Uri.parse("content://mms-sms/conversations").buildUpon()
                    .appendQueryParameter("simple", "true").build();
        }
    }

    @Override
    public String getConversationFromCursor(Cursor cursor, int idColumn, ContentResolver rs, int position) {
        // Reads only the column at position; idColumn and the resolver are not used here.
        return cursor.getString(position);
    }

    @Override
    public boolean isThisMessageDroped(Cursor conversation) {
        return false;
    }

    @Override
    public String changeCOLUMN_NAME() {
        // These two names are the same columns that getProjection returns for SIM contact queries.
        return "name";
    }

    @Override
    public String changeItemEqualsName() {
        return "phone";
    }

    public String[] getProjection() {
        return new String[]{"name", "phone"};
    }

    public void IProgressBar(ProgressBar progressBar) {
    }

    @Override
    public String formatSimCardContactName(String simName) {
        return simName;
    }

    public void changeInputType(EditText contact) {
    }


    protected String getMidle() {
        return null;
    }

    @Override
    public String formatLongStrTime(String strTime) {
        return strTime;
    }

    public Intent getOpenSysContactIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Contacts.People.CONTENT_URI);
        return intent;
    }


}
