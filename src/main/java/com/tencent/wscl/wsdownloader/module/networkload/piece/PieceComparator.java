/*
 * Orders PieceInfo objects by ascending offset; equal offsets compare as 0.
 */
package com.tencent.wscl.wsdownloader.module.networkload.piece;

import com.tencent.wscl.wsdownloader.module.networkload.common.PieceInfo;

import java.util.Comparator;

class PieceComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareOffsets((PieceInfo)lhs, (PieceInfo)rhs);
    }

    public int compareOffsets(PieceInfo p1, PieceInfo p2) {
        // Compares explicitly instead of subtracting, so large long offsets cannot overflow into a
        // wrong sign.
        return p1.offset > p2.offset ? 1 : (p1.offset == p2.offset ? 0 : -1);
    }
}
