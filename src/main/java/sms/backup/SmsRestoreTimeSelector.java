/*
 * Lets the user pick a time range for restoring SMS from a server-side record count. loadCounts
 * turns the start of each range from getTimeTypes into seconds and obtains a guid asynchronously.
 * It then asks a ContactRecordCounter, with this object as observer, for the counts.
 * getRecordNumFinished stores the reply in recordCounts and calls refreshUi. startAction checks
 * that the chosen range has a nonzero count, then stores a TimeRangeFilter in UiTaskManager and
 * finishes with RESULT_OK.
 */
package sms.backup;

import app.ui.util.UiTaskManager;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import protocol.RecordNumInfo;

import executor.BackgroundExecutor;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import account.login2.ContactRecordCounter;
import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.ui.object.TimeRangeFilter;
import com.tencent.belnonor.ui.object.TimeRangeFilter.TimeRange;

import java.util.ArrayList;

public class SmsRestoreTimeSelector extends SmsTimeSelectBase implements IGetRecordNumObserver {
	public SmsRestoreTimeSelector(Activity activity, View rootView) {
		super(activity, rootView);
	}
	
	@Override
	public void selectDefault() {
		// super.selectDefault must run first, because it assigns the tipsView and syncButton
		// fields that initViews then relabels for restore.
		super.selectDefault();
		initViews();
	}
	
    /**
     * 初始化控件。
     */
	private void initViews() {
		tipsView.setText(activity.getString(R.string.sms_recover_time_select_tips));
		syncButton.setText(activity.getString(R.string.str_restore));
	}
	
	/**
	 * 按调用云端接口返回时间划分记录条数
	 */
	@Override
	public void loadCounts() {
		// Here recordCounts stays null until the server reply is handled. A call made before that
		// reply arrives therefore starts another request.
		if (recordCounts != null) {
			return;
		}
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Integer> times = new ArrayList<Integer>();
				final TimeRangeFilter trm = new TimeRangeFilter();
				for (TimeRange time : getTimeTypes()) {
					trm.setRange(time);
					// Start times are converted from milliseconds to whole seconds and narrowed to
					// int. For example, 1,600,000,123,456 ms becomes 1,600,000,123. The list
					// follows getTimeTypes order.
					times.add((int)(trm.getStartTime() / 1000L));
				}
				// The count request waits for the guid callback, and its result comes back through
				// getRecordNumFinished on this object.
				SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                    @Override
                    public void onGuid(String guid) {
                        new ContactRecordCounter(SmsRestoreTimeSelector.this).fetchRecordNums(times, guid);
                    }
                });
			}
		});
	}
	
	/**
	 * 通知主界面，开始恢复。
	 */
	@Override
	public void startAction() {
	    SoftUseUploadController.reportCount(30161, false);
	    SoftUseUploadController.reportCount(30151, false);
	    // Nothing is stored or finished until the server counts have arrived.
	    if (recordCounts == null) return;
	    
    	final TimeRangeFilter trm = new TimeRangeFilter();
    	trm.setMaxCount(1);
    	
        switch(selectedId){
        case R.id.sms_all:
            SoftUseUploadController.reportCount(30062, false);
            // Each check also guards the list length and null entries, because the reply's size is
            // whatever the server sent. All uses index 0, one month 4, one year 1, six months 2
            // and three months 3.
            if (recordCounts.size() < 1 || recordCounts.get(0) == null || recordCounts.get(0) == 0) {
                Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_restore),  Toast.LENGTH_SHORT).show();
                return;
            }
            // As on the backup side, all resets the max count to 0 and sets no range, while the
            // other options keep 1 and set their range.
            trm.setMaxCount(0);
            break;
        case R.id.sms_one_month:
            SoftUseUploadController.reportCount(30150, false);
            SoftUseUploadController.reportCount(30157, false);
            if (recordCounts.size() < 5  || recordCounts.get(4) == null || recordCounts.get(4) == 0) {
                Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_restore),  Toast.LENGTH_SHORT).show();
                return;
            }
            trm.setRange(TimeRangeFilter.TimeRange.TIME_ONE_MONTH);
            break;
        case R.id.sms_one_year:
            SoftUseUploadController.reportCount(30150, false);
            SoftUseUploadController.reportCount(30160, false);
            if (recordCounts.size() < 2  || recordCounts.get(1) == null || recordCounts.get(1) == 0) {
                Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_restore),  Toast.LENGTH_SHORT).show();
                return;
            }
            trm.setRange(TimeRangeFilter.TimeRange.TIME_ONE_YEAR);
            break;
        case R.id.sms_six_month:
            SoftUseUploadController.reportCount(30150, false);
            SoftUseUploadController.reportCount(30159, false);
            if (recordCounts.size() < 3  || recordCounts.get(2) == null || recordCounts.get(2) == 0) {
                Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_restore),  Toast.LENGTH_SHORT).show();
                return;
            }
            trm.setRange(TimeRangeFilter.TimeRange.TIME_SIX_MONTH);
            break;
        case R.id.sms_three_month:
            SoftUseUploadController.reportCount(30150, false);
            SoftUseUploadController.reportCount(30158, false);
            if (recordCounts.size() < 4 || recordCounts.get(3) == null || recordCounts.get(3) == 0) {
                Toast.makeText(activity, activity.getString(R.string.str_sms_select_none_restore),  Toast.LENGTH_SHORT).show();
                return;
            }
            trm.setRange(TimeRangeFilter.TimeRange.TIME_THREE_MONTH);
            break;
        }
        
        UiTaskManager.setCurrentTask(trm);
        UiTaskManager.setExtraTask(1);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public void getRecordNumFinished(Message msg) {
		// Only a message with what 2 and arg1 0 is used. Any other message leaves recordCounts
		// unchanged, so while it is null, startAction keeps returning early.
		if(msg.what == 2 && msg.arg1 == 0) {
            // msg.obj is cast to an ArrayList of RecordNumInfo without a check. Counts are copied
            // in the order of the reply.
            final ArrayList<RecordNumInfo> ret = (ArrayList<RecordNumInfo>)msg.obj;
            recordCounts = new ArrayList<Integer>();
            for (int i = 0; i < ret.size(); i++) {
                recordCounts.add(Integer.valueOf(ret.get(i).num));
            }
            // refreshUi switches to the UI thread itself, so the thread this callback arrives on
            // does not matter.
            refreshUi();
        }
	}
}
