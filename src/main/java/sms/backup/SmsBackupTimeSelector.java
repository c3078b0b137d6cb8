/*
 * Lets the user pick a time range for backing up the SMS stored on the device. loadCounts counts
 * local messages for each of the five ranges from getTimeTypes on a background thread. It stores
 * them in the inherited recordCounts and then calls refreshUi. startAction reads the selected
 * option and refuses an empty range with a toast. Otherwise it hands a TimeRangeFilter to
 * UiTaskManager and closes the activity with RESULT_OK.
 */
package sms.backup;

import app.ui.util.UiTaskManager;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import executor.BackgroundExecutor;
import com.tencent.belnonor.R;
import com.tencent.belnonor.dao.sms.SYSSmsDao;
import com.tencent.belnonor.ui.object.TimeRangeFilter;
import com.tencent.belnonor.ui.object.TimeRangeFilter.TimeRange;
import dao.DaoFactory;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;

public class SmsBackupTimeSelector extends SmsTimeSelectBase {

	public SmsBackupTimeSelector(Activity activity, View rootView) {
		super(activity, rootView);
	}
	
	/**
	 * 在后台统计本地各时间区间的短信条数
	 */
	@Override
	public void loadCounts() {
		// Counts are loaded once per instance. Once a load has started, recordCounts is non-null,
		// so a second call does nothing.
		if (recordCounts != null) {
			return;
		}
		// The progress dialog shown here is dismissed by refreshUi after counting ends.
		showProgress(activity.getString(R.string.dialog_please_wait));
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final SYSSmsDao smsDao = (SYSSmsDao)DaoFactory.createDao(4);
				// The list is assigned before it is filled. Entries are appended in getTimeTypes
				// order, so index 0 is all, 1 is one year, 2 is six months, 3 is three months and
				// 4 is one month.
				recordCounts = new ArrayList<Integer>();
				// 实际条数
			    final TimeRangeFilter trm = new TimeRangeFilter();
		    	final TimeRange[] times = getTimeTypes();
		    	for (TimeRange time : times) {
		    		trm.setRange(time);
		    		// Each count covers messages from the range's start time up to the moment of
		    		// this call.
		    		recordCounts.add(Integer.valueOf(smsDao.getSmsNumBetweenTime(trm.getStartTime(), System.currentTimeMillis())));
		    	}
				// refreshUi posts its work to the UI thread, because views must not be touched
				// from this background thread.
				refreshUi();
			}
		});
	}
	
	/**
	 * 通知主界面，开始备份。
	 */
	@Override
	public void startAction() {
	    // Both counters are reported on every press, before the selection is checked.
	    SoftUseUploadController.reportCount(30151, false);
	    SoftUseUploadController.reportCount(30152, false);
	    
    	final TimeRangeFilter trm = new TimeRangeFilter();
    	// Every option except all keeps a max count of 1 and adds a time range. All resets the max
    	// count to 0 and sets no range.
    	trm.setMaxCount(1);
    	
        // Each case reads the count at its getTimeTypes index: all reads 0, one year 1, six months
        // 2, three months 3 and one month 4.
        switch(selectedId){
        case R.id.sms_all:
            SoftUseUploadController.reportCount(30061, false);
            // A zero count shows a toast and returns, leaving the activity open and nothing stored
            // in UiTaskManager.
            if (recordCounts.get(0) == 0) {
                Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_backup),  Toast.LENGTH_SHORT).show();
                return;
            }
            trm.setMaxCount(0);
            break;
        case R.id.sms_one_month:
            SoftUseUploadController.reportCount(30149, false);
            SoftUseUploadController.reportCount(30153, false);
            if (recordCounts.get(4) == 0) {
                Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_backup),  Toast.LENGTH_SHORT).show();
                return;
            }
            trm.setRange(TimeRangeFilter.TimeRange.TIME_ONE_MONTH);
            break;
        case R.id.sms_one_year:
            SoftUseUploadController.reportCount(30149, false);
            SoftUseUploadController.reportCount(30156, false);
            if (recordCounts.get(1) == 0) {
                Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_backup),  Toast.LENGTH_SHORT).show();
                return;
            }
            trm.setRange(TimeRangeFilter.TimeRange.TIME_ONE_YEAR);
            break;
        case R.id.sms_six_month:
            SoftUseUploadController.reportCount(30149, false);
            SoftUseUploadController.reportCount(30155, false);
            if (recordCounts.get(2) == 0) {
                Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_backup),  Toast.LENGTH_SHORT).show();
                return;
            }
            trm.setRange(TimeRangeFilter.TimeRange.TIME_SIX_MONTH);
            break;
        case R.id.sms_three_month:
            SoftUseUploadController.reportCount(30149, false);
            SoftUseUploadController.reportCount(30154, false);
            if (recordCounts.get(3) == 0) {
                Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_backup),  Toast.LENGTH_SHORT).show();
                return;
            }
            trm.setRange(TimeRangeFilter.TimeRange.TIME_THREE_MONTH);
            break;
            
        }
        
        // The filter and the extra task value are stored before the result is set and the activity
        // finishes.
        UiTaskManager.setCurrentTask(trm);
        UiTaskManager.setExtraTask(1);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
	
}
