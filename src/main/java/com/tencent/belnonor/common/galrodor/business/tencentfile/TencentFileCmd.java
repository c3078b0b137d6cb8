/*
 * Parsed command: an epoch-second validity window and an integer switch value.
 */
package com.tencent.belnonor.common.galrodor.business.tencentfile;

public class TencentFileCmd {
    public long startTime;

    public long endTime;

    public int switchValue;
}
