package com.tencent.qqpim.UI.model;

import java.util.ArrayList;

/**
 * The check intervals the data-change reminder offers, in the order shown.
 */
public class FrequencyList {

    /** One choice: seconds between two checks and its label. */
    public static class Frequency {
        public final int interval;
        public final String label;

        public Frequency(int interval, String label) {
            this.interval = interval;
            this.label = label;
        }
    }

    private final ArrayList<Frequency> frequencies;

    public FrequencyList(ArrayList<Frequency> frequencies) {
        this.frequencies = frequencies;
    }

    public int size() {
        return frequencies.size();
    }

    public Frequency get(int position) {
        return frequencies.get(position);
    }
}
