package com.tencent.qqpim.settings.datachange;

import android.content.Context;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.model.FrequencyList;

import java.util.ArrayList;

/**
 * The data-change reminder's check intervals: every day, every 7 days, every 14 days (the
 * intervals the app's other periodic check offers).
 */
public class DataChangeConfig {

    private final Context context;
    private ArrayList<FrequencyList.Frequency> frequencies = null;

    public DataChangeConfig(Context context) {
        this.context = context;
    }

    public boolean initData() {
        ArrayList<FrequencyList.Frequency> list = new ArrayList<FrequencyList.Frequency>(3);
        list.add(new FrequencyList.Frequency(24 * 3600, context.getString(R.string.str_auto_det_rate_every_day)));
        list.add(new FrequencyList.Frequency(7 * 24 * 3600, context.getString(R.string.str_auto_det_rate_7_days)));
        list.add(new FrequencyList.Frequency(14 * 24 * 3600, context.getString(R.string.str_auto_det_rate_14_days)));
        frequencies = list;
        return true;
    }

    /** Null until initData has run. */
    public ArrayList<FrequencyList.Frequency> getFrequencies() {
        return frequencies;
    }
}
