package com.tencent.transfer.sdk.access;

import java.util.ArrayList;

import dataimport.ImportItem;

public interface IDataImportLogic {

    void setObserver(ILogicObsv obsv);

    void startImport(ArrayList<ImportItem> typeList);

    void stopImport();

    boolean isImportIng();

    void setIsSendNotification(boolean tag);

    boolean isSendNotification();
}
