/*
 * Plain counters of software items by state: total, completed, waiting and failed.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object;

public class SoftCounter {
    public int total;
    public int completed;
    public int waiting;
    public int failed;
}
