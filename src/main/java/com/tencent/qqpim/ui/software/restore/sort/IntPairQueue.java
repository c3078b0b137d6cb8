/*
 * Keeps two parallel first-in-first-out lists of ints, so each appended index stays matched to its
 * value by position. pollPair removes the oldest pair and returns it as an IndexPair, while
 * getIndex and getValue read by position without removing anything.
 */
package com.tencent.qqpim.ui.software.restore.sort;

import java.util.LinkedList;

/**
 * int对组成的队列
 * 
 */
public class IntPairQueue {
    /**
     * 新增一个数据
     */
    public void append(int _index, int _value) {
        indexes.add(_index);
        values.add(_value);
    }

    public int size() {
        return indexes.size();
    }

    /**
     * Returns null instead of throwing when either list is empty, so a caller can keep polling
     * until it gets null.
     */
    public IndexPair pollPair() {
        if (indexes.size() == 0 || values.size() == 0) {
            return null;
        }
        Integer index = indexes.poll();
        if (index == null) {
            return null;
        }
        Integer val = values.poll();
        if (val == null) {
            return null;
        }
        return new IndexPair(index.intValue(), val.intValue());
    }

    /**
     * 返回元素
     * @param _index 队列的索引
     * @return 该索引的元素值，如果不存在，返回 Integer.MIN_VALUE
     */
    public int getIndex(int _index) {
        // A negative position, or one at or past size, yields Integer.MIN_VALUE instead of an
        // exception.
        if (_index >= indexes.size() || _index < 0) {
            return Integer.MIN_VALUE;
        }
        return indexes.get(_index);
    }

    /**
     * 返回元素
     * @param _index 队列的索引
     * @return 该索引的元素值，如果不存在，返回 Integer.MIN_VALUE
     */
    public int getValue(int _index) {
        if (_index >= values.size() || _index < 0) {
            return Integer.MIN_VALUE;
        }
        return values.get(_index);
    }

    /**
     * append and pollPair change both lists together, which keeps each index aligned with its
     * value.
     */
    private final LinkedList<Integer> indexes = new LinkedList<Integer>();

    private final LinkedList<Integer> values = new LinkedList<Integer>();
}
