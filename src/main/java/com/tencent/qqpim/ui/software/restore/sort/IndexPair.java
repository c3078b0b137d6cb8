/*
 * Pairs an int position with an int value; both fields are public and can be changed after
 * construction.
 */
package com.tencent.qqpim.ui.software.restore.sort;

/**
 * 索引与值组成的数据对
 * 
 */
public class IndexPair {
    public IndexPair(int _index, int _value) {
        index = _index;
        value = _value;
    }

    public int index;
    public int value;
}
