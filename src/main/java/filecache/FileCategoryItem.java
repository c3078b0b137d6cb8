/*
 * Holds one category entry's title, count and typeCode, and orders entries with larger counts
 * first and, when counts are equal, the higher typeCode first.
 */
package filecache;

import androidx.annotation.NonNull;

public class FileCategoryItem implements Comparable {
    public int typeCode;
    public int count;
    public String title;

    @Override
    public int compareTo(@NonNull Object o) {
        return compareRank((FileCategoryItem) o);
    }

    public int compareRank(@NonNull FileCategoryItem o) {
        if (o.count > count) {
            return 1; // 如果 o 的排名比较高，返回 +1
        } else if (o.count < count) {
            return -1; // 如果 o 的排名比较低，返回 -1
        } else {
            return o.typeCode - typeCode;
        }
    }
}
