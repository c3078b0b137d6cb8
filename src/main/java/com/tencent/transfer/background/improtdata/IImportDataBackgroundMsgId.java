/*
 * Message codes carried in Message.arg1 between the import background client and server.
 */
package com.tencent.transfer.background.improtdata;

public interface IImportDataBackgroundMsgId {

    /**
     * 开始导入
     */
    int START_IMPORT_DATA = 0;

    int STOP_IMPORT_DATA = 1;

    int IMPORT_STATUS_CHANGES = 2;

}
