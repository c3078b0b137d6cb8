/*
 * Orders ProgressInfo objects by ascending state; compare only delegates to compareOffsets. Equal
 * states give zero, so sorting keeps their relative order unchanged.
 */
package app.download;

import download.model.ProgressInfo;

import java.util.Comparator;

class PieceOffsetComparator implements Comparator<ProgressInfo> {

    @Override
    public int compare(ProgressInfo o1, ProgressInfo o2) {
        return compareOffsets(o1, o2);
    }

    /**
     * Orders two ProgressInfos by their state value, ascending.
     */
    public int compareOffsets(ProgressInfo lhs, ProgressInfo rhs) {

        if (lhs.state > rhs.state) {
            return 1;
        } else if (lhs.state == rhs.state) {
            return 0;
        } else return -1;

    }
}
