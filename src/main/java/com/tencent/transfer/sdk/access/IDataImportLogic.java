/*
 * Imports local data records: start with a list, stop, ask whether importing, set an observer,
 * toggle notification sending.
 */
package com.tencent.transfer.sdk.access;

import com.tencent.transfer.services.localdata.access.LocalDataRecord;

import java.util.List;

public interface IDataImportLogic {

    void setObserver(ILogicObsv obsv);

    void startImport(List<LocalDataRecord> typeList);

    void stopImport();

    boolean isImportIng();

    void setIsSendNotification(boolean tag);

    boolean isSendNotification();
}
