/*
 * Shows a contact's call memos in a RecyclerView, newest first, and shows one tappable placeholder
 * row when there are none. The constructor and setItems both sort the shared list by descending
 * timestamp before it is drawn. onCreateViewHolder hands off to inflateItemView, and
 * onBindViewHolder hands off to bindItem. bindItem sets the dividers and text, then routes taps to
 * CallMemoActionListener: onAddClick from the placeholder row, onClick with the memo otherwise.
 * Times show the year only for entries from before the start of the current year.
 */
package com.tencent.belnonor.officecontact.contactdetail.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.officecontact.contactdetail.data.CallMemoWrapperItem;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import com.tencent.belnonor.R;

public class CallMemoAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateItemView creates every holder and always returns a
        // CallMemoViewHolder.
        bindItem((CallMemoViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    /**
     * If the listener is null, bindItem checks for it on each tap and the tap does nothing.
     */
    interface CallMemoActionListener {
        void onClick(CallMemoWrapperItem item, View v);
        void onAddClick(View v);
    }

    /**
     * The list is kept by reference. sortItems reorders it in place, and setItems clears and
     * refills this same list.
     */
    private ArrayList<CallMemoWrapperItem> items;
    private Activity activity;
    private CallMemoActionListener listener;
    /**
     * Both formatters are built once and reused on every bind instead of being created per row.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 HH:mm");
    private final SimpleDateFormat yearDateFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm");
    /**
     * Scratch date that every formatTime call overwrites, first with the year start and then with
     * the memo time.
     */
    private Date tempDate = new Date();

    public CallMemoAdapter(Activity activity, ArrayList<CallMemoWrapperItem> items, CallMemoActionListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        // Sorting here means the first layout already shows the newest memo at position 0.
        sortItems();
    }

    @NonNull
    public CallMemoViewHolder inflateItemView(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_call_memo, parent, false);
        return new CallMemoViewHolder(itemView);
    }

    public void bindItem(@NonNull CallMemoViewHolder holder, final int position) {
        holder.root.setTag(position);

        // The bottom divider shows on every row but the last, and never in the empty state. With 3
        // memos, rows 0 and 1 show it and row 2 hides it.
        if (position != items.size() - 1 && !isEmpty()) {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.bottomDivider.setVisibility(View.GONE);
        }
        // The top divider is hidden only on row 0. That includes the single placeholder row.
        if (position == 0) {
            holder.topDivider.setVisibility(View.GONE);
        } else {
            holder.topDivider.setVisibility(View.VISIBLE);
        }

        // With no memos a single placeholder row is shown that adds a new memo
        if (isEmpty()) {
            holder.contentView.setText(activity.getString(R.string.add_call_memo_hint));
            // The placeholder shows the current time in the format without the year.
            holder.timeView.setText(dateFormat.format(new Date()));
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick(v);
                    }
                }
            });
            // Returning here keeps the memo listener and memo text below from overwriting the
            // placeholder.
            return;
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position captured at bind time is used to look up the memo when the row
                    // is tapped.
                    listener.onClick(items.get(position), v);
                }
            }
        });

        CallMemoWrapperItem wrapperItem = items.get(position);
        // Blank content is replaced with prompt text so the row is never empty.
        holder.contentView.setText(StringUtil.isBlank(wrapperItem.content) ? "内容为空，点击添加" : wrapperItem.content);
        holder.timeView.setText(formatTime(wrapperItem.timeStamp));

    }

    private String formatTime(long timestamp) {
        // Start of the current year; older entries are shown with their year
        tempDate.setTime(System.currentTimeMillis());
        tempDate.setMonth(0);
        tempDate.setDate(1);
        tempDate.setHours(0);
        tempDate.setMinutes(0);
        tempDate.setSeconds(0);
        // Integer division then multiplication drops leftover milliseconds, so the boundary is
        // exactly 00:00:00.000. For example, a value ending in 437 ms becomes one ending in 000.
        long curYearTimestampMills = (tempDate.getTime() / 1000) * 1000;

        tempDate.setTime(timestamp);
        // A memo at or after the year start uses the short format, and anything earlier gets the
        // year prefix.
        if (timestamp >= curYearTimestampMills) {
            return dateFormat.format(tempDate);
        }
        return yearDateFormat.format(tempDate);
    }

    /**
     * Replaces the contents in place, re-sorts them, and redraws every row because the whole order
     * may have changed.
     */
    public void setItems(ArrayList<CallMemoWrapperItem> wrapperItems) {
        items.clear();
        items.addAll(wrapperItems);
        sortItems();
        notifyDataSetChanged();
    }

    /**
     * A null list and an empty list both count as empty.
     */
    private boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, so the placeholder can be bound at position 0.
        return isEmpty() ? 1 : items.size();
    }

    /**
     * A larger timestamp sorts first. Comparing 2000 with 1000 returns -1, so 2000 comes before
     * 1000. Equal timestamps return 0, and Collections.sort is stable, so those keep their order.
     */
    public void sortItems() {
        Collections.sort(items, new Comparator<CallMemoWrapperItem>() {
            @Override
            public int compare(CallMemoWrapperItem o1, CallMemoWrapperItem o2) {
                return compareItems(o1, o2);
            }

            public int compareItems(CallMemoWrapperItem wrapperItem1, CallMemoWrapperItem wrapperItem2) {
                if (wrapperItem1 == null || wrapperItem2 == null) {
                    if (wrapperItem1 != null) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
                if (wrapperItem1.timeStamp > wrapperItem2.timeStamp) {
                    return -1;
                } else {
                    return wrapperItem1.timeStamp < wrapperItem2.timeStamp ? 1 : 0;
                }
            }
        });
    }

}
