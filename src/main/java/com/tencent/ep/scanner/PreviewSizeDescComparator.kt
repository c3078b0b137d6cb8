/*
 * Orders camera preview sizes by pixel area, largest first, because b's area is compared against
 * a's.
 */
package com.tencent.ep.scanner

import android.hardware.Camera

import java.util.Comparator

internal class PreviewSizeDescComparator<T> : Comparator<Camera.Size> {
    override fun compare(a: Camera.Size, b: Camera.Size): Int {
        return (b.width * b.height).compareTo(a.width * a.height)
    }
}
