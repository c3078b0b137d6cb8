/*
 * Time-range variant of the SMS selection screen: it counts local messages per range once on a
 * worker thread. On sync it turns the selected range into a TimeFilter for UITaskManager and
 * closes the activity with RESULT_OK. counts is indexed in getTimeRanges order: 0 all, 1 one year,
 * 2 six months, 3 three months, 4 one month. startSync reads the same indices to refuse a range
 * with no messages.
 */
package com.tencent.belnonor.ui.sms;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.sdk.sync.sms.SYSSmsDao;
import com.tencent.belnonor.ui.object.TimeFilter;
import com.tencent.belnonor.ui.object.TimeFilter.TimeRange;
import com.tencent.qqpim.ui.util.UITaskManager;

import java.util.ArrayList;

public class SmsSyncByTimeController extends SmsTimeSelectController {
	public SmsSyncByTimeController(Activity activity, View rootView) {
		super(activity, rootView);
	}

	@Override
	public void loadCounts() {
		// Counts are loaded once; a later call with counts already set does nothing.
		if (counts == null) {
			showDialog(activity.getString(R.string.dialog_please_wait));
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 统计各时间段的短信数量
					SYSSmsDao smsDao = (SYSSmsDao) DaoFactory.getDaoByType(4,
							activity);
					counts = new ArrayList<Integer>();
					TimeFilter tf = new TimeFilter();
					TimeRange[] filters = getTimeRanges();
					for (TimeRange filter : filters) {
						tf.setRange(filter);
						// Each count covers messages from the range's cutoff time up to the
						// current time.
						int countByDate = smsDao.countByDateRange(tf.getCutoffTime(),
								System.currentTimeMillis());
						counts.add(countByDate);
					}

					// Posts to the UI thread, which closes the wait dialog and fills the labels.
					updateCountsOnUi();
				}

			}).start();
		}
	}

	@Override
	public void startSync() {
		PerfStatsDelegate.recordCount(30151);
		PerfStatsDelegate.recordCount(30152);
		TimeFilter tf = new TimeFilter();
		tf.setCount(1);
		// Expects counts already filled by loadCounts. A range with zero messages shows a toast
		// and returns, leaving the activity open. An id matching no case continues with count 1
		// and no range set.
		switch (selectedId) {
		case R.id.sms_one_month:
			PerfStatsDelegate.recordCount(30149);
			PerfStatsDelegate.recordCount(30153);
			if (counts.get(4) == 0) {
				Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_backup),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				tf.setRange(TimeRange.TIME_ONE_MONTH);
			}
			break;
		case R.id.sms_three_month:
			PerfStatsDelegate.recordCount(30149);
			PerfStatsDelegate.recordCount(30154);
			if (counts.get(3) == 0) {
				Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_backup),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				tf.setRange(TimeRange.TIME_THREE_MONTH);
			}
			break;
		case R.id.sms_six_month:
			PerfStatsDelegate.recordCount(30149);
			PerfStatsDelegate.recordCount(30155);
			if (counts.get(2) == 0) {
				Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_backup),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				tf.setRange(TimeRange.TIME_SIX_MONTH);
			}
			break;
		case R.id.sms_one_year:
			PerfStatsDelegate.recordCount(30149);
			PerfStatsDelegate.recordCount(30156);
			if (counts.get(1) == 0) {
				Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_backup),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				tf.setRange(TimeRange.TIME_ONE_YEAR);
			}
			break;
		case R.id.sms_all:
			PerfStatsDelegate.recordCount(30061);
			if (counts.get(0) == 0) {
				Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_backup),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// All messages: count 0 and no range, unlike the count 1 plus range used by the other
			// cases.
			tf.setCount(0);
			break;
		}
		UITaskManager.setCurrentItem(tf);
		UITaskManager.setResultCode(1);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
