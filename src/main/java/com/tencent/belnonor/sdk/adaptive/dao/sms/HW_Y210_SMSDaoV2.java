/*
 * Replaces both the row filter and the id query of SYSSmsDaoV2 so that each of them skips the
 * sender 'WAP Push', written with a space.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.sdk.sync.sms.SYSSmsDaoV2;

/**
 * 机型HW_Y210的短信处理类
 *
 *
 */
public class HW_Y210_SMSDaoV2 extends SYSSmsDaoV2 {

	public HW_Y210_SMSDaoV2(Context context) {
		super(context);
	}

	@Override
	protected String getSmsFilter() {
		// Also excludes types 3 to 6, which the id query below does not.
		return "type not in (6,5,4,3) AND address<>'WAP Push'";
	}

	@Override
	protected Cursor queryAllIds() {
		return resolver.query(Uri.parse("content://sms"), new String[] { "_id" }, "address <>'WAP Push'", null, null);
	}
}
