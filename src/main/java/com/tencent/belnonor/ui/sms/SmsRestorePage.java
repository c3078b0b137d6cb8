/*
 * Lets the user pick a restore time range for text messages, shows how many messages each range
 * holds, and passes the choice back to the calling activity. On the first loadCounts call, a
 * background thread turns each time range into a cutoff in seconds and asks RecordNumProcessor for
 * message counts. The answer comes back through getRecordNumFinished, which fills counts.
 * startSync reads counts by fixed index for the selected range, publishes a TimeFilter through
 * UITaskManager and finishes the activity.
 */
package com.tencent.belnonor.ui.sms;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.sdk.apps.RecordNumProcessor;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.object.TimeFilter;
import com.tencent.belnonor.ui.object.TimeFilter.TimeRange;
import com.tencent.qqpim.ui.util.UITaskManager;

import java.util.ArrayList;

import model.RecordNum;

/**
 * Page of restoring sms
 */
public class SmsRestorePage extends SmsTimeSelectController implements IGetRecordNumObserver{

	public SmsRestorePage(Activity activity, View rootView) {
		super(activity, rootView);
	}
	
	/**
	 * Calls bindViews after the base reset, so the restore tip and the restore button label are
	 * the last texts this call sets on those views.
	 */
	@Override
	public void resetSelection() {
		super.resetSelection();
		bindViews();
	}

	private void bindViews() {
		timeTipView.setText(activity.getString(R.string.sms_recover_time_select_tips));
		syncButton.setText(activity.getString(R.string.str_restore));
	}

	@Override
	public void loadCounts() {
		// Counts are fetched only while counts is null, so later calls reuse the earlier answer; a
		// failed or ignored reply leaves it null and lets the next call request again.
		if(counts == null) {
			showDialog(activity.getString(R.string.dialog_please_wait));
			new Thread(new Runnable(){
				@Override
				public void run() {
					ArrayList<Integer> array = new ArrayList<Integer>();
					TimeFilter filter = new TimeFilter();
					TimeRange[] times = getTimeRanges();
					for(TimeRange time:times) {
						filter.setRange(time);
						// The millisecond cutoff is divided by 1000 and then narrowed to int; for
						// example, a cutoff of 1,500,000 ms becomes 1500 seconds.
						int cutTime = (int)(filter.getCutoffTime()/1000);
						array.add(Integer.valueOf(cutTime));
					}					
					// The request runs on this worker thread, and this page is passed as the
					// observer that receives getRecordNumFinished.
					RecordNumProcessor processor = new RecordNumProcessor(SmsRestorePage.this);
					processor.requestSmsNum(array);
				}
			}).start();
		}
	}

	@Override
	public void getRecordNumFinished(Message message) {
		// Only what 2 with arg1 0 is handled; any other code is ignored and leaves counts as it
		// was.
		switch (message.what) {
		case 2: {
			switch (message.arg1) {
			case 0: {
				ArrayList<RecordNum> nums = (ArrayList<RecordNum>)message.obj;
				// Builds a new list rather than appending, so counts keeps the order of the
				// returned records.
				counts = new ArrayList<Integer>();
				for(int i=0; i<nums.size(); i++) 
					counts.add(Integer.valueOf(nums.get(i).count));
				updateCountsOnUi();
			} break;
			}
		} break;
		}
	}
	
	@Override
	public void startSync() {
		// These two stats are recorded before the counts check, so they are counted even when the
		// method returns without acting.
		PerfStatsDelegate.recordCount(30161);
		PerfStatsDelegate.recordCount(30151);
		// If counts has not arrived yet, a tap does nothing: no toast and no result.
		if(counts == null)
			return;
		TimeFilter filter = new TimeFilter();
		// A count of 1 is the default for every range branch; only the sms_all branch changes it.
		filter.setCount(1);
		switch (selectedId) {
		case R.id.sms_one_month: {
			PerfStatsDelegate.recordCount(30150);
			PerfStatsDelegate.recordCount(30157);
			// Counts are read by position: index 4 is one month, 3 is three months, 2 is six
			// months, 1 is one year and 0 is all. For example, if counts is [120, 80, 40, 10, 0]
			// and one month is selected, index 4 holds 0, so a toast is shown and the activity
			// stays open.
			if(counts.size() < 5 || (counts.get(4) == null) || (counts.get(4).intValue() == 0)) {
				Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_restore), 
						Toast.LENGTH_SHORT).show();
				return ;
			}
			filter.setRange(TimeRange.TIME_ONE_MONTH);
		}break;
		case R.id.sms_three_month: {
			PerfStatsDelegate.recordCount(30150);
			PerfStatsDelegate.recordCount(30158);
			if(counts.size() < 4 || (counts.get(3) == null) || (counts.get(3).intValue() == 0)) {
				Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_restore), 
						Toast.LENGTH_SHORT).show();
				return ;
			}
			filter.setRange(TimeRange.TIME_THREE_MONTH);
			}break;
		case R.id.sms_six_month: {
			PerfStatsDelegate.recordCount(30150);
			PerfStatsDelegate.recordCount(30159);
			if(counts.size() < 3 || (counts.get(2) == null) || (counts.get(2).intValue() == 0)) {
				Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_restore), 
						Toast.LENGTH_SHORT).show();
				return ;
			}
			filter.setRange(TimeRange.TIME_SIX_MONTH);
			}break;
		case R.id.sms_one_year: {
			PerfStatsDelegate.recordCount(30150);
			PerfStatsDelegate.recordCount(30160);
			if(counts.size() < 2 || (counts.get(1) == null) || (counts.get(1).intValue() == 0)) {
				Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_restore), 
						Toast.LENGTH_SHORT).show();
				return ;
			}
			filter.setRange(TimeRange.TIME_ONE_YEAR);
			}break;
		case R.id.sms_all: {
			PerfStatsDelegate.recordCount(30062);
			if(counts.size() < 1 || (counts.get(0) == null) || (counts.get(0).intValue() == 0)) {
				Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_restore), 
						Toast.LENGTH_SHORT).show();
				return ;
			}
			// "All" sets no range and uses count 0 instead.
			filter.setCount(0);
			}break;
		default:break;
		}
		
		// The caller gets the choice through UITaskManager's static state plus RESULT_OK. An
		// unmatched selectedId reaches this point with count 1 and no range set here.
		UITaskManager.setCurrentItem(filter);
		UITaskManager.setResultCode(1);	
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

}
