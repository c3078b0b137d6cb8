/*
 * Filters SMS by type, two fixed addresses and delivery status 3, and flags cursor rows whose
 * status is 3.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;
import android.database.Cursor;

import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

/**
 * 判断sms delivery_status是不是3
 * 
 */
public class SmsDeliveryStatusDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsDeliveryStatusDao(Context context) {
		super(context);
	}
	
	@Override
	protected String getQueryNumberSelect() {
		String str = "type not in (6,5,4,3)";
		// The is null test is needed because delivery_status<>3 is not true for NULL rows.
		String delivery = "delivery_status<>3 or delivery_status is null";
		String address = "address<>'go.10086.cn' AND address<>'WAPPush'";
		str = str +" AND "+ address;
		// Parenthesized because AND binds tighter than OR; otherwise any null-status row would
		// pass regardless of type or address.
		str = str + " AND (" +  delivery + ")";
		return str;
	}

	@Override
	protected boolean hasDeliveryStatus(Cursor cursor) {
		int pos = cursor.getColumnIndex("delivery_status");
		if(pos == -1) {
			return false;
		}
		return cursor.getInt(pos) == 3;
	}
	
}
