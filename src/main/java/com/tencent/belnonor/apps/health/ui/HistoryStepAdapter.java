/*
 * Feeds a RecyclerView with one row per DailyStep, showing its date text, a capped step count and
 * a distance string from WechatStepsHelper. Callers replace the data with setRecords and then call
 * notifyDataSetChanged themselves, as StepActivity does, because setRecords does not notify.
 */
package com.tencent.belnonor.apps.health.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.health.WechatStepsHelper;

import java.util.ArrayList;
import java.util.List;

import app.steps.sync.DailyStep;

public class HistoryStepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DailyStep> records = new ArrayList<>();

    /**
     * Copies the given elements into the adapter's own list, so later edits to the caller's list
     * are not seen until the next call; null just leaves the list empty.
     */
    public void setRecords(List<DailyStep> records) {
        this.records.clear();
        if (records != null)
            this.records.addAll(records);
    }

    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView stepsText;
        TextView distanceText;

        public HistoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_health_history_step, parent, false);
        // There is only one view type, so the three TextViews are looked up once per inflated row
        // and reused on every bind.
        HistoryViewHolder viewHolder = new HistoryViewHolder(itemView);
        viewHolder.dateText = itemView.findViewById(R.id.health_history_step_date);
        viewHolder.distanceText = itemView.findViewById(R.id.health_history_step_distance);
        viewHolder.stepsText = itemView.findViewById(R.id.health_history_step_steps);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DailyStep dailyStep = records.get(position);
        HistoryViewHolder vh = (HistoryViewHolder) holder;
        int step = dailyStep.steps;
        // Only the shown count is clamped: 120000 steps reads as 99999 with the 步 suffix, while
        // the distance line below still uses the full 120000.
        if (step > 99999) {
            step = 99999;
        }
        String stepStr = step + "步";
        vh.stepsText.setText(stepStr);
        vh.dateText.setText(dailyStep.getDisplayText());
        vh.distanceText.setText(WechatStepsHelper.formatDistance(dailyStep.steps));
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

}
