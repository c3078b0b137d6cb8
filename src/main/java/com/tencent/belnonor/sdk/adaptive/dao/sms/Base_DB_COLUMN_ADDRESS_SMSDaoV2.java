/*
 * Writes an empty string into the address column of the content values passed in, then returns
 * that same object.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

public class Base_DB_COLUMN_ADDRESS_SMSDaoV2 extends SYSSmsDaoV2 {

	public Base_DB_COLUMN_ADDRESS_SMSDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final ContentValues getContentValuesDefault(ContentValues contentValues) {
		// Because put replaces an existing key, any address already in the values is overwritten
		// as well.
		contentValues.put("address", "");
		return contentValues;
	}

}
