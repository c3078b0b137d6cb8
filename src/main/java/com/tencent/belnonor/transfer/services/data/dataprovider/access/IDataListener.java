/*
 * Progress callback of the kind taken by IDataProvider.registerListener. The message codes come in
 * BEGIN/CHANGE/END triples: reading the database (0–2), writing it (3–5), sending operation
 * results (6–8) and writing operation results (9–11). After those come an overall end (12) and an
 * active cancel (13).
 */
package com.tencent.belnonor.transfer.services.data.dataprovider.access;

public interface IDataListener {

    /** 从数据库读取状态变更 */
    public static final int MSG_DATALAYER_PROCESS_READ_DB_BEGIN = 0;
    public static final int MSG_DATALAYER_PROCESS_READ_DB_CHANGE = 1;
    public static final int MSG_DATALAYER_PROCESS_READ_DB_END = 2;

    /** 更新库数据操作 */
    public static final int MSG_DATALAYER_PROCESS_WRITE_DB_BEGIN = 3;
    public static final int MSG_DATALAYER_PROCESS_WRITE_DB_CHANGE = 4;
    public static final int MSG_DATALAYER_PROCESS_WRITE_DB_END = 5;

    /** 进展 */
    public static final int MSG_DATALAYER_PROCESS_SEND_OPRET_BEGIN = 6;
    public static final int MSG_DATALAYER_PROCESS_SEND_OPRET_CHANGE = 7;
    public static final int MSG_DATALAYER_PROCESS_SEND_OPRET_END = 8;

    /** 写操作回执 */
    public static final int MSG_DATALAYER_PROCESS_WRITE_OPRET_BEGIN = 9;
    public static final int MSG_DATALAYER_PROCESS_WRITE_OPRET_CHANGE = 10;
    public static final int MSG_DATALAYER_PROCESS_WRITE_OPRET_END = 11;

    /** 数据层结束状态 */
    public static final int MSG_DATALAYER_PROCESS_END = 12;
    //主动取消
    public static final int MSG_DATALAYER_PROCESS_CANCEL = 13;

    /**
     * aMessage is one of the MSG_DATALAYER_PROCESS codes above; aCurrentFlow and aTotalFlow carry
     * the progress pair, and aReportData and aExtraMsg carry extra payload.
     */
    public void dataOperateProcess(DataTypeDef aDataType, int aMessage, int aCurrentFlow,
            int aTotalFlow, Object aReportData, String aExtraMsg);

}
