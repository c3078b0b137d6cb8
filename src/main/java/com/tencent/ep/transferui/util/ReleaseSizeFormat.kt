/*
 * Turns a byte count into a display value and unit, stepping through KB, MB and GB with 1024 as
 * the base; format joins the pair with a separator.
 */
package com.tencent.ep.transferui.util

import java.util.Locale

object ReleaseSizeFormat {

    fun split(bytes: Long): Pair<String, String> {
        if (bytes <= 0L) {
            return Pair("0", "KB")
        }
        // Integer division truncates: 500 bytes gives "0" KB, and anything under 1 MB stays whole
        // KB. 1,536,000 bytes gives 1500 KB, so it falls through to MB as "1.5".
        val kbRaw = bytes / KB_UNIT_BYTES
        if (kbRaw < KB_UNIT_BYTES) {
            return Pair(kbRaw.toString(), "KB")
        }
        val mbValue = bytes.toDouble() / MB_UNIT_BYTES
        if (mbValue < KB_UNIT_BYTES) {
            return Pair(String.format(Locale.getDefault(), "%.1f", mbValue), "MB")
        }
        val gbValue = bytes.toDouble() / GB_UNIT_BYTES
        return Pair(String.format(Locale.getDefault(), "%.1f", gbValue), "GB")
    }

    fun format(bytes: Long, separator: String = " "): String {
        val (value, unit) = split(bytes)
        return "$value$separator$unit"
    }

    private const val KB_UNIT_BYTES = 1024L
    private const val MB_UNIT_BYTES = KB_UNIT_BYTES * KB_UNIT_BYTES
    private const val GB_UNIT_BYTES = MB_UNIT_BYTES * KB_UNIT_BYTES
}
