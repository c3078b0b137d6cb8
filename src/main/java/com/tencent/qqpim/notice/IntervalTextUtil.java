/*
 * Turns a reminder interval in seconds into display text. Eight exact values (7, 14, 21, 30, 60,
 * 90, 180 and 360 days) map to fixed strings, and any other value becomes a whole-day count.
 */
package com.tencent.qqpim.notice;

import android.content.Context;

import com.tencent.qqpim.R;

public class IntervalTextUtil {
	
	public static String formatInterval(Context context, int seconds) {

		String retText = "";
		
		switch (seconds) {
		
		case 1209600:
			retText = context.getString(R.string.str_topbar_half_month);
			break;
		case 2592000:
			retText = context.getString(R.string.str_topbar_one_month);
			break;			
		case 7776000:		
			retText = context.getString(R.string.str_topbar_three_month);
			break;		
		case 5184000:		
			retText = context.getString(R.string.str_topbar_two_month);
			break;
			
		case 604800:		
			retText = context.getString(R.string.str_topbar_one_week);
			break;		
		case 1814400:		
			retText = context.getString(R.string.str_topbar_three_week);
			break;
			
		case 15552000:
			retText = context.getString(R.string.str_topbar_half_year);			
			break;
		case 31104000:
			retText = context.getString(R.string.str_topbar_one_year);
			break;
		default:
			// Integer division truncates: 259200 gives 3 days, 100000 gives 1 day, 0 gives 0 days.
			int days = seconds / 86400;
			retText = context.getString(R.string.str_topbar_days, days );
		}
		
		return retText;
	}

}
