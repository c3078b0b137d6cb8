package com.tencent.belnonor.ui.software.del;

import restore.RestoreItemBase;

import java.util.Comparator;

/**
 * Row model that also serves as its own Comparator for sorting.
 */
public class SoftDelItem extends RestoreItemBase implements Comparator {

    public boolean selected = false;

    public boolean installed = false;

    public String iconUrl = null;

    public String downloadUrl = null;

    @Override
    public int compare(Object left, Object right) {
        return compareItems((SoftDelItem) left, (SoftDelItem) right);

    }

    /**
     * Installed items rank first. Installed against not installed gives -1, the reverse gives 1,
     * and two of the same kind are equal.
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
