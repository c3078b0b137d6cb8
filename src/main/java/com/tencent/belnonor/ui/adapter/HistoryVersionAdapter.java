/*
 * Renders backup history entries as a timeline grouped by day. For each row getView compares the
 * entry's month and day with its neighbours: the month and day labels appear only on the first
 * entry of a day, and the bottom line and spacer only on the last. formatDate turns a millisecond
 * timestamp into month, day, hour and minute strings, using English names or a numeric month plus
 * a localized suffix depending on PlatformInfo.isChineseLanguage(). Four numbers from each
 * BackupItem fill four count views, each hidden when zero. The row id is set to its position for
 * the click and long-click listeners given at construction.
 */
package com.tencent.belnonor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.apps.backup.entity.BackupItem;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 历史备份版本适配器
 * 
 * 
 */
public class HistoryVersionAdapter extends BaseAdapter {

	/**
	 * Set by setVersions; null means an empty list.
	 */
	private List<BackupItem> versions = null;
	private Context context = null;
	private View.OnClickListener clickListener = null;
	private View.OnLongClickListener longClickListener = null;

	/**
	 * Scratch references reassigned on every getView call; they hold the views of whichever row
	 * was bound last.
	 */
	private TextView monthText = null;
	private TextView dateText = null;
	private TextView timeText = null;
	private TextView countText = null;

	/**
	 * Also scratch state for the row currently being bound.
	 */
	private BackupItem curVersion = null;

	private VersionDate curDate = null;

	public HistoryVersionAdapter(Context c, View.OnClickListener click, View.OnLongClickListener longClick) {
		context = c;
		clickListener = click;
		longClickListener = longClick;
	}

	public void setVersions(List<BackupItem> versions) {
		this.versions = versions;
	}

	@Override
	public int getCount() {
		return versions == null ? 0 : versions.size();
	}

	@Override
	public Object getItem(int position) {
		return versions == null ? null : versions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Always 0; rows are identified to the listeners by their view id instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is stored in the tag, so every view is looked up again on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history_version, null);
		}
		monthText = (TextView) convertView.findViewById(R.id.tv_history_version_month);
		dateText = (TextView) convertView.findViewById(R.id.tv_history_version_date);
		timeText = (TextView) convertView.findViewById(R.id.tv_history_version_time);

		curVersion = (BackupItem) getItem(position);

		if (null != curVersion) {

			// Only the first row shows the tips view.
			if (position == 0) {
				convertView.findViewById(R.id.local_histroy_version_tips).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.local_histroy_version_tips).setVisibility(View.GONE);
			}

			BackupItem prevItem = null;
			BackupItem nextItem = null;

			// Neighbours are fetched so the row can tell whether it starts or ends a day group.
			if (position != 0) {
				prevItem = (BackupItem) getItem(position - 1);
			}

			if (position != versions.size() - 1) {
				nextItem = (BackupItem) getItem(position + 1);
			}

			curDate = formatDate(curVersion.getTime());

			if (prevItem != null) {
				VersionDate prevDate = formatDate(prevItem.getTime());
				if (prevDate != null) {
					// Same month and day as the previous entry means this row continues a day
					// group, so its labels are hidden; of two entries at 09:00 and 18:00 on one
					// day, only the first in list order shows them.
					if (prevDate.month.equals(curDate.month) && prevDate.day.equals(curDate.day)) {
						convertView.findViewById(R.id.tv_history_version_month).setVisibility(View.GONE);
						convertView.findViewById(R.id.tv_history_version_date).setVisibility(View.GONE);
					} else {
						convertView.findViewById(R.id.tv_history_version_month).setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.tv_history_version_date).setVisibility(View.VISIBLE);
						monthText.setText(curDate.month);
						dateText.setText(curDate.day);
					}
				}
			} else {
				convertView.findViewById(R.id.tv_history_version_month).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.tv_history_version_date).setVisibility(View.VISIBLE);
				monthText.setText(curDate.month);
				dateText.setText(curDate.day);
			}

			// Same comparison against the next entry: the separator line and spacer are drawn only
			// after the last entry of a day, or after the final row.
			if (nextItem != null) {
				VersionDate nextDate = formatDate(nextItem.getTime());
				if (nextDate != null) {
					if (nextDate.month.equals(curDate.month) && nextDate.day.equals(curDate.day)) {
						convertView.findViewById(R.id.history_version_bottom_line).setVisibility(View.GONE);
						convertView.findViewById(R.id.history_none_space).setVisibility(View.GONE);
					} else {
						convertView.findViewById(R.id.history_version_bottom_line).setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.history_none_space).setVisibility(View.VISIBLE);
					}
				}
			} else {
				convertView.findViewById(R.id.history_version_bottom_line).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.history_none_space).setVisibility(View.VISIBLE);
			}

			// Hour and minute are two-digit strings in both formats, so nine past five in the
			// morning shows as 09:05.
			timeText.setText(curDate.hour + ":" + curDate.minute);

			// One TextView field is reused for all four count views; each is set either to a
			// non-zero number or hidden, so a recycled row never keeps a stale number.
			countText = (TextView) convertView.findViewById(R.id.tv_history_version_contacts);
			if (curVersion.getCount() != 0) {
				countText.setText(String.valueOf(curVersion.getCount()));
				countText.setVisibility(View.VISIBLE);
			} else {
				countText.setVisibility(View.GONE);
			}

			countText = (TextView) convertView.findViewById(R.id.tv_history_version_sms);
			if (curVersion.getStatus() != 0) {
				countText.setText(String.valueOf(curVersion.getStatus()));
				countText.setVisibility(View.VISIBLE);
			} else {
				countText.setVisibility(View.GONE);
			}

			countText = (TextView) convertView.findViewById(R.id.tv_history_version_calllog);
			if (curVersion.getType() != 0) {
				countText.setText(String.valueOf(curVersion.getType()));
				countText.setVisibility(View.VISIBLE);
			} else {
				countText.setVisibility(View.GONE);
			}

			countText = (TextView) convertView.findViewById(R.id.tv_history_version_software);
			if (curVersion.getVersion() != 0) {
				countText.setText(String.valueOf(curVersion.getVersion()));
				countText.setVisibility(View.VISIBLE);
			} else {
				countText.setVisibility(View.GONE);
			}

			// The position is stored as the view id so the shared click and long-click listeners
			// can tell which entry was touched.
			convertView.setId(position);
			convertView.setOnClickListener(clickListener);
			convertView.setOnLongClickListener(longClickListener);
		}

		return convertView;
	}

	/**
	 * Returns a new VersionDate for a timestamp in milliseconds; both branches fill all four
	 * fields.
	 */
	private VersionDate formatDate(long time) {
		VersionDate d = new VersionDate();
		Date date = new Date(time);
		// When isChineseLanguage() is false, English day and month names are used, e.g. "07 March 14
		// 05" splits into day 07, month March, hour 14, minute 05.
		if (!PlatformInfo.isChineseLanguage()) {
			// Locale.ENGLISH fixes the month names whatever the device locale, and the split on
			// spaces depends on those names containing no spaces.
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM HH mm", Locale.ENGLISH);
			String[] split = sdf.format(date).split(" ");
			d.day = split[0];
			d.month = split[1];
			d.hour = split[2];
			d.minute = split[3];
		} else {
			// Numeric branch: month and day carry no leading zero, and year and seconds are
			// dropped. A time on day 7 of month 3 at 14:05:09 formats as year-3-7-14-05-09, giving
			// month "3" plus the str_month string, day "7", hour "14" and minute "05".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d-HH-mm-ss");
			String[] split = sdf.format(date).split("-");
			d.month = split[1] + context.getString(R.string.str_month);
			d.day = split[2];
			d.hour = split[3];
			d.minute = split[4];
		}
		return d;
	}

	/**
	 * Holds the four display strings produced by formatDate.
	 */
	public class VersionDate {
		private String month;
		private String day;
		private String hour;
		private String minute;
	}
}
