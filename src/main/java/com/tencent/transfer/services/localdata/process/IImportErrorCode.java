/*
 * Codes stored in LocalImportResult.result during import: 1 success, 2 stopped, 10 file read
 * failure, 20 database error.
 */
package com.tencent.transfer.services.localdata.process;

public interface IImportErrorCode
{
    public static final int CANCEL = 2;
    public static final int ERROR_READ_FILE = 10;
    public static final int ERROR_READ_WRITE_DB = 20;
    public static final int SUCC = 1;
}
