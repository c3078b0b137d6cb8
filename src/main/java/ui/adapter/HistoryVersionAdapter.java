/*
 * Binds a list of BackupItem entries to timeline rows in an Android list. getView reuses or
 * inflates a row and turns the item's timestamp into strings through formatDate. It then compares
 * that date with the items just before and after to decide which date labels and separators to
 * show. Each row also gets up to four numeric badges, the two listeners passed to the constructor,
 * and its position as view id. Until setItems is called, getCount is zero and no rows appear.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.belnonor.R;

import com.tencent.belnonor.sdk.apps.backup.entity.BackupItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows one row per BackupItem grouped by calendar day. The month and day appear only on a day's
 * first row, and the bottom line and spacer only on its last row. Only neighbouring rows are
 * compared, so entries of the same day must be adjacent in the list.
 */
public class HistoryVersionAdapter extends BaseAdapter {
    /**
     * The caller's list is stored by reference, so getCount and getItem see later changes to it on
     * the next refresh.
     */
    private List<BackupItem> items        = null;
    private Context     context           = null;
    private View.OnClickListener clickListener = null;
    private View.OnLongClickListener longClickListener = null;
    /**
     * These view and item references are overwritten on every getView call and keep no state
     * between rows.
     */
    private TextView    monthView     = null;
    private TextView    dateView      = null;
    private TextView  timeView      = null;
    private TextView    countView     = null;
    private BackupItem   currentItem = null;
    private VersionDate currentDate = null;

    /**
     * Holds the text parts of one timestamp. formatDate sets month with the str_month text
     * appended, day without zero padding, and hour and minute as two digits each.
     */
    public class VersionDate {
        private String month;
        private String day;
        private String hour;
        private String minute;
    }

    public HistoryVersionAdapter (Context context, View.OnClickListener listener, View.OnLongClickListener longListener) {
        this.context = context;
        this.clickListener = listener;
        this.longClickListener = longListener;
    }

    public void setItems (List<BackupItem> items) {
        this.items = items;
    }

    public int getCount() {
        if (items == null) return 0;
        return items.size();
    }

    /**
     * Returns null while no list is set. Otherwise List.get applies its usual bounds rule.
     */
    public Object getItem(int position) {
        if (items == null) return null;

        return items.get(position);
    }

    /**
     * Every row reports id 0. Rows are told apart by the view id that getView sets instead.
     */
    public long getItemId(int position) {
        return 0;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the visibilities left by its previous item, so each branch below
        // sets them explicitly.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_history_version, null);
        }

        monthView = (TextView)convertView.findViewById(R.id.tv_history_version_month);
        dateView = (TextView)convertView.findViewById(R.id.tv_history_version_date);
        timeView = (TextView)convertView.findViewById(R.id.tv_history_version_time);

        currentItem = (BackupItem)getItem(position);
        // A null item leaves the row unbound and without listeners.
        if (currentItem == null) return convertView;

        // Only the first row of the whole list shows the tips view.
        if (position == 0) {
            convertView.findViewById(R.id.local_histroy_version_tips).setVisibility(View.VISIBLE);
        }
        else {
            convertView.findViewById(R.id.local_histroy_version_tips).setVisibility(View.GONE);
        }

        BackupItem lastItem = null;
        BackupItem nextItem = null;

        if (position != 0) {
            lastItem = (BackupItem)getItem(position - 1);
        }
        // items is non-null here because getItem returned an item. The last row gets no next item.
        if (position != items.size() - 1) {
            nextItem = (BackupItem)getItem(position + 1);
        }

        currentDate = formatDate(currentItem.getTime());

        // The month and day are shown only on the first entry of each day.
        if (lastItem != null) {
            VersionDate lastDate = formatDate(lastItem.getTime());
            if (lastDate != null) {
                // Only month and day are compared, not the year. Example: 3 March 09:40 followed
                // by 3 March 10:15 hides the labels on the second row, while 4 March 08:00 after 3
                // March 23:59 shows them.
                if (lastDate.month.equals(currentDate.month) && lastDate.day.equals(currentDate.day)) {
                    convertView.findViewById(R.id.tv_history_version_month).setVisibility(View.GONE);
                    convertView.findViewById(R.id.tv_history_version_date).setVisibility(View.GONE);
                }
                else {
                    convertView.findViewById(R.id.tv_history_version_month).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.tv_history_version_date).setVisibility(View.VISIBLE);
                    monthView.setText(currentDate.month);
                    dateView.setText(currentDate.day);
                }
            }
        }
        else {
            convertView.findViewById(R.id.tv_history_version_month).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.tv_history_version_date).setVisibility(View.VISIBLE);
            monthView.setText(currentDate.month);
            dateView.setText(currentDate.day);
        }

        // The bottom line and spacer close a day. They are hidden when the next row falls on the
        // same month and day, and shown on the last row of the list.
        if (nextItem != null) {
            VersionDate nextDate = formatDate(nextItem.getTime());
            if (nextDate != null) {
                if (nextDate.month.equals(currentDate.month) && nextDate.day.equals(currentDate.day)) {
                    convertView.findViewById(R.id.history_version_bottom_line).setVisibility(View.GONE);
                    convertView.findViewById(R.id.history_none_space).setVisibility(View.GONE);
                }
                else {
                    convertView.findViewById(R.id.history_version_bottom_line).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.history_none_space).setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            convertView.findViewById(R.id.history_version_bottom_line).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.history_none_space).setVisibility(View.VISIBLE);
        }

        // Both parts are zero padded, so 9:05 in the morning shows as "09:05".
        timeView.setText(currentDate.hour + ":" + currentDate.minute);

        countView = (TextView)convertView.findViewById(R.id.tv_history_version_contacts);
        // Each badge is hidden at zero, so a recycled row never keeps an old number. The four
        // badges show getCount, getStatus, getType and getVersion in turn.
        if (currentItem.getCount() != 0) {
            countView.setText(String.valueOf(currentItem.getCount()));
            countView.setVisibility(View.VISIBLE);
        }
        else {
            countView.setVisibility(View.GONE);
        }

        countView = (TextView)convertView.findViewById(R.id.tv_history_version_sms);
        if (currentItem.getStatus() != 0) {
            countView.setText(String.valueOf(currentItem.getStatus()));
            countView.setVisibility(View.VISIBLE);
        }
        else {
            countView.setVisibility(View.GONE);
        }

        countView = (TextView)convertView.findViewById(R.id.tv_history_version_calllog);
        if (currentItem.getType() != 0) {
            countView.setText(String.valueOf(currentItem.getType()));
            countView.setVisibility(View.VISIBLE);
        }
        else {
            countView.setVisibility(View.GONE);
        }

        countView = (TextView)convertView.findViewById(R.id.tv_history_version_software);
        if (currentItem.getVersion() != 0) {
            countView.setText(String.valueOf(currentItem.getVersion()));
            countView.setVisibility(View.VISIBLE);
        }
        else {
            countView.setVisibility(View.GONE);
        }

        // Putting the position in the view id lets the shared listeners map a clicked row back to
        // its item through getItem.
        convertView.setId(position);
        convertView.setOnClickListener(this.clickListener);
        convertView.setOnLongClickListener(longClickListener);

        return convertView;
    }

    private VersionDate formatDate (long timeStamp) {
        VersionDate date = new VersionDate();

        Date d = new Date(timeStamp);
        // Formats in the device's default time zone. Splitting on "-" gives six fields; indexes 1
        // to 4 are used, and year and seconds are dropped.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d-HH-mm-ss");
        String result = format.format(d);
        String dateString[] = result.split("-");

        date.month = dateString[1] + context.getString(R.string.str_month);
        date.day = dateString[2];
        date.hour = dateString[3];
        date.minute = dateString[4];

        return date;
    }

}
