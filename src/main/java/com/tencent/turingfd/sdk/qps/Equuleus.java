/*
 * Holds ranking figures and renders rank, score and count as aligned columns followed by the
 * label.
 */
package com.tencent.turingfd.sdk.qps;

public class Equuleus {
    public int count = 0;
    public int rank = 0;
    public int score = 0;
    public String label = "";

    public Equuleus(int rank, int score, String label, int count, String detail, int weight) {
        this.rank = rank;
        this.score = score;
        this.label = label;
        this.count = count;
        this.weight = weight;
    }

    public int weight = 0;

    @Override
    public String toString() {
        // "% 6d" pads to six characters with a leading space for non-negative values, so rank 42
        // prints as "    42"; columns are joined by four spaces and weight is not shown.
        return String.format("% 6d", Integer.valueOf(this.rank)) + "    " + String.format("% 6d", Integer.valueOf(this.score)) + "    " + String.format("% 6d", Integer.valueOf(this.count)) + "    " + this.label;
    }
}
