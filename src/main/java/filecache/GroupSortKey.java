/*
 * Sort key pairing a group's position in its list with its record count. It orders larger counts
 * first and, on equal counts, the higher index first, so distinct indexes never compare equal.
 */
package filecache;

import androidx.annotation.NonNull;

public class GroupSortKey implements Comparable {
    /** 在列表中序号 */
    int index;
    /** 类型内记录条数 */
    int count;

    @Override
    public int compareTo(@NonNull Object o) {
        return compareRank((GroupSortKey) o);
    }

    /**
     * 比较数量，数量多的优先；数量相同，序号靠后优先
     */
    public int compareRank(@NonNull GroupSortKey o) {
        if (o.count > count) {
            return 1; // 如果 o 的排名比较高，返回 +1
        } else if (o.count < count) {
            return -1; // 如果 o 的排名比较低，返回 -1
        } else {
            return o.index - index;
        }
    }
}
