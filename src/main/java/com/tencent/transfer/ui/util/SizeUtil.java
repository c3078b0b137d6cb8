/*
 * Formats a size as text in the largest binary unit it reaches, with one decimal, from either
 * bytes or kilobytes. Each shift divides by a power of 1024 and drops the remainder, so the
 * decimal is cut off rather than rounded.
 */
package com.tencent.transfer.ui.util;

public class SizeUtil
    {

        public static final String convertSizeByteToString(long size)
        {
            if (Math.round((size) >> 30) > 0)
            {
                return String.valueOf(Math.round((size * 10) >> 30) / 10.0f) + "GB";
            }
            else if (Math.round((size) >> 20) > 0)
            {
                // For 1,572,864 bytes the 30-bit shift gives 0 and the 20-bit one gives 1, and
                // (size * 10) >> 20 gives 15, so the result is "1.5MB".
                return String.valueOf(Math.round((size * 10) >> 20) / 10.0f) + "MB";
            }
            else if (Math.round((size) >> 10) > 0)
            {
                return String.valueOf(Math.round((size * 10) >> 10) / 10.0f) + "KB";
            }
            else
            {
                // Negative sizes fail every check and land here, so -5 gives "-5B".
                return String.valueOf(size) + "B";
            }
        }

        public static final String convertSizeKiloByteToString(long size)
        {
            if (Math.round((size) >> 20) > 0)
            {
                return String.valueOf(Math.round((size * 10) >> 20) / 10.0f) + "GB";
            }
            else if (Math.round((size) >> 10) > 0)
            {
                return String.valueOf(Math.round((size * 10) >> 10) / 10.0f) + "MB";
            }
            else
            {
                return String.valueOf(size) + "KB";
            }
        }

    }
