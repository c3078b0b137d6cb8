/*
 * Shows a list of identified calls, one row each, with title, subtitle, portrait, call date and a
 * divider between rows. Each row picks its title from real name, then mark name, then number.
 * formatDate turns the call time into a relative label or a calendar date. Items come only from
 * setItems; until it is first called, the list is empty.
 */
package com.tencent.qqpim.apps.nummark.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.nummark.NumMarkUtil;
import com.tencent.wscl.wslib.platform.DateUtil;

import ui.guide.StrokeSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CallIdentListAdapter extends RecyclerView.Adapter {

    /**
     * One day in milliseconds, used both to step "now" back to yesterday and to count whole days
     * elapsed.
     */
    private long dayMillis = 24 * 60 * 60 * 1000;

    private List<CallIdentInfo> items;

    /**
     * Copies the list, so later changes to the caller's list do not show; null keeps the current
     * items. No notify call happens here, so the caller must refresh the adapter.
     */
    public void setItems(List<CallIdentInfo> list) {
        if (list != null) {
            items = new ArrayList<>(list);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_ident_list, parent, false);
        return new CallIdentListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CallIdentInfo info = items.get(position);
        CallIdentListHolder viewHolder = (CallIdentListHolder) holder;
        String title;

        // A real name shows with the number below it; otherwise a mark name, unless it equals the
        // "not marked" string; otherwise the number becomes the title and markName, possibly
        // empty, becomes the subtitle.
        if (!TextUtils.isEmpty(info.realName)) {
            title = info.realName;
            viewHolder.subtitleView.setText(info.number);
        } else if (!TextUtils.isEmpty(info.markName) &&
                !info.markName.equals(AppContext.context.getString(R.string.call_ident_not_marked))) {
            title = info.markName;
            viewHolder.subtitleView.setText(info.number);
        } else {
            title = info.number;
            viewHolder.subtitleView.setText(info.markName);
        }

        viewHolder.titleView.setText(StrokeSpan.createSpannable(viewHolder.itemView.getContext(), title));
        int portraitRes = NumMarkUtil.getPortraitResId(info);
        viewHolder.iconView.setImageResource(portraitRes);
        // The divider shows on every row except the last.
        if (position == items.size() - 1) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        String timeStr = formatDate(info.callTime);
        if (!TextUtils.isEmpty(timeStr)) {
            viewHolder.timeView.setText(timeStr);
        } else {
            viewHolder.timeView.setText("");
        }
    }

    /**
     * A callTime of 0 gives "", and the time view is then cleared. Recent calls get relative
     * labels; older calls get a date, without the year when it is the current year.
     */
    private String formatDate(long millis) {
        if (millis == 0) {
            return "";
        }
        long now = System.currentTimeMillis();
        // Calendar-day comparisons come first, so a call at 23:50 yesterday reads as yesterday
        // even though under a day has passed.
        if (DateUtil.isSameDay(now, millis)) {
            return "今天";
        }
        if (DateUtil.isSameDay(now - dayMillis, millis)) {
            return "昨天";
        }
        // Whole elapsed days by integer division. Example: now 01:00, call two calendar days
        // earlier at 23:00 is 26 hours ago, so the count is 1 and the label is "1天前". Counts above
        // 7, and negative counts from future times, fall through to a date.
        int offsetDayCount = (int) ((now - millis) / dayMillis);
        if (offsetDayCount <= 7 && offsetDayCount >= 0) {
            return offsetDayCount + "天前";
        }
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeInMillis(millis);
        // Within the current year the year is left out, giving month and day only.
        if (DateUtil.isSameYear(now, millis)) {
            return new SimpleDateFormat("MM月dd日", Locale.getDefault())
                    .format(new Date(millis));
        }

        return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
                .format(new Date(millis));
    }


    @Override
    public int getItemCount() {
        // Zero until setItems has been given a non-null list.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    private static class CallIdentListHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        TextView timeView;
        View dividerView;

        CallIdentListHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_call_ident_list_portrait);
            titleView = itemView.findViewById(R.id.tv_call_ident_list_title);
            subtitleView = itemView.findViewById(R.id.tv_call_ident_list_subtitle);
            timeView = itemView.findViewById(R.id.tv_call_ident_list_time);
            dividerView = itemView.findViewById(R.id.v_call_ident_list_divider);
        }
    }
}
