/*
 * Holds one deletion row's data: its selection, installed state, version, size text, URLs and
 * server index. It also acts as its own comparator, so new SoftDelItem() can be passed to
 * Collections.sort. The comparator orders installed rows before the others and treats rows with
 * the same status as equal.
 */
package com.tencent.belnonor.ui.software.del;

import com.tencent.belnonor.ui.software.SoftwareItem;

import java.util.Comparator;

public class SoftDelItem extends SoftwareItem implements Comparator {

    public boolean selected = false;

    public boolean installed = false;

    public String iconUrl = null;

    public String downloadUrl = null;

    public String version = null;

    /** The formatted size text the row shows. */
    public String sizeText = null;

    /** Position in the server's recover list; deletion asks for entries by this index. */
    public int index;

    @Override
    public int compare(Object left, Object right) {
        return compareItems((SoftDelItem) left, (SoftDelItem) right);

    }

    /**
     * Example: an installed left row against a right row that is not installed returns -1, so the
     * installed row sorts first. The reverse pair returns 1. Two rows with the same status, or two
     * nulls, return 0.
     */
    public int compareItems(SoftDelItem left, SoftDelItem right) {

        if (null == left && null == right) {
            return 0;
        } else if (null == left || null == right) {
            return -1;
        } else {
            if (left.installed && right.installed) {
                return 0;
            } else if (left.installed && !right.installed) {
                return -1;
            } else if (!left.installed && !right.installed) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
