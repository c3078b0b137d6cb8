/*
 * Orders media items newest first by swapping the operands: an item with modTime 5 sorts before
 * one with modTime 3.
 */
package com.tencent.ep.transferui

import com.tencent.ep.transferui.browser.MediaFileItem

object SnapshotModTimeDescComparator : Comparator<MediaFileItem> {

    override fun compare(lhs: MediaFileItem, rhs: MediaFileItem): Int {
        return rhs.modTime.compareTo(lhs.modTime)
    }

}
