/*
 * Holds the shared screen logic for choosing one of five SMS time ranges before a backup or
 * restore. selectDefault binds the five option layouts and the action button, wires their
 * listeners and marks one month as chosen. Subclasses fill recordCounts in loadCounts and call
 * refreshUi. refreshUi labels each option with its count and clicks one month, which enables the
 * button only when that range has records. Clicking an option moves the check image and sets
 * selectedId. The subclass's startAction reads selectedId when the button runs startSync.
 */
package sms.backup;

import app.ui.util.SmsPermissionHelper;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.utils.SmsWritePermission;
import com.tencent.belnonor.ui.object.TimeRangeFilter.TimeRange;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.List;

public abstract class SmsTimeSelectBase extends ProgressDialogHost {
    private static final String TAG = "g";
	/**
	 * All view lookups go through this root, so selectDefault must run before the click listeners
	 * or refreshUi touch the view fields.
	 */
	private final View rootView;
	
	protected TextView tipsView = null;
	
	/** 立即备份按钮 */
	protected Button syncButton = null;
	
	// 以下为5个时间选项的布局
	protected RelativeLayout oneMonthLayout;
	
	protected RelativeLayout threeMonthLayout;
	
	protected RelativeLayout sixMonthLayout;
	
	protected RelativeLayout oneYearLayout;
	
	protected RelativeLayout allLayout;

	/** 
	 * 各时间区间的记录条数，顺序与{@link #getTimeTypes()}一致。未取回时为null。
	 */
	protected List<Integer> recordCounts;
	
	/**
	 * Id of the chosen option layout, one of the five sms_* layout ids; startAction switches on
	 * it.
	 */
	protected int selectedId;
	
	/**
	 * Id of the check image now visible, kept so that the next click can hide it.
	 */
	protected int selectedImageId;
	
	/**
	 * Created on the first restore press on API 19 or later and reused after that.
	 */
	private SmsPermissionHelper permissionChecker;
	
	public SmsTimeSelectBase(Activity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
	}
	
	/**
	 * 初始化默认值（强制选择为一个月内的）
	 */
	public void selectDefault() {
		// Views are bound before the default is marked, because the check image is looked up
		// through rootView.
		initViews();
		// Only the mark and the ids are set here. The button's enabled state is left to the
		// one-month click that updateCounts performs later.
		selectedId = R.id.sms_one_month;
		selectedImageId = R.id.sms_one_month_image;
		rootView.findViewById(selectedImageId).setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化控件。
	 */
	private void initViews() {
		tipsView = (TextView)rootView.findViewById(R.id.textview_sms_time_select_tips);
		ColorStateList csl = null;
		csl = activity.getResources().getColorStateList(R.color.main_text_static_font);
		tipsView.setTextColor(csl);
		
		oneMonthLayout = (RelativeLayout)rootView.findViewById(R.id.sms_one_month);
		threeMonthLayout = (RelativeLayout)rootView.findViewById(R.id.sms_three_month);
		sixMonthLayout = (RelativeLayout)rootView.findViewById(R.id.sms_six_month);
		oneYearLayout = (RelativeLayout)rootView.findViewById(R.id.sms_one_year);
		allLayout = (RelativeLayout)rootView.findViewById(R.id.sms_all);
		
	    oneMonthLayout.setOnClickListener(timeClickListener);
	    threeMonthLayout.setOnClickListener(timeClickListener);
	    sixMonthLayout.setOnClickListener(timeClickListener);
	    oneYearLayout.setOnClickListener(timeClickListener);
	    allLayout.setOnClickListener(timeClickListener);
	    
	    syncButton = (Button)rootView.findViewById(R.id.btn_sms_sync_by_time);
	    syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    startSync();
			}
	    });
	}

	/**
	 * 通用的启动同步的方法，判断恢复时，如果是为了对付4.4而不得不选择使用默认短信应用的时机。
	 */
	private void startSync() {
		// The permission path applies only to restore on API 19 or later. Backup, and restore on
		// older versions, start at once.
		if (PlatformInfo.getSdkVersion() >= 19 && this instanceof SmsRestoreTimeSelector) {
			// 恢复启动时，如果使用4.4及以上，而且系统默认短信应用不是我们，而且也没有短信权限，就要请求更换默认短信应用。
			boolean granted;
			if (permissionChecker == null) {
			    permissionChecker = new SmsPermissionHelper(activity);
			}
			granted = SmsWritePermission.isSmsPermissionGranted(activity);
			
			// Being the default SMS app or holding the write permission is each enough. Otherwise
			// the current default is saved, the user is asked for a result to make this app the
			// default, and startAction is not called here.
			if (permissionChecker.isDefaultSmsApp() || granted) {
				startAction();
			} else {
			    permissionChecker.saveDefaultSmsApp();
			    permissionChecker.requestDefaultSmsAppForResult(activity);
			}
		} else {
			startAction();
		}
	}

    /**
     * 通知主界面，开始备份或恢复。
     */
    public abstract void startAction();
	
	/**
	 * 加载各时间区间的记录条数。
	 */
	public abstract void loadCounts();

	private final View.OnClickListener timeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FileLog.logInfo(TAG, "onClick()");
			// 点谁就强制谁选中，并更新立即备份按钮状态
			rootView.findViewById(selectedImageId).setVisibility(View.GONE);
			
		    // Each case checks the count at that option's getTimeTypes index; for example, one
		    // month reads index 4, so the list needs five entries. A null list, a short list, or a
		    // null or zero entry disables the button.
		    switch(v.getId()){
		        case R.id.sms_all:
		            rootView.findViewById(R.id.sms_all_image).setVisibility(View.VISIBLE);
		            selectedImageId = R.id.sms_all_image;
		            if (recordCounts == null || recordCounts.size() < 1 || recordCounts.get(0) == null || recordCounts.get(0) == 0)
		            	syncButton.setEnabled(false);
		            else
		            	syncButton.setEnabled(true);
		            break;
		        case R.id.sms_one_month:
		            rootView.findViewById(R.id.sms_one_month_image).setVisibility(View.VISIBLE);
		            selectedImageId = R.id.sms_one_month_image;
		            if (recordCounts == null || recordCounts.size() < 5  || recordCounts.get(4) == null || recordCounts.get(4) == 0)
		            	syncButton.setEnabled(false);
		            else
		            	syncButton.setEnabled(true);
		            break;
		        case R.id.sms_one_year:
		            rootView.findViewById(R.id.sms_one_year_image).setVisibility(View.VISIBLE);
		            selectedImageId = R.id.sms_one_year_image;
		            if (recordCounts == null || recordCounts.size() < 2 || recordCounts.get(1) == null || recordCounts.get(1) == 0)
		            	syncButton.setEnabled(false);
		            else
		            	syncButton.setEnabled(true);
		            break;
		        case R.id.sms_six_month:
		            rootView.findViewById(R.id.sms_six_month_image).setVisibility(View.VISIBLE);
		            selectedImageId = R.id.sms_six_month_image;
		            if (recordCounts == null || recordCounts.size() < 3 || recordCounts.get(2) == null || recordCounts.get(2) == 0)
		            	syncButton.setEnabled(false);
		            else
		            	syncButton.setEnabled(true);
		            break;
		        case R.id.sms_three_month:
		            rootView.findViewById(R.id.sms_three_month_image).setVisibility(View.VISIBLE);
		            selectedImageId = R.id.sms_three_month_image;
		            if (recordCounts == null || recordCounts.size() < 4 || recordCounts.get(3) == null || recordCounts.get(3) == 0)
		            	syncButton.setEnabled(false);
		            else
		            	syncButton.setEnabled(true);
		            break;
		        default:
		            break;
		    }
		    // selectedId is set after the switch on every click, including the default branch.
		    selectedId = v.getId();
		}
	};
	
	/**
	 * 更新各时间选项上显示的条数
	 * @param counts 个数列表
	 */
    protected void updateCounts(final List<Integer> counts) {
    	// A null list, or one with fewer than five counts, leaves the labels and the selection
    	// untouched.
    	if (counts != null && counts.size() >= 5) {
    		// 因为UI上是「全部、1年内、6个月内、3个月内、1个月内」，所以这里的数列顺序要对应上。
        	final int[] viewIds = { R.id.sms_all_tv, R.id.sms_one_year_tv, R.id.sms_six_month_tv, R.id.sms_three_month_tv, R.id.sms_one_month_tv };
        	for (int i = 0; i < counts.size(); i++) {
        		final TextView textView = (TextView)rootView.findViewById(viewIds[i]);
        		// Each label is the range name followed by the count in brackets. For example, one
        		// month with 12 messages shows its name plus "(12)".
        		textView.setText(getTimeLabel(viewIds[i]) + "(" + String.valueOf(counts.get(i)) + ")");
        	}
        	// 强制选择为一个月内的
            oneMonthLayout.performClick();
    	}
    }
    
    /**
     * @param viewId btn的id
     * @return 返回时间类型名称，字符串
     */
    private String getTimeLabel(int viewId) {
    	final String estr = "";
        switch(viewId){
        case R.id.sms_all_tv:
            return activity.getString(R.string.sms_sync_time_all);
        case R.id.sms_one_month_tv:
            return activity.getString(R.string.sms_sync_time_one_month);
        case R.id.sms_one_year_tv:
            return activity.getString(R.string.sms_sync_time_one_year);
        case R.id.sms_six_month_tv:
            return activity.getString(R.string.sms_sync_time_six_month);
        case R.id.sms_three_month_tv:
            return activity.getString(R.string.sms_sync_time_three_month);
        default:
            return estr;
        }
    }
    
    /**
     * {@link #recordCounts}取回后，在UI线程中关闭进度框并更新条数显示。
     */
    protected void refreshUi() {
    	// Subclasses call this from a background thread or a network callback. runOnUiThread moves
    	// dismissing the dialog and updating the labels onto the UI thread.
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	dismissProgress();
		    	updateCounts(recordCounts);
			}
		});
    }
    
    /**
     * 
     * @return 返回5个时间区间的常量列表
     */
    protected TimeRange[] getTimeTypes() {
    	// A new array is built on each call. Its order fixes the index of every count in
    	// recordCounts and the matching label view in updateCounts.
    	return new TimeRange[] {
    			TimeRange.TIME_ALL,
    			TimeRange.TIME_ONE_YEAR,
    			TimeRange.TIME_SIX_MONTH,
    			TimeRange.TIME_THREE_MONTH,
    			TimeRange.TIME_ONE_MONTH };
    }

}
