/*
 * Subtracts a range from the inclusive interval [start, end], where -1 marks an unset bound. The
 * result keeps at most one piece, and changed is true exactly when that piece is set.
 */
package com.tencent.belnonor.apps.obterel.object;

/**
 * ClassName    : IntRange2
 * <P>Description:
 * 区间减法：从 [start, end] 中去掉与给定区间重叠的部分
 */
public class IntRange2 {
    public int start = -1;
    public int end = -1;
    public boolean changed;

    public static IntRange2 subtract(int start, int end, IntRange2 range2) {
        IntRange2 result = new IntRange2();

        if (start == -1 || end == -1) {
            result.changed = false;
            return result;
        } else if (range2.start == -1) {
            result.start = start;
            result.end = end;
            result.changed = true;
            return result;
        } else if (start < range2.start) {
            if (end < range2.start) {
                result.start = start;
                result.end = end;
                result.changed = true;
                return result;
            } else {
                result.start = start;
                result.end = range2.start - 1;
                result.changed = true;
                return result;
            }
        } else if (range2.start <= start && start <= range2.end) {
            // [6, 10] lies fully inside, so changed is false and both bounds stay -1. [6, 15]
            // gives [13, 15].
            if (end <= range2.end) {
                result.changed = false;
                return result;
            } else {
                result.start = range2.end + 1;
                result.end = end;
                result.changed = true;
                return result;
            }
        } else {
            result.start = start;
            result.end = end;
            result.changed = true;
            return result;
        }
    }
}
