package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

public class SamSung_I9000_miui2413_SMSDaoV2 extends SYSSmsDaoV2 {

	public SamSung_I9000_miui2413_SMSDaoV2(Context context) {
		super(context);
	}

	@Override
	protected final String getQuerySelection() {
		return "type not in (6,5,4,3) AND address<>'WAPPush' AND address<>'krobot_001'";
	}
	
	@Override
	protected final Cursor returnGetAllEntityIdCursor(){
		// This id query filters on sender only, so it keeps all message types. Rows with a NULL
		// address fail both <> tests and are left out.
		return contentResolver.query(Uri.parse("content://sms"), new String[] { "_id" }, 
				"address <>'WAPPush' AND address<>'krobot_001'",
				null, null);
	}



}
