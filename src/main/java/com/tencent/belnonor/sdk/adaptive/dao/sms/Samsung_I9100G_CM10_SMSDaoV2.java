package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class Samsung_I9100G_CM10_SMSDaoV2 extends Base_Address_WAPPush_SMSDaoV2 {
	
	public Samsung_I9100G_CM10_SMSDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected final Cursor returnGetAllEntityIdCursor() {
		// The type filter is absent here, so ids of every message type are returned except those
		// from WAPPush.
		return contentResolver.query(Uri.parse("content://sms"), new String[] { "_id" }, 
				"address <>'WAPPush'",
				null, null);
	}

}
