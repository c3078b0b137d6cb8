/*
 * Mutable pair of ints whose fields are visible only within this package.
 */
package com.tencent.qqpim.jumpcontroller;

public class IntPair {
    int first;
    int second;

    public IntPair(int first,int second) {
        this.first = first;
        this.second = second;
    }
}
