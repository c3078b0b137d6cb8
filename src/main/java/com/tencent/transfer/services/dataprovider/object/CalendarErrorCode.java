package com.tencent.transfer.services.dataprovider.object;

/**
 * Per-entity result that the DAOs write into the result array of a batch add or update.
 * getCode() is what goes into the array; TCC_ERR_NONE (0) marks success.
 */
public enum CalendarErrorCode {
    TCC_ERR_NONE,
    TCC_ERR_DATA_INVALID,
    TCC_ERR_DATA_COMMAND_FAILED;

    public int getCode() {
        return ordinal();
    }
}
