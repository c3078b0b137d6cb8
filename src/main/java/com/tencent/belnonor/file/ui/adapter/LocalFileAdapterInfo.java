/*
 * Adapter entry for local file lists that either wraps a LocalFileInfo or, with no file, carries a
 * header title and first and last positions. compareTo casts its argument and defers to
 * compareWith. equals matches file entries by their LocalFileInfo and fileless entries by title
 * and both positions.
 */
package com.tencent.belnonor.file.ui.adapter;

import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

public class LocalFileAdapterInfo implements Comparable {
    LocalFileInfo localFileInfo;
    String headerTitle;
    /**
     * Together with headerTitle, these identify a fileless entry in equals.
     */
    int firstPosition, lastPosition;

    @Override
    public int compareTo(Object another) {
        return compareWith((LocalFileAdapterInfo) another);
    }

    public LocalFileAdapterInfo() {

    }

    public LocalFileAdapterInfo(LocalFileInfo localFileInfo) {
        this.localFileInfo = localFileInfo;
    }

    public LocalFileInfo getLocalFileInfo() {
        return localFileInfo;
    }

    @Override
    public String toString() {
        return "LocalFileAdapterInfo{" +
                "headerTitle='" + headerTitle + '\'' +
                ", firstPosition=" + firstPosition +
                ", lastPosition=" + lastPosition +
                ", localFileInfo=" + localFileInfo +
                '}';
    }

    @Override
    public int hashCode() {
        return headerTitle.hashCode();
    }

    /**
     * An entry with a file is ordered before an entry without one, and two entries without files
     * order as equal. Otherwise the order comes from LocalFileInfo.compareWith.
     */
    public int compareWith(LocalFileAdapterInfo another) {
        // The missing-file checks run before the delegation at the end, so
        // LocalFileInfo.compareWith only ever receives two non-null files.
        if (localFileInfo == null) {
            return another.localFileInfo == null ? 0 : 1;
        }
        if (another.localFileInfo == null) {
            return -1;
        }
        if (another == null || another.localFileInfo == null) {
            return 1;
        }
        return localFileInfo.compareWith(another.localFileInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof LocalFileAdapterInfo) {
            // Two fileless entries are equal only when their titles match and both position pairs
            // match.
            if (localFileInfo == null && ((LocalFileAdapterInfo) o).localFileInfo == null) {
                return StringUtil.isStringEqual(headerTitle, ((LocalFileAdapterInfo) o).headerTitle)
                        && firstPosition == ((LocalFileAdapterInfo) o).firstPosition
                        && lastPosition == ((LocalFileAdapterInfo) o).lastPosition;
            }
            // When both sides have files, LocalFileInfo alone decides and title and positions are
            // ignored. An entry with a file never equals one without.
            if (localFileInfo != null && ((LocalFileAdapterInfo) o).localFileInfo != null) {
                return localFileInfo.equals(((LocalFileAdapterInfo) o).localFileInfo);
            }
            return false;
        }
        return false;
    }
}
