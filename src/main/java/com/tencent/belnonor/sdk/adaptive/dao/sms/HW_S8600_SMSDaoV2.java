/*
 * Adapts SYSSmsDaoV2 by replacing both the id query and the row filter, and each of them excludes
 * the sender 'WAP Push', written with a space.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * 机型HW_S8600短信备份类
 *
 */
public class HW_S8600_SMSDaoV2 extends SYSSmsDaoV2 {

	public HW_S8600_SMSDaoV2(Context ctx) {
		super(ctx);
	}

	@Override
	protected Cursor queryAllIds() {
		return resolver.query(Uri.parse("content://sms"), new String[] { "_id" }, "address <>'WAP Push'", null, null);
	}

	@Override
	protected String getSmsFilter() {
		// The type range 3 to 6 is excluded here but not in queryAllIds.
		return "type not in (6,5,4,3) AND address<>'WAP Push'";
	}
}
