/*
 * Abstract base for a screen that picks one of five SMS time ranges by tapping rows, each with a
 * check image, plus a sync button. resetSelection must be called first to bind the views and mark
 * one month. A subclass's loadCounts then fills counts in getTimeRanges order, and
 * updateCountsOnUi writes the labels on the UI thread and re-clicks the one-month row. The row
 * listener moves the check image, records selectedId and enables the sync button only when the
 * chosen range has a nonzero count. The button calls the subclass's startSync.
 */
package com.tencent.belnonor.ui.sms;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.object.TimeFilter.TimeRange;

import java.util.List;
import com.tencent.qqpim.ui.sms.BaseDialogHelper;

public abstract class SmsTimeSelectController extends BaseDialogHelper {
	protected List<Integer> counts;
	protected TextView timeTipView = null;
	protected Button syncButton = null;
	protected RelativeLayout oneMonthLayout;
	protected RelativeLayout threeMonthLayout;
	protected RelativeLayout sixMonthLayout;
	protected RelativeLayout oneYearLayout;
	protected RelativeLayout allLayout;
	/**
	 * Id of the chosen row, read by startSync; selectedImageId is the check image to hide on the
	 * next tap.
	 */
	protected int selectedId;
	protected int selectedImageId;
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hides the previous check before showing the new one. counts must be non-null here.
			// The size checks guard short lists: a list of 3, for example, disables the button for
			// three months and one month.
			rootView.findViewById(selectedImageId).setVisibility(View.GONE);
			switch (v.getId()) {
			case R.id.sms_one_month:
				rootView.findViewById(R.id.sms_one_month_image).setVisibility(View.VISIBLE);
				selectedImageId = R.id.sms_one_month_image;
				if (counts.size() >= 5 && counts.get(4) != null && counts.get(4) != 0) {
					syncButton.setEnabled(true);
				} else {
					syncButton.setEnabled(false);
				}
				break;
			case R.id.sms_three_month:
				rootView.findViewById(R.id.sms_three_month_image).setVisibility(View.VISIBLE);
				selectedImageId = R.id.sms_three_month_image;
				if (counts.size() >= 4 && counts.get(3) != null && counts.get(3) != 0) {
					syncButton.setEnabled(true);
				} else {
					syncButton.setEnabled(false);
				}
				break;

			case R.id.sms_six_month:
				rootView.findViewById(R.id.sms_six_month_image).setVisibility(View.VISIBLE);
				selectedImageId = R.id.sms_six_month_image;
				if (counts.size() >= 3 && counts.get(2) != null && counts.get(2) != 0) {
					syncButton.setEnabled(true);
				} else {
					syncButton.setEnabled(false);
				}
				break;
			case R.id.sms_one_year:
				rootView.findViewById(R.id.sms_one_year_image).setVisibility(View.VISIBLE);
				selectedImageId = R.id.sms_one_year_image;
				if (counts.size() >= 2 && counts.get(1) != null && counts.get(1) != 0) {
					syncButton.setEnabled(true);
				} else {
					syncButton.setEnabled(false);
				}
				break;
			case R.id.sms_all:
				rootView.findViewById(R.id.sms_all_image).setVisibility(View.VISIBLE);
				selectedImageId = R.id.sms_all_image;
				if (counts.size() >= 1 && counts.get(0) != null && counts.get(0) != 0) {
					syncButton.setEnabled(true);
				} else {
					syncButton.setEnabled(false);
				}
				break;
			}
			selectedId = v.getId();
		}
	};

	private final View rootView;

	public SmsTimeSelectController(Activity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
	}

	/**
	 * Binds views and listeners, so it must run before counts arrive; updateCounts relies on the
	 * layouts found here.
	 */
	public void resetSelection() {
		bindViews();
		selectedId = R.id.sms_one_month;
		selectedImageId = R.id.sms_one_month_image;
		rootView.findViewById(selectedImageId).setVisibility(View.VISIBLE);
	}

	private void bindViews() {
		timeTipView = (TextView) rootView.findViewById(R.id.textview_sms_time_select_tips);
		ColorStateList csl = activity.getResources().getColorStateList(R.color.main_text_static_font);
		timeTipView.setTextColor(csl);
		oneMonthLayout = (RelativeLayout) rootView.findViewById(R.id.sms_one_month);
		threeMonthLayout = (RelativeLayout) rootView.findViewById(R.id.sms_three_month);
		sixMonthLayout = (RelativeLayout) rootView.findViewById(R.id.sms_six_month);
		oneYearLayout = (RelativeLayout) rootView.findViewById(R.id.sms_one_year);
		allLayout = (RelativeLayout) rootView.findViewById(R.id.sms_all);
		oneMonthLayout.setOnClickListener(clickListener);
		threeMonthLayout.setOnClickListener(clickListener);
		sixMonthLayout.setOnClickListener(clickListener);
		oneYearLayout.setOnClickListener(clickListener);
		allLayout.setOnClickListener(clickListener);
		syncButton = (Button) rootView.findViewById(R.id.btn_sms_sync_by_time);
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSync();
			}
		});
	}

	public abstract void loadCounts();

	protected void updateCounts(List<Integer> counts) {
		// Lists shorter than 5 are ignored: labels keep their text and no row is clicked. Example:
		// [120, 80, 50, 30, 0] labels the all row (120) and the one-month row (0).
		if (counts != null && counts.size() >= 5) {
			int arr[] = { R.id.sms_all_tv, R.id.sms_one_year_tv, R.id.sms_six_month_tv,
					R.id.sms_three_month_tv, R.id.sms_one_month_tv };
			for (int i = 0; i < counts.size(); i++) {
				TextView textView = (TextView) rootView.findViewById(arr[i]);
				textView.setText(getTimeLabel(arr[i]) + "(" + String.valueOf(counts.get(i)) + ")");
			}
			// Re-runs the row listener for one month so the button state matches the new counts.
			// In the example above, the button is disabled because that count is 0.
			oneMonthLayout.performClick();
		}
	}

	/**
	 * Maps a count TextView id to its label string; an unknown id gives an empty label.
	 */
	private String getTimeLabel(int resId) {
		String label = "";
		switch (resId) {
		case R.id.sms_one_month_tv:
			label = activity.getString(R.string.sms_sync_time_one_month);
			break;
		case R.id.sms_three_month_tv:
			label = activity.getString(R.string.sms_sync_time_three_month);
			break;
		case R.id.sms_six_month_tv:
			label = activity.getString(R.string.sms_sync_time_six_month);
			break;
		case R.id.sms_one_year_tv:
			label = activity.getString(R.string.sms_sync_time_one_year);
			break;
		case R.id.sms_all_tv:
			label = activity.getString(R.string.sms_sync_time_all);
			break;
		}
		return label;
	}

	public abstract void startSync();

	protected void updateCountsOnUi() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Closes the wait dialog the subclass opened before counting.
				dismissDialog();
				updateCounts(counts);
			}
		});

	}

	protected TimeRange[] getTimeRanges() {
		// This order defines the indices of counts. It must match the id array in updateCounts and
		// the indices in the row listener and startSync.
		TimeRange[] filters = { TimeRange.TIME_ALL, TimeRange.TIME_ONE_YEAR, TimeRange.TIME_SIX_MONTH,
				TimeRange.TIME_THREE_MONTH, TimeRange.TIME_ONE_MONTH };
		return filters;
	}
}
