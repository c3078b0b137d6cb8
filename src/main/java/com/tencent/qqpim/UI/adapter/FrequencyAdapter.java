package com.tencent.qqpim.UI.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.tencent.qqpim.UI.model.FrequencyList;

import prefs.SharedPrefsSettings;

/**
 * The check-interval rows, one checked. Tapping a row sends message 1 with the row's interval (seconds)
 * in arg1 to the page's handler, which saves it through saveSelection.
 */
public class FrequencyAdapter extends BaseAdapter {

    private final Context context;
    private final Handler handler;
    private FrequencyList frequencyList = null;
    private long selectedInterval = -1;

    public FrequencyAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setFrequencyList(FrequencyList frequencyList) {
        this.frequencyList = frequencyList;
        notifyDataSetChanged();
    }

    public void setSelectedInterval(long interval) {
        selectedInterval = interval;
        notifyDataSetChanged();
    }

    /** Stores the interval under key and checks its row. */
    public void saveSelection(int interval, String key) {
        SharedPrefsSettings.getInstance().putLong(key, interval);
        setSelectedInterval(interval);
    }

    @Override
    public int getCount() {
        return frequencyList == null ? 0 : frequencyList.size();
    }

    @Override
    public Object getItem(int position) {
        return frequencyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        final FrequencyList.Frequency frequency = frequencyList.get(position);
        CheckedTextView row = (CheckedTextView) convertView;
        row.setText(frequency.label);
        row.setChecked(frequency.interval == selectedInterval);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendMessage(handler.obtainMessage(1, frequency.interval, 0));
            }
        });
        return convertView;
    }
}
