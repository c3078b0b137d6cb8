/*
 * A mutable pair of int bounds, both 0 initially; nothing checks that min is at most max.
 */
package com.tencent.turingfd.sdk.qps;

public class Cherry {
    public int min = 0;
    public int max = 0;
}
