package com.tencent.transfer.tool;

/**
 * What the old phone's pick screen last worked out for the selected data.
 */
public class TransferGlobals {

    /** Total size of the selected data, in bytes. */
    public static long totalSize = 0;

    /** Estimated transfer time of the selected data, in seconds. */
    public static int estimatedTime = 0;
}
