/*
 * Declares device-specific helpers for message cursors, conversation lookup and SIM-card contacts.
 * These include cursor checks, SIM cursor queries, and formatting of names, numbers and time
 * strings. ReflectiveDaoFactory supplies the implementation, falling back to UtilsDao.
 */
package com.tencent.belnonor.sdk.adaptive.core;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

public abstract interface UtilsDao2 {
	boolean isThisMessageDroped(Cursor cursor);

	String getConversationFromCursor(Cursor cursor, int threadIdIndex, ContentResolver cr, int type);

	boolean getCoolpadPhoneNumsAddConversation();

	List simCardOneisNull();

	String changeItemEqualsName();

	String formatSimCardContactName(String simContactName);

	String changeCOLUMN_NAME();

	String formatSimCardPhoneNumber(String phoneNumber);

	Cursor getSimCursor(ContentResolver resolver, String uri);

	Cursor getSubSimCursor(ContentResolver resolver, String[] projection, int subId, String uri);

	String formatLongStrTime(String splitStr);

	Uri getConversionUri();
}
