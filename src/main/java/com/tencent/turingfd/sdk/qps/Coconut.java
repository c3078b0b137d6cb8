/*
 * Serializes a count under tag 0 and a list of Cranberry samples under tag 1, writing both
 * unconditionally and reading both with the required flag set.
 */
package com.tencent.turingfd.sdk.qps;

import java.util.ArrayList;

public final class Coconut extends PrileLia2 {
    public static ArrayList<Cranberry> defaultSamples;

    public int count = 0;
    public ArrayList<Cranberry> samples = null;

    public Coconut() {
    }

    @Override
    public void writeTo(JceOutputStream2 output) {
        output.write(this.count, 0);
        output.write(this.samples, 1);
    }

    @Override
    public void readFrom(JceInputStream2 input) {
        this.count = input.read(this.count, 0, true);
        // The one-element template list is built on first read and kept in a static field shared
        // by every Coconut, then passed to read for tag 1.
        if (defaultSamples == null) {
            defaultSamples = new ArrayList<>();
            defaultSamples.add(new Cranberry());
        }
        this.samples = (ArrayList) input.read(defaultSamples, 1, true);
    }
}
