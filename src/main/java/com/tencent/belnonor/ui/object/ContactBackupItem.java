/*
 * Wraps an order with a time bucket computed once at construction from the order's fields and a
 * reference date, plus a mutable checked flag for selection.
 */
package com.tencent.belnonor.ui.object;

import app.model.Order;

import java.util.Date;

/**
 * Wraps an Order together with the time bucket it falls into.
 */

public class ContactBackupItem {
	private final Order source;
	private final TimeBucket bucket;
	private boolean checked;
	
	public ContactBackupItem(Order order, Date today) {
		source = order;
		bucket = computeBucket(order, today);
	}
	
	/**
	 * An amount of 2 takes priority and gives LOCAL_DEL_EXIST_ON_WEB. Otherwise status is read as
	 * seconds since the epoch and compared with today. For example, status 1000 becomes 1,000,000
	 * ms: if that is after today the bucket is BEFORE_WEEK, otherwise AFTER_WKEK. TODAY and OTHER
	 * are never produced here.
	 */
	private TimeBucket computeBucket(Order order, Date today) {
		int time = order.status;
		boolean isOnlyOnWeb = (order.amount == 2);

		TimeBucket bucket = TimeBucket.OTHER;
		if (isOnlyOnWeb) {
			bucket = TimeBucket.LOCAL_DEL_EXIST_ON_WEB;
		} else if (new Date(time*1000L).after(today)) {
			bucket = TimeBucket.BEFORE_WEEK;
		} else {
			bucket = TimeBucket.AFTER_WKEK;
		}
		return bucket;
	}
	
	public static enum TimeBucket
	{
		TODAY,
		BEFORE_WEEK, // 此周
		AFTER_WKEK ,  // 更早
		LOCAL_DEL_EXIST_ON_WEB,  //本地已删除云端仍存在
		OTHER
	}


	public Order getSource() {
		return source;
	}

	public TimeBucket getBucket() {
		return bucket;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
