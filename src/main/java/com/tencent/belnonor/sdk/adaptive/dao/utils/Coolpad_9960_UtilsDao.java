package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class Coolpad_9960_UtilsDao extends UtilsDao {

	public Coolpad_9960_UtilsDao(Context context) {
		super(context);
	}

	@Override
	public Cursor getSubSimCursor(ContentResolver cr ,String[] projection,
			int position, String sortOrder) {
		// The projection and position arguments are ignored.
		return cr.query(Uri.parse("content://icc/adn/gsm"), null, null, null, sortOrder);
	}

	@Override
	public boolean getCoolpadPhoneNumsAddConversation() {
		// Returns true regardless of any state.
		return true;
	}

}
